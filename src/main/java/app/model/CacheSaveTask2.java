package app.model;

import app.util.FileStore;

/**
 *  execute save in background
 *
 *
 */
class CacheSaveTask2 implements Runnable {
    private final WeatherData cache;

    // ctor
    CacheSaveTask2(WeatherData cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        FileStore.saveObject(cache, WeatherData.cacheKey()); // 天气

    }
}
