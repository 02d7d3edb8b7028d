/*
 * Wraps the platform StorageManager to list mounted volume paths through a method found by
 * reflection at construction. With a null activity, or if the lookup fails, the method stays null
 * and getVolumePaths throws. ExternalStorage.listStorageFiles catches that and falls back to
 * primary storage.
 */
package com.talletia.fullshare.dms.logic;

import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;

import com.talletia.fullshare.common.log.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumeList {

	private StorageManager storageManager = null;
	private Activity activity = null;
	private Method volumePathsMethod;

	public StorageVolumeList(Activity activity) {
		this.activity = activity;

		if (this.activity != null) {
			storageManager = (StorageManager) this.activity
					.getSystemService(Context.STORAGE_SERVICE);

			// getVolumePaths is a hidden API, so it is looked up by reflection
			try {
				volumePathsMethod = storageManager.getClass().getMethod(
						"getVolumePaths");
			} catch (NoSuchMethodException e) {

				AppLogger.logError("StorageList NoSuchMethodException");
			}
		}
	}

	public String[] getVolumePaths() throws IllegalAccessException,
			InvocationTargetException {
		return (String[]) volumePathsMethod.invoke(storageManager);
	}
}
