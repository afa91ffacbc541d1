package app.cache;

import app.util.FileStore;

/**
 * Writes cache to the file named by owner.getCachePath() when run.
 */
class ObjectCacheSaver implements Runnable {
	final ArticleCache owner;
	private final ArticleCache cache;

	ObjectCacheSaver(ArticleCache owner,ArticleCache cache) {
		super();
		this.owner=owner;
		this.cache = cache;
	}
	
	@Override
	public void run() {
		FileStore.saveObject(cache, owner.getCachePath());
	}
}
