package com.talletia.fullshare.dms.logic;

/**
 * Runs startServerNow off the caller's thread. The seek fields are passed through as the three
 * share flags.
 */
class ServerStartThread extends Thread {
    ServerStartThread(DlnaServerManager manager, String path, int seekA,
            int seekB, int seekC) {
        super();
        this.manager = manager;
        this.path = path;
        this.seekA = seekA;
        this.seekB = seekB;
        this.seekC = seekC;
    }

    public void run() {
        manager.startServerNow(path,
            seekA,
            seekB,
            seekC);
    }

    final DlnaServerManager manager;
    private final String path;
    private final int seekA;
    private final int seekB;
    private final int seekC;
}
