package app.cache;

import app.util.FileStore;

class FavoriteDealCacheWriter implements Runnable {

	private final FavoriteDealCache cache;
	final FavoriteDealCache owner;

	FavoriteDealCacheWriter(FavoriteDealCache owner, FavoriteDealCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache; saveAsync always passes the
		// live instance as owner and a copy of it as cache.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
