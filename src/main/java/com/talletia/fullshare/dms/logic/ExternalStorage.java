/*
 * Turns external storage into folder entries for the picker and sets the download path. The single
 * instance is created on the first getInstance call. listStorageFiles asks StorageVolumeList for
 * every volume path and falls back to the one primary storage directory if that throws.
 * updateSharePath stores a download folder path under the primary storage root in AppConfig. The
 * mount, path and name checks read Environment on each call.
 */
package com.talletia.fullshare.dms.logic;

import android.os.Environment;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The location of external storage directory
 */

public final class ExternalStorage {

	private static ExternalStorage instance = null;

	private ExternalStorage() {

	}

	public static ExternalStorage getInstance() {
		if (instance == null) {
			instance = new ExternalStorage();
		}
		return instance;
	}

	/**
	 * When storage is mounted, downloadPath becomes sd root + "/" + the sd_download string + "/",
	 * e.g. "/mnt/sdcard/<name>/". When it is not mounted, downloadPath is left as it was and
	 * sdCardAvailable is cleared.
	 */
	public void updateSharePath() {
		String sdPath = getExternalStoragePath();
		if (sdPath != null) {

			// Needs AppConfig.currentActivity to be set, since the folder name comes from a string
			// resource.
			String sdMediaServerPath = AppConfig.currentActivity
					.getString(R.string.sd_download);
			String path = sdPath + File.separator + sdMediaServerPath
					+ File.separator;
			AppConfig.downloadPath = path;
		} else {

			AppConfig.sdCardAvailable = false;
		}
	}

	public ArrayList listStorageFiles() {

		ArrayList directories = new ArrayList();

		StorageVolumeList storageList = new StorageVolumeList(
				AppConfig.currentActivity);

		try {
			String[] sd = storageList.getVolumePaths();
			for (int i = 0; i < sd.length; i++) {
				FileItem item = new FileItem();
				item.path = sd[i];
				File file = new File(sd[i]);
				item.name = file.getName();
				directories.add(item);
			}
		} catch (Exception e) {
			// Any failure of the volume lookup lands here, including the NullPointerException
			// raised when the reflective method was never found. Only then is the single primary
			// storage used, and nothing is added if it is unmounted.
			if (isExternalStorageMounted()) {
				String pathStr = getExternalStoragePath();
				String nameStr = getExternalStorageName();
				FileItem localFileItem = new FileItem();
				localFileItem.path = pathStr;
				localFileItem.name = nameStr;
				directories.add(localFileItem);
			}
		}
		return directories;
	}

	public boolean isExternalStorageMounted() {

		// A read-only mount is not MEDIA_MOUNTED, so it counts as unmounted here.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String getExternalStoragePath() {
		if (!isExternalStorageMounted()) {
			return null;
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	public String getExternalStorageName() {
		if (!isExternalStorageMounted()) {
			return null;
		} else {
			return Environment.getExternalStorageDirectory().getName();
		}
	}
}
