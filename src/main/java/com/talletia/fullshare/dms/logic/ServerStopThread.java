/*
 * Stops the media server on its own thread. It reports 272 before the blocking native stop and 274
 * after it, which is the state restartIfNeeded polls for.
 */
package com.talletia.fullshare.dms.logic;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

class ServerStopThread extends Thread {
    ServerStopThread(DlnaServerManager manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        manager.setState(272);
        DLNAInterface.getInstance().stopServer();
        manager.setState(274);
        AppConfig.dmsServerUdn = "";
    }

    final DlnaServerManager manager;
}
