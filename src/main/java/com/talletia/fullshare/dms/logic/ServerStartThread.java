/*
 * Carries the start arguments from DlnaServerManager.startServer to a new thread, so the blocking
 * native start doesn't hold up the caller. State changes are reported through setState.
 */
package com.talletia.fullshare.dms.logic;

/**
 * Runs startServerNow off the caller's thread.
 */
class ServerStartThread extends Thread {
    ServerStartThread(DlnaServerManager manager, String serverName, int shareMusic,
            int shareVideo, int shareImage) {
        super();
        this.manager = manager;
        this.serverName = serverName;
        this.shareMusic = shareMusic;
        this.shareVideo = shareVideo;
        this.shareImage = shareImage;
    }

    /**
     * The arguments are fixed at construction, so later config changes don't affect this start.
     */
    public void run() {
        manager.startServerNow(serverName,
            shareMusic,
            shareVideo,
            shareImage);
    }

    final DlnaServerManager manager;
    private final String serverName;
    private final int shareMusic;
    private final int shareVideo;
    private final int shareImage;
}
