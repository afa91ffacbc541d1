package app.cache;

import app.util.FileStore;

class CommentCacheWriter implements Runnable {

	private final CommentCache cache;
	final CommentCache owner;

	CommentCacheWriter(CommentCache owner, CommentCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public void run() {
		// The path comes from owner and the written object from cache, a copy that saveAsync made.
		FileStore.saveObject(cache, owner.getCacheFileName());
	}

}
