package com.talletia.fullshare.dmc.logic;

import android.graphics.Bitmap;
import android.os.Handler;

import com.talletia.fullshare.common.connection.ConnectionTask;

/**
 * One thumbnail to download from url. load starts at most one download at a time, and none once a
 * thumbnail is set or url is empty.
 */
public class ThumbnailLoader {
    public String title;
    public String localPath;
    public String url;
    public Bitmap thumbnail;
    public boolean ready;
    private int state;
    boolean loading;
    private Handler handler;

    {
        this.ready = false;
        this.state = 2;
        this.loading = false;
    }

    public ThumbnailLoader(String strTitle, String strLocalPath, String strUrl) {
        this.title = strTitle;
        this.localPath = strLocalPath;
        this.url = strUrl;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int _state) {
        this.state = _state;
    }

    public void load() {
        if (this.needsLoad()) {
            // Set before submitting so repeated load calls do not queue duplicates;
            // ThumbnailHandler clears it on any reply.
            this.loading = true;
            // A Handler built without a Looper binds to the calling thread's looper, so load must
            // run on a thread that has one.
            this.handler = new ThumbnailHandler(this);
            ConnectionTask task = new ConnectionTask(this.handler, this.url, 100, false);
            TaskManager.getInstance().submit(task);
        }
    }

    public boolean needsLoad() {
        return this.url != null && this.url.length() != 0 && this.thumbnail == null && !this.loading;
    }
}
