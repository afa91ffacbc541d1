/*
 * Runnable that saves the given FavoriteItemCache copy through FileStore to the path its owner
 * reports.
 */
package app.cache;

import app.util.FileStore;

final class FavoriteItemCacheSaver implements Runnable
{
	private final FavoriteItemCache snapshot;
	final FavoriteItemCache owner;

	FavoriteItemCacheSaver(FavoriteItemCache owner, FavoriteItemCache cache)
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
