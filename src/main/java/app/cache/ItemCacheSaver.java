/*
 * Runnable that writes an ItemCache copy with FileStore to its owner's id-specific path.
 */
package app.cache;

import app.util.FileStore;

final class ItemCacheSaver implements Runnable
{
	private final ItemCache snapshot;
	final ItemCache owner;

	ItemCacheSaver(ItemCache owner, ItemCache cache)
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
