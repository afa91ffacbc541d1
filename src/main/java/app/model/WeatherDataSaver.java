/*
 * Writes the WeatherData it was given to the store under the static WeatherData.cacheKey each time
 * run is called.
 */
package app.model;

import app.util.FileStore;

/**
 *  execute save in background
 *
 *
 */
class WeatherDataSaver implements Runnable {
    private final WeatherData cache;

    // ctor
    WeatherDataSaver(WeatherData cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        FileStore.saveObject(cache, WeatherData.cacheKey()); // 天气

    }
}
