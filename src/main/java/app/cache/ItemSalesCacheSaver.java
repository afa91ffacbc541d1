/*
 * Runnable that serializes an ItemSalesCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class ItemSalesCacheSaver implements Runnable {
	final ItemSalesCache owner;
	private final ItemSalesCache cache;

	ItemSalesCacheSaver(ItemSalesCache owner,ItemSalesCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
