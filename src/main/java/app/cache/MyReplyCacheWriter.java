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
		// The path comes from owner and the written object from cache; saveAsync passes the same
		// instance as both.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
