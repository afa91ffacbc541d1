package app.cache;

import app.util.FileStore;

class ReplyCacheWriter implements Runnable {

	private final ReplyCache cache;
	final ReplyCache owner;

	ReplyCacheWriter(ReplyCache owner, ReplyCache cache) {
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
