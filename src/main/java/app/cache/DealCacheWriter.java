package app.cache;

import app.util.FileStore;

class DealCacheWriter implements Runnable {

	private final DealCache cache;
	final DealCache owner;

	DealCacheWriter(DealCache owner, DealCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache, a copy that saveAsync made.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
