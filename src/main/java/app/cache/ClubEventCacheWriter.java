package app.cache;

import app.util.FileStore;

class ClubEventCacheWriter implements Runnable {

	private final ClubEventCache cache;
	final ClubEventCache owner;

	ClubEventCacheWriter(ClubEventCache owner, ClubEventCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache; saveAsync passes the live
		// instance as owner and a copy of it as cache.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
