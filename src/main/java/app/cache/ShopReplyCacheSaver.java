/*
 * Runnable that serializes a ShopReplyCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class ShopReplyCacheSaver implements Runnable {
	final ShopReplyCache owner;
	private final ShopReplyCache cache;

	ShopReplyCacheSaver(ShopReplyCache owner,ShopReplyCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
