/*
 * Runnable that writes the copied blacklist with FileStore.saveObject to the path its owner's
 * getCachePath gives.
 */
package app.cache;

import app.util.FileStore;

final class BlacklistCacheSaver implements Runnable
{
	private final BlacklistCache snapshot;
	final BlacklistCache owner;

	BlacklistCacheSaver(BlacklistCache owner, BlacklistCache cache)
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
