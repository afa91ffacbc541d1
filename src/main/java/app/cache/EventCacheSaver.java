/*
 * Runnable that writes an EventCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class EventCacheSaver implements Runnable {
	final EventCache owner;
	private final EventCache cache;

	EventCacheSaver(EventCache owner,EventCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
