package com.talletia.fullshare.dms.logic;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Process-wide singleton that starts and stops the media server and keeps the shared-folder
 * list. The server state lives in AppConfig.dmsServerState: 265 while starting, 273 running, 275
 * failed, 272 stopping, 274 stopped.
 */
public class DlnaServerManager {
    private static DlnaServerManager instance;
    private ArrayList sharedFolders = null;
    private Handler handler;

    private DlnaServerManager() {
        EventDispatcher.getInstance().addListener(new ServerStateListener(this));
    }

    /**
     * Lazy and unsynchronized, so the first call should come from one thread.
     */
    public static DlnaServerManager getInstance() {
        if (instance == null) {
            instance = new DlnaServerManager();
        }
        return instance;
    }

    /**
     * Records the state, then forwards it as the message what to the handler, if one is set.
     * Callers include the worker threads, so the handler is read once: clearHandler may run
     * meanwhile on the UI thread.
     */
    public void setState(int state) {
        AppConfig.dmsServerState = state;
        Handler current = handler;
        if (current != null) {
            current.sendMessage(current.obtainMessage(state));
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void clearHandler() {
        this.handler = null;
    }

    /**
     * Blocks until the native start returns. On success, dmsServerUdn is set to the local UDN; on
     * failure, it is set to the empty string. The name and share flags are kept in AppConfig for
     * restartIfNeeded.
     */
    final void startServerNow(String serverName, int shareMusic, int shareVideo,
            int shareImage) {
        this.setState(265);
        AppConfig.dmsServerName = serverName;
        AppConfig.shareMusic = shareMusic;
        AppConfig.shareVideo = shareVideo;
        AppConfig.shareImage = shareImage;
        String scanPaths = this.buildScanPath();
        String downloadPath = AppConfig.downloadPath;
        DLNAInterface.getInstance().setScanPath(scanPaths);
        DLNAInterface.getInstance().setDownloadPath(downloadPath);
        DLNAInterface.getInstance().setServerName(serverName);
        DLNAInterface.getInstance().setMediaShared(shareMusic, shareVideo, shareImage);
        // Share type names are set before startServer, so they apply at startup.
        DlnaServerManager.getInstance().configureLanguage();

        int ret = DLNAInterface.getInstance().startServer();
        if (ret == 0) {
            this.setState(273);
            AppConfig.dmsServerUdn = DlnaManager.getInstance().getLocalUdn();
        } else {
            AppLogger.logError("start dms failed! ret = " + ret);
            this.setState(275);
            AppConfig.dmsServerUdn = "";
        }
    }

    /* subdirectories of the given path */
    public ArrayList listFolders(String path) {
        ArrayList<FileItem> items = null;
        File[] dirs = new File(path).listFiles();

        if (dirs != null && dirs.length > 0) {
            items = new ArrayList<FileItem>();
            FileItem fileItem = null;
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    String name = dir.getName();
                    fileItem = new FileItem();
                    fileItem.name = name;
                    fileItem.path = path + File.separator + name;
                    items.add(fileItem);
                }
            }
        }
        return items;
    }

    public boolean containsItem(FileItem item) {
        if (item == null || item.path == null || sharedFolders == null) {
            return false;
        }

        for (FileItem entry : (ArrayList<FileItem>) sharedFolders) {
            if (item.path.equalsIgnoreCase(entry.path)) {
                return true;
            }
        }
        return false;
    }

    public void updateItem(FileItem item) {
        if (item == null || item.path == null) {
            return;
        }

        if (sharedFolders == null) {
            sharedFolders = new ArrayList();
        }

        // Checking an item first drops every entry at or below its path, so a folder and its
        // subfolders are never both listed.
        if (item.checked) {
            removeItemsUnder(item.path);
            sharedFolders.add(item);
        } else {
            // Unchecking removes entries whose path matches exactly. The match is case-sensitive,
            // unlike containsItem.
            for (Iterator iter = sharedFolders.iterator(); iter.hasNext();) {
                FileItem entry = (FileItem) iter.next();
                if (item.path.equals(entry.path)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Appending the separator to both sides keeps sibling prefixes apart. For example, parent
     * /sdcard/Music removes /sdcard/Music and /sdcard/Music/Rock, but not /sdcard/Musicals.
     */
    private void removeItemsUnder(String parent) {
        if (parent == null || "".equals(parent)) {
            return;
        }

        if (sharedFolders == null) {
            sharedFolders = new ArrayList();
        } else if (sharedFolders.size() == 0) {
            return;
        }

        for (Iterator iter = sharedFolders.iterator(); iter.hasNext();) {
            FileItem entry = (FileItem) iter.next();
            if (entry != null && entry.path != null
                    && (entry.path + File.separator).startsWith(parent
                            + File.separator)) {
                iter.remove();
            }
        }
    }

    /**
     * An empty folder list is first filled from external storage, so what gets saved is never left
     * empty by this method alone.
     */
    public void saveSharedFolders() {
        if (sharedFolders == null || sharedFolders.size() == 0) {
            sharedFolders = ExternalStorage.getInstance().listStorageFiles();
        }
        DlnaManager.getInstance().saveScanPaths(sharedFolders);
    }

    /**
     * Joins the folder paths with ';' and drops the trailing separator, e.g. /a and /b give
     * "/a;/b". An empty list is filled from storage first. If that is still empty, the result
     * is "/sdcard".
     */
    public String buildScanPath() {
        StringBuffer sb = new StringBuffer();
        if (sharedFolders == null || sharedFolders.size() == 0) {
            sharedFolders = ExternalStorage.getInstance().listStorageFiles();
        }
        if (sharedFolders.size() != 0) {
            for (FileItem item : (ArrayList<FileItem>) sharedFolders)
                sb.append(item.path + ";");
        } else {
            return "/sdcard";
        }

        String scanPaths = sb.toString();
        return scanPaths.substring(0, scanPaths.length() - 1);
    }

    /**
     * Does nothing without a current activity. An UnsatisfiedLinkError from the native call is
     * swallowed so startup can continue.
     */
    public void configureLanguage() {
        if (AppConfig.currentActivity != null) {
            Resources resources = AppConfig.currentActivity.getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                if (configuration != null) {
                    String language = configuration.locale.getCountry();
                    if (language != null) {
                        language = language.toLowerCase();
                    }
                    AppLogger.logError("language=" + language);
                    try {
                        DLNAInterface
                            .getInstance()
                            .setShareTypeName(
                                AppConfig.currentActivity
                                    .getString(R.string.p_audio),
                                AppConfig.currentActivity
                                    .getString(R.string.p_video),
                                AppConfig.currentActivity
                                    .getString(R.string.p_image));
                    } catch (UnsatisfiedLinkError e) {
                        // do nothing.
                    }
                }
            }
        }
    }

    /**
     * Acts only when the server is running. The calling thread is blocked, polling every 100 ms
     * until the state reaches 274. An interrupt abandons the restart. The restart uses the values
     * of the last start, kept in AppConfig, and runs asynchronously.
     */
    final void restartIfNeeded() {
        if (AppConfig.dmsServerState == 273) {
            this.stopServerAsync();
            /** wait for dms to stop first. */
            while (AppConfig.dmsServerState != 274) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // and then restart dms server.
            this.startServer(AppConfig.dmsServerName,
                    AppConfig.shareMusic,
                    AppConfig.shareVideo,
                    AppConfig.shareImage,
                    true);
        }
    }

    /**
     * Ignored while the state is 273. With async set, the start runs on a new thread and this call
     * returns at once.
     */
    public void startServer(String serverName, int shareMusic, int shareVideo, int shareImage,
            boolean async) {
        if (AppConfig.dmsServerState != 273) {
            if (async) {// async, do not block caller
                new ServerStartThread(this, serverName, shareMusic, shareVideo, shareImage).start();
            } else {
                startServerNow(serverName, shareMusic, shareVideo, shareImage);
            }
        }
    }

    /**
     * Ignored once the state is 274. Any other state, including 272, starts another stop thread.
     */
    public void stopServerAsync() {
        if (AppConfig.dmsServerState != 274) {
            new ServerStopThread(this).start();
        }
    }
}
