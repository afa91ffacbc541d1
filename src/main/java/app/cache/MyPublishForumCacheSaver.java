/*
 * Runnable started by MyPublishForumCache that writes its copy with FileStore to the owner's
 * id-specific path under the user directory.
 */
package app.cache;

import app.util.FileStore;

final class MyPublishForumCacheSaver implements Runnable
{
	private final MyPublishForumCache snapshot;
	final MyPublishForumCache owner;

	MyPublishForumCacheSaver(MyPublishForumCache owner, MyPublishForumCache cache)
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
