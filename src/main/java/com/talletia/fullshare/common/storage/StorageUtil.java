/*
 * Storage helpers around the configured download directory on external storage. They append bytes
 * to an open file, create an empty file, check free space before a download, and delete files.
 * Failures surface as StorageException, often through throwStorageError. That method reports
 * either a missing SD card or a lack of space, depending only on whether external storage is
 * mounted.
 */
package com.talletia.fullshare.common.storage;

import android.os.Environment;
import android.os.StatFs;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class uses HardDisk
 * 
 */
public class StorageUtil
{
	/**
	 * Appends data after the file's current end and returns its length; null data writes nothing
	 * and returns 0. A null file or an IOException goes to throwStorageError, so the caller gets a
	 * StorageException.
	 */
	public static int writeBytes(RandomAccessFile raf, byte[] data) throws StorageException
	{
		int len = 0;
		if (data != null)
		{
			if (raf != null)
			{
				try
				{
					raf.seek(raf.length());
					raf.write(data);
					len = data.length;
				}
				catch (IOException e)
				{
					throwStorageError();
					len = -1;
				}

			}
			else
			{
				throwStorageError();
				len = -1;
			}
		}

		return len;
	}

	public static File createFile(String dir, String fileName) throws StorageException
	{
		// The download directory is created first, even when dir names another location.
		ensureStorageDir();

		// An existing file is deleted first, so the result is a new empty file. The two parts are
		// joined directly, so dir needs a trailing separator.
		deleteFile(dir + fileName);

		File aFile = new File(dir + fileName);
		// This is false only if the delete failed, in which case the existing file is returned
		// unchanged.
		if (!fileExists(aFile))
		{
			try
			{
				aFile.createNewFile();
			}
			catch (IOException e)
			{
				throw new StorageException(e.getMessage());
			}
		}

		return aFile;
	}
	
	public static String getSavePath(long fileSize)throws StorageException{
        // For example, a fileSize of 500 with 400 bytes free throws "Sd card is not enough"; an
        // equal size passes.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            throw new StorageException("Sd card is not exist.");
        }else{
            long sdCardAvailableSpace = getAvailableSpace();
            if(fileSize > sdCardAvailableSpace){
                throw new StorageException("Sd card is not enough.");
            }
        }
        
        return AppConfig.downloadPath;
    }

	public static void ensureStorageDir()
	{
		File file = new File(AppConfig.downloadPath);

		if (!fileExists(file))
		{
			// mkdirs also creates missing parent directories; its result is not checked.
			file.mkdirs();
		}
	}

	private static boolean fileExists(File file)
	{
		return ((file != null) && (file.exists()));
	}

	public static boolean deleteFile(String path)
	{
		File aFile = new File(path);
		// A path that does not exist counts as deleted and returns true.
		return aFile.exists() ? aFile.delete() : true;
	}

	/**
	 * Always throws: SD card unavailable, otherwise not enough space
	 */
	public static void throwStorageError() throws StorageException
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    AppLogger.logError("sd_unavailable");
			throw new StorageException("sd_unavailable");
		}

		AppLogger.logError("sd_notEnoughSpace");
		throw new StorageException("sd_notEnoughSpace");
	}

	/**
	 * get SD card space
	 */
	public static long getAvailableSpace()
	{
		String storageDir = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(storageDir);
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
		// 4096000; both are long, so the product does not overflow int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
