/*
 * Registered with EventDispatcher by DlnaServerManager. Events 12 and 13 make the manager restart
 * a running server, and other events are ignored.
 */
package com.talletia.fullshare.dms.logic;

import com.talletia.fullshare.common.receiver.EventCallback;

public class ServerStateListener implements EventCallback {
    public ServerStateListener(DlnaServerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Object obj, int event) {
        if (event == 12 || event == 13) {
            manager.restartIfNeeded();
        }
    }

    final DlnaServerManager manager;
}
