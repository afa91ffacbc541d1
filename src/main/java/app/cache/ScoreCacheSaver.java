/*
 * Runnable that writes a ScoreCache snapshot to the file name its owner reports when run executes.
 */
package app.cache;

import app.util.FileStore;

class ScoreCacheSaver implements Runnable {
	final ScoreCache owner;
	private final ScoreCache cache;

	ScoreCacheSaver(ScoreCache owner,ScoreCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.cacheFileName());
	}
}
