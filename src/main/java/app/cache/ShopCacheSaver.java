/*
 * Runnable that writes a ShopCache snapshot to the file name its owner reports when run executes,
 * using the owner's category at that moment.
 */
package app.cache;

import app.util.FileStore;

class ShopCacheSaver implements Runnable {
	final ShopCache owner;
	private final ShopCache cache;

	ShopCacheSaver(ShopCache owner,ShopCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
