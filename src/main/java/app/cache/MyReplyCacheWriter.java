package app.cache;

import app.util.FileStore;

class MyReplyCacheWriter implements Runnable {

	private final MyReplyCache cache;
	final MyReplyCache owner;

	MyReplyCacheWriter(MyReplyCache owner, MyReplyCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache; saveAsync passes a copy of
		// owner as cache.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
