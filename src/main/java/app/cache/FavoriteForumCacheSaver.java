/*
 * Runnable that FavoriteForumCache starts on a new thread; it writes the given snapshot through
 * FileStore to the owner's cache path.
 */
package app.cache;

import app.util.FileStore;

final class FavoriteForumCacheSaver implements Runnable
{
	private final FavoriteForumCache snapshot;
	final FavoriteForumCache owner;
	FavoriteForumCacheSaver(FavoriteForumCache owner, FavoriteForumCache cache)
	{
		this.owner = owner;
		this.snapshot = cache;
	}

	@Override
	public void run()
	{
		FileStore.saveObject(this.snapshot, owner.getCachePath());
	}
}
