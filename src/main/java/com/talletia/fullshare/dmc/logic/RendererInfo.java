/*
 * Holds one renderer's identity, display name, downloaded thumbnail and numeric play state, which
 * RenderStatusAdapter uses to draw its row. load submits a ConnectionTask to TaskManager with a
 * ThumbnailHandler bound to this object. needsLoad decides whether that happens.
 */
package com.talletia.fullshare.dmc.logic;

import android.graphics.Bitmap;
import android.os.Handler;

import com.talletia.fullshare.common.connection.ConnectionTask;

/**
 * A renderer on the LAN and its icon thumbnail to download from iconUrl. load starts at most one
 * download at a time, and none once a thumbnail is set or iconUrl is empty.
 */
public class RendererInfo {
    public String udn;
    public String friendlyName;
    public String iconUrl;
    public Bitmap thumbnail;
    /**
     * Initialised to false here. Nothing in this class sets it.
     */
    public boolean ready;
    private int state;
    boolean loading;
    private Handler handler;

    {
        this.ready = false;
        // Starts at 2. RenderStatusAdapter shows the playing icon only for state 1.
        this.state = 2;
        this.loading = false;
    }

    public RendererInfo(String udn, String friendlyName, String iconUrl) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.iconUrl = iconUrl;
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
            ConnectionTask task = new ConnectionTask(this.handler, this.iconUrl, 100, false);
            TaskManager.getInstance().submit(task);
        }
    }

    public boolean needsLoad() {
        // An empty iconUrl counts the same as null, so no task is built for it.
        return this.iconUrl != null && this.iconUrl.length() != 0 && this.thumbnail == null && !this.loading;
    }
}
