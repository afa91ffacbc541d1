/*
 * Runnable that serializes a ShopMemberCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class ShopMemberCacheSaver implements Runnable {
	final ShopMemberCache owner;
	private final ShopMemberCache cache;

	ShopMemberCacheSaver(ShopMemberCache owner,ShopMemberCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
