/*
 * Runnable that serializes a ClubCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class ClubCacheSaver implements Runnable {
	final ClubCache owner;
	private final ClubCache cache;

	ClubCacheSaver(ClubCache owner,ClubCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
