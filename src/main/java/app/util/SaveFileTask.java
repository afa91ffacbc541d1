/*
 * Runnable that hands a fixed path and serializable value to FileStore.loadOrSave when run, which
 * GuideManager.saveAsync does on a new thread.
 */
package app.util;

import java.io.Serializable;

/**
 * 	写入序列化数据的后台任务
 * 
 *
 */
class SaveFileTask implements Runnable {
	
	private final String path;
	
	private final Serializable data;

	SaveFileTask(String path, Serializable data) {
		this.path = path;
		this.data = data;
	}

	public void run() {
		// A non-null data argument makes this the write side of the shared load-or-save call.
		FileStore.loadOrSave(path, data);
	}
}
