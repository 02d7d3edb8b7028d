/*
 * Prepares the app's DLNA media server at start-up and holds the file, database and network
 * helpers it needs. A single lazily created instance runs initDlna once. That start-up reads the
 * version name, loads the native libraries and unpacks assets into the app's files directory. It
 * then restores settings and scan paths from the database, seeding defaults on first run, starts
 * UPnP on the stored address and can start the server. State is shared through static AppConfig
 * fields, and many methods read AppConfig.currentActivity, so it must be set before they are
 * called. initDeviceInfo should run before initDlna so the default server name includes the device
 * model.
 */
package com.talletia.fullshare.dms.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.storage.DatabaseHelper;
import com.talletia.fullshare.common.storage.StorageUtil;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.jni.ThumbnailInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class DlnaManager {
	
	private static DlnaManager instance = null;
	/**
	 * Filled from the settings row by loadSettings; when true, initDlna starts the server straight
	 * after UPnP start-up.
	 */
	private boolean autoStart = false;
	/**
	 * Set only as the last step of initDlna, so repeated calls skip all start-up work; if a step
	 * throws first, it stays false and the next call runs every step again.
	 */
	private boolean initialized = false;
	
	public static DlnaManager getInstance() {
		if(null == instance) {
			instance = new DlnaManager();
		}
		return instance;
	}
	
	private DlnaManager() {
	}
	
	/**
	 * Copies the package's versionName into AppConfig; if the package is not found, the previous
	 * value stays.
	 */
	private void readVersionName() {
		PackageManager packageManager = AppConfig.currentActivity.getPackageManager();
    	PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(AppConfig.currentActivity.getPackageName(), 0);
			AppConfig.versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Base directory for every file helper in this class; null when no current activity is set.
	 */
	private String getFilesDirPath() {
		if (null != AppConfig.currentActivity) {
			return AppConfig.currentActivity.getFilesDir().getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Unpacks the bundled magic.zip asset into the files directory, but only while magic.mgc is
	 * absent, so that file's presence marks a finished unpack. Directory entries are created, and
	 * file entries are streamed through a 256-byte buffer. Any exception is logged and swallowed,
	 * so start-up goes on without the files.
	 */
	private void extractMagicZip() {
	     ZipInputStream inZip = null;
	     FileOutputStream out = null;
	     try {
	         if(!fileExists("magic.mgc")) {
		         byte[] buffer = new byte[256];
		         String outPathString = getFilesDirPath();
		         inZip = new ZipInputStream(AppConfig.currentActivity.getAssets().open("magic.zip"));
		         ZipEntry zipEntry = null;
		         while ((zipEntry = inZip.getNextEntry()) != null) {
		             String szName = zipEntry.getName();
		             // The entry name is appended to the files directory path, so names with
		             // folders create matching subfolders.
		             File file = new File(outPathString + File.separator + szName);
		             if (zipEntry.isDirectory()) {
		                 if (!file.exists()) {
		                     if (!file.mkdirs()) {
		                         AppLogger.logError("extractZipfile error.");
		                     }
		                 }
		                 inZip.closeEntry();
		             } else {
		                 // Parent folders are created here too, because a file entry can appear
		                 // before or without its directory entry.
		                 File parentDirFile = new File(file.getParent());
		                 if (!parentDirFile.exists()) {
		                     if (!parentDirFile.mkdirs()) {
		                         AppLogger.logError("extractZipfile error.");
		                     }
		                 }
		                 out = new FileOutputStream(file);
		                 int numReadBytes = 0;
		                 try {
		                     while (-1 != (numReadBytes = inZip.read(buffer))) {
		                         out.write(buffer, 0, numReadBytes);
		                     }
		                 } catch (IOException ex) {
		                     // a part-written archive is unpacked again at the next start
		                     deleteFile("magic.mgc");
		                     throw ex;
		                 }
		                 inZip.closeEntry();
		                 // Each entry's stream is closed and cleared at once, so the finally block
		                 // only has to close a stream left open by an error.
		                 if (out != null) {
		                     out.close();
		                     out = null;
		                 }
		             }
		         }
	         }
	     } catch (Exception e) {
	         AppLogger.logError(e.getMessage());
	     } finally {
	         try {
	             if (inZip != null) {
	                 inZip.close();
	             }
	             if (out != null) {
	                 out.close();
	             }
	         } catch (Exception ioe) {
	         }
	     }
	 }
		
	/**
	 * Each of the two loads opens and closes its own DatabaseHelper.
	 */
	private void loadFromDatabase() {
		loadSettings();
		loadScanPaths();
	}
	
	private void loadSettings() {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.currentActivity);
		Cursor cursor = null;
		try {
			// A disk I/O error is shown as a low-space toast and ends the load early, leaving the
			// AppConfig values as they were.
			cursor = databaseHelper.query("table_dms_settings", null, null, null, null);
		} catch (SQLiteDiskIOException e) {
			new MessageToast(AppConfig.currentActivity, AppConfig.currentActivity.getResources().getString(R.string.space_low)).show();
			return;
		}
		
		if(null != cursor) {
			int count = cursor.getCount();
			// Only the first row is read.
			if(count > 0) {
				cursor.moveToFirst();
				int nameColumnIndex = cursor.getColumnIndex("autoStart");
				// Stored as an integer: 1 means true, any other value false.
				autoStart = (1 == cursor.getInt(nameColumnIndex));
				nameColumnIndex = cursor.getColumnIndex("dmsServerName");
				AppConfig.dmsServerName = cursor.getString(nameColumnIndex);
				nameColumnIndex = cursor.getColumnIndex("shareMusic");
				AppConfig.shareMusic = cursor.getInt(nameColumnIndex);
				nameColumnIndex = cursor.getColumnIndex("shareVideo");
				AppConfig.shareVideo = cursor.getInt(nameColumnIndex);
				nameColumnIndex = cursor.getColumnIndex("shareImage");
				AppConfig.shareImage = cursor.getInt(nameColumnIndex);
			} else {
				// First run: the current AppConfig values, including the server name generated in
				// initDlna, are written as the row that saveSettings later updates.
				ContentValues values = new ContentValues();
				values.put("autoStart", AppConfig.autoStart);
				values.put("dmsServerName", AppConfig.dmsServerName);
				values.put("shareMusic", AppConfig.shareMusic);
				values.put("shareVideo", AppConfig.shareVideo);
				values.put("shareImage", AppConfig.shareImage);
				databaseHelper.insert("table_dms_settings", values);
			}
			cursor.close();
		}
		databaseHelper.closeDatabase();
	}
	
	/**
	 * Each stored row becomes a checked FileItem passed to DlnaServerManager.updateItem. With no
	 * rows, every storage root from ExternalStorage is shared and also stored, so later starts
	 * take the first branch.
	 */
	private void loadScanPaths() {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppConfig.currentActivity);
		Cursor cursor = null;
		try {
			cursor = databaseHelper.query("table_dms_scanpath", null, null, null, null);
		} catch (SQLiteDiskIOException e) {
			new MessageToast(AppConfig.currentActivity, AppConfig.currentActivity.getResources().getString(R.string.space_low)).show();
			return;
		}
		
		if(null != cursor) {
			int count = cursor.getCount();
			if(count > 0) {
				FileItem fileItem;
				String scanPath;
				String scanName;
				cursor.moveToFirst();
				do {
					fileItem = new FileItem();
					int nameColumnIndex = cursor.getColumnIndex("scanPath");
					scanPath = cursor.getString(nameColumnIndex);
					nameColumnIndex = cursor.getColumnIndex("scanName");
					scanName = cursor.getString(nameColumnIndex);
					fileItem.path = scanPath;
					fileItem.name = scanName;
					fileItem.checked = true;
					DlnaServerManager.getInstance().updateItem(fileItem);
				} while(cursor.moveToNext());
			} else {
				ArrayList<FileItem> items = ExternalStorage.getInstance().listStorageFiles();
				for(int nIndex = 0; nIndex < items.size(); nIndex++) {
					FileItem fileItem = items.get(nIndex);
					ContentValues values = new ContentValues();
					values.put("scanPath", fileItem.path);
					values.put("scanName", fileItem.name);
					fileItem.checked = true;
					DlnaServerManager.getInstance().updateItem(fileItem);
					databaseHelper.insert("table_dms_scanpath", values);
				}
			}
			cursor.close();
		}
		databaseHelper.closeDatabase();
	}
		
    /**
     * Parses a file in the files directory as lines of key:value pairs. Bytes are read one at a
     * time and cast to char, so only single-byte text maps cleanly. Lines that are empty, start
     * with #, or lack a colon are skipped. The key is the text before the first colon, and a later
     * duplicate key replaces the earlier one. For example, "CheckUpdate: 1" gives key
     * "CheckUpdate" and value " 1", which is why callers trim values. A missing file or read error
     * returns what was parsed so far.
     */
    public HashMap readConfigFile(String filename) {
		HashMap map = new HashMap();
		
		FileInputStream fis = null;
		InputStream in = null;
		int res = 0;
		StringBuffer keyStr = new StringBuffer();
		
		try {
			String pathString = getFilesDirPath();
			File f = new File(pathString + File.separator + filename);
			fis = new FileInputStream(f);
			in = new BufferedInputStream(fis);
			while (true) {
				// Stops only after an inner read reached end of file; a last line with no newline
				// is still parsed before this check.
				if(res == -1) {
					break;
				}
				
				keyStr.delete(0, keyStr.length());
				while (true) {
					res = in.read();
					// 0xA is the newline byte; a preceding carriage return is removed later by
					// trim.
					if(res == -1 || res == 0xA) {
						break;
					}
					keyStr.append((char)res);
				}
				
				String outStr = keyStr.toString().trim();
			
				if(outStr.length() == 0 ||  outStr.startsWith("#")) {
					continue;
				}
				int pos = outStr.indexOf(":");
				if (pos != -1) {
					String tmpkey = outStr.substring(0, pos);
					String tmpvalue = outStr.substring(pos + 1);
					map.put(tmpkey, tmpvalue);
				}
			}
          
		} catch (IOException e) {
		} finally {
			try {
                if (in != null) {  
                    in.close();  
                }  

                if (fis != null) {
                    fis.close();  
                }  
            } catch (IOException e) {
            }
		}

		return map;
    }
    
    /**
     * Copies an asset into the files directory under the same name. With mustCreate the old copy
     * is deleted first, so the asset always replaces it; otherwise an existing file is kept
     * untouched. Errors are logged and swallowed.
     */
    public void copyAssetFile(String filename, boolean mustCreate) {
    	InputStream myInput = null;
    	
    	if(mustCreate) {
    		deleteFile(filename);
    	}
    	if(!fileExists(filename)) {
	    	try {
				myInput = AppConfig.currentActivity.getAssets().open(filename);
				File outFile = new File(getFilesDirPath() + File.separator + filename);
				outFile.createNewFile();
				byte[] buffer = new byte[256];
				FileOutputStream out = new FileOutputStream(outFile);
		     	int numReadBytes = 0;
		     	try {
		     		while (-1 != (numReadBytes = myInput.read(buffer))) {
		     			out.write(buffer, 0, numReadBytes);
		     		}
				} catch (IOException e) {
					// a part-written copy is not kept as the file
					outFile.delete();
					throw e;
				} finally {
					if(null != out) {
						out.close();
						out = null;
					}
					if(null != myInput) {
						myInput.close();
						myInput = null;
					}
				}
			} catch (Exception e) {
				AppLogger.logError("copyServerIcon exception.");
				if(null != myInput) {
					try {
						myInput.close();
					} catch (IOException close) {
					}
				}
			}
    	}
	}
    
    /**
     * Replaces the whole scan-path table with the given list. A null or empty list returns early
     * and leaves the stored paths as they were rather than clearing them.
     */
    public void saveScanPaths(ArrayList<FileItem> scanPathItems) {
    	if(null == scanPathItems || scanPathItems.size() == 0) {
    		return;
    	}
    	
    	DatabaseHelper dbHelper = new DatabaseHelper(AppConfig.currentActivity);
		dbHelper.delete("table_dms_scanpath", null, null);
    	for(FileItem fileItem : scanPathItems) {
			ContentValues values = new ContentValues();
			values.put("scanPath", fileItem.path); 
			values.put("scanName", fileItem.name); 
			dbHelper.insert("table_dms_scanpath", values);
    	}
    	dbHelper.closeDatabase();
    }
        
    /**
     * True when the IMSI starts with one of the listed 46000–46003 prefixes, otherwise when the
     * locale country is "cn". Any exception leaves the value reached so far. The result is also
     * stored in AppConfig.chinaRegion.
     */
    public boolean detectChinaRegion(Context ctx) {
    	String imsi;
    	boolean chinaRegion = false;
    	
    	try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			// IMSI prefixes of the mainland China operators
			if((null != imsi) && (imsi.length() > 0)) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) { 
					chinaRegion = true;
				} else if (imsi.startsWith("46001")) { 
					chinaRegion = true;
				} else if (imsi.startsWith("46003")) {
					chinaRegion = true;
				} else {
					chinaRegion = false; //unknown
				}
			} else {
				chinaRegion = false;
			}
			
			// The locale check runs only when no IMSI prefix matched. For example, with no SIM the
			// IMSI is null, yet a CN locale still yields true.
			if(!chinaRegion) {
				Resources resources = ctx.getResources();
				if(null != resources) {
					Configuration configuration = resources.getConfiguration();
					if(null != configuration) {
						Locale localeData = configuration.locale;
						String country = localeData.getCountry();
						if(null != country) {
							if ("cn".equals(country.toLowerCase())) {
								chinaRegion = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
    	
    	AppConfig.chinaRegion = chinaRegion;
    	return chinaRegion;
    }
    
    /**
     * The action together with this app's package makes the intent explicit, so only the app's own
     * service is started; stopDlnaService builds the same intent.
     */
    public void startDlnaService() {
		Intent intent = new Intent();
	    intent.setAction("com.talletia.fullshare.dms.logic.DLNAService"); 
	    intent.setPackage(AppConfig.currentActivity.getPackageName());
	    AppConfig.currentActivity.startService(intent);
	}

	/**
	 * Checks only that the file exists under the files directory, not that it is complete.
	 */
	public boolean fileExists(String filename) {
		String filePath = getFilesDirPath();
		File file = new File(filePath+File.separator+filename);
		return file.exists();
	}
	
	public void stopDlnaService() {
		Intent intent = new Intent();
	    intent.setAction("com.talletia.fullshare.dms.logic.DLNAService");
	    intent.setPackage(AppConfig.currentActivity.getPackageName());
	    AppConfig.currentActivity.stopService(intent);
	}

    public void deleteFile(String filename) {
    	String pathString = getFilesDirPath();
    	File file = new File(pathString + File.separator + filename);
    	if (file.exists()) {  
            file.delete();
        }
    }
		
    /*
     * get the ip address of the network interface
     */
    public String getIpAddressByInterface(String NetWorkInterfaceName) {
        String strHomeIP = null;      
        
        if (null == NetWorkInterfaceName) {
            return strHomeIP;
        }
        
        try {      
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {      
                NetworkInterface intf = en.nextElement();      
                if (null == intf) {
                    continue;
                }

                String interfaceName = intf.getName();
                if(null == interfaceName) {
                    continue;
                } else {
                    interfaceName = interfaceName.toLowerCase();
                }
                
                if (NetWorkInterfaceName.equals(interfaceName)) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {      
                        InetAddress inetAddress = enumIpAddr.nextElement();   
                        if (!inetAddress.isLoopbackAddress()) {
                          	strHomeIP = inetAddress.getHostAddress();
                         	// Textual addresses containing "::", such as fe80::1, are passed over
                         	// so an IPv4 address on the same interface can be returned; an IPv6
                         	// form written without "::" is not caught here.
                         	if (strHomeIP.contains("::")) {
                          		continue;
                          	}
                         	Log.i("fullshare", "ip=" + inetAddress.getHostAddress());
                            return strHomeIP;
                        }
                     }
                }
            }      
        }       
        catch (Exception exceGetLocalIp) {
            Log.e("fullshare", "getLocalIpAddress exception" + exceGetLocalIp.toString());
        }

        return null;
    }

	public void initDlna() {
		if (!initialized) {
			
			readVersionName();
			
			// Loaded before the jni interface calls further down in this method.
			System.loadLibrary("ztedlna");
			System.loadLibrary("ztedlna_jni");
			
			ExternalStorage.getInstance().updateSharePath();
			// Only a default. loadFromDatabase overwrites it when a settings row exists; otherwise
			// this generated name is stored. deviceModel is filled by initDeviceInfo.
			AppConfig.dmsServerName = AppConfig.deviceModel + "-" + MediaTypeUtil.generateRandomString(6);
			StorageUtil.ensureStorageDir();
			
			extractMagicZip();
			loadFromDatabase();
			AppConfig.wifiSsid = getWifiSsid();
			
			TransferTaskManager.getInstance().init();
			com.talletia.fullshare.dmc.logic.DlnaManager.getInstance().init();
			
			ThumbnailInterface.getInstance(AppConfig.currentActivity.getApplicationContext()).thumbnailInit();
			
			String address = null;
			if(AppConfig.ipAddress != null) {
				address = AppConfig.ipAddress;
				if(address.contains("/")) {
					address = address.substring(address.lastIndexOf("/")+1);
				}
			}
			Log.i("fullshare", "before startUpnp address = " + address);
			DLNAInterface.getInstance().startUpnp(address);
			DLNAInterface.getInstance().dmcInit();
			
			// Uses the autoStart value restored by loadSettings, with the share flags and server
			// name read at the same time.
			if (autoStart) {
				DlnaServerManager.getInstance().startServer(AppConfig.dmsServerName, 
						AppConfig.shareMusic, AppConfig.shareVideo,
						AppConfig.shareImage, false);
			}
			
			initialized = true;
		}
	}
    
    /**
     * Always re-copies system.properties from assets, so the bundled version wins, then reads
     * three keys. A nonzero integer sets the matching flag; flags are only ever set to true here.
     */
    public void loadSystemProperties() {
		copyAssetFile("system.properties", true);
    	HashMap propertiesHashMap = readConfigFile("system.properties");
    	String parserValue = (String)propertiesHashMap.get("CheckUpdate");
    	String checkUpdateText = parserValue.trim();
    	parserValue = (String)propertiesHashMap.get("CheckAliveShow");
    	String checkAliveShowText = parserValue.trim();
    	parserValue = (String)propertiesHashMap.get("UpdateServer");
    	AppConfig.updateServer = parserValue.trim();
    	
    	int checkUpdate = 0;
    	int checkAliveShow = 0;
    	// Both parses share one try. If CheckUpdate is "1" and CheckAliveShow is "x", checkUpdate
    	// is already 1 when the second parse throws, so only checkUpdate turns true. If the first
    	// parse fails, both stay 0.
    	try {
			checkUpdate = Integer.parseInt(checkUpdateText);
			checkAliveShow = Integer.parseInt(checkAliveShowText);
		} catch (Exception e) {
		}

    	if(0 != checkUpdate) {
    		AppConfig.checkUpdate = true;
    	}
    	if(0 != checkAliveShow) {
    		AppConfig.trialMode = true;
    	}
    }
    
    /**
     * The SSID is returned as the platform reports it, which can be wrapped in double quotes; an
     * empty string is returned when no activity is set.
     */
    public String getWifiSsid() {
		if(null != AppConfig.currentActivity) {
			WifiManager wifiMgr = (WifiManager)AppConfig.currentActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			return wifiInfo.getSSID();
		}
		
		return "";
	}

	/**
	 * Scans the server config file for the first line containing DMS_CONFIG_DEVICE_UDN and takes
	 * the text after the first '='. If that text holds "uuid:", only what follows it is kept, so
	 * "DMS_CONFIG_DEVICE_UDN=uuid:abcd" gives "abcd". A missing file, missing key or read error
	 * returns an empty string.
	 */
	public String getLocalUdn() {
		String strUdn = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String valueLine;
		
		try {
			fileReader = new FileReader("/data/data/com.talletia.fullshare/dmscfg.conf");
			bufferedReader = new BufferedReader(fileReader);
			valueLine = bufferedReader.readLine();
			while (valueLine != null) {
				int findItem = valueLine.contains("DMS_CONFIG_DEVICE_UDN") ? 1 : 0;
				if (findItem == 1) {
					// With no '=' in the line, indexOf gives -1, so start + 1 is 0 and the whole
					// line is kept.
					int start = valueLine.indexOf('=');
					strUdn = valueLine.substring(start + 1);

					if(strUdn.contains("uuid:")) {
						start = strUdn.indexOf("uuid:");
						strUdn = strUdn.substring(start + "uuid:".length());
					}
					break;
				}
				valueLine = bufferedReader.readLine();
			}
		} catch (FileNotFoundException ex) {
			AppLogger.logError("dmscfg.conf is not found." + ex.getMessage());
		} catch (IOException e) {
			AppLogger.logError("dmscfg.conf is not found." + e.getMessage());
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException close) {
				AppLogger.logError("getLocalUdn close Exception." + close.getMessage());
			}
		}
		return strUdn != null ? strUdn : "";
	}
	
	/**
	 * Passes no selection, so it writes over the row loadSettings seeded on first run; it never
	 * inserts a row itself.
	 */
	public void saveSettings() {
		DatabaseHelper dbHelper = new DatabaseHelper(AppConfig.currentActivity);
		
		ContentValues values = new ContentValues();
		values.put("autoStart", AppConfig.autoStart); 
		values.put("dmsServerName", AppConfig.dmsServerName); 
		values.put("shareMusic", AppConfig.shareMusic); 
		values.put("shareVideo", AppConfig.shareVideo); 
		values.put("shareImage", AppConfig.shareImage); 
		
		dbHelper.update("table_dms_settings", values, null, null);
		dbHelper.closeDatabase();
	}
	
	/**
	 * Screen size in pixels becomes screenWidth and screenHeight, and the device model becomes the
	 * deviceModel used when initDlna builds the default server name.
	 */
	public void initDeviceInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		AppConfig.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		AppConfig.screenWidth = dm.widthPixels; 
		AppConfig.screenHeight = dm.heightPixels;
		// Density is the scale from dp to pixels, for example 2.0 on a screen with twice the
		// baseline density.
		AppConfig.scaleFactor = dm.density;
		AppConfig.deviceModel = android.os.Build.MODEL;
		AppConfig.osVersion = android.os.Build.VERSION.RELEASE;
		Log.i("fullshare", "mode=" + android.os.Build.MODEL + " density=" + AppConfig.scaleFactor);
	}
	
}
