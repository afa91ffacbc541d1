package app.cache;

import app.util.FileStore;

class PublishedDealCacheWriter implements Runnable {

	private final PublishedDealCache cache;
	final PublishedDealCache owner;

	PublishedDealCacheWriter(PublishedDealCache owner, PublishedDealCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache; saveAsync always passes the
		// same instance as both.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
