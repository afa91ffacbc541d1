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
		// The path comes from owner and the written object from cache, a copy that saveAsync made.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
