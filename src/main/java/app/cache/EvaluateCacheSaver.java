/*
 * Runnable that serializes an EvaluateCache snapshot to the file name its owner reports when run
 * executes.
 */
package app.cache;

import app.util.FileStore;

class EvaluateCacheSaver implements Runnable {
	final EvaluateCache owner;
	private final EvaluateCache cache;

	EvaluateCacheSaver(EvaluateCache owner,EvaluateCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
