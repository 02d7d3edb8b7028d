/*
 * Keeps TabServer's server list current from handler messages. Ids 328 and 329 add or remove a
 * DeviceInfo in DlnaManager, every branch refreshes the list, and every message ends with
 * BaseHandler's own handling.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class TabServerHandler extends BaseHandler {
    final TabServer tabServer;

    TabServerHandler(TabServer tabServer) {
        this.tabServer = tabServer;
    }

    @Override
    protected void setup() {
        this.addMessageId(329);
        this.addMessageId(258);
        this.addMessageId(328);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 258:
                this.tabServer.refreshList();
                break;
            case 328:
                // msg.obj must be a DeviceInfo for 328 and 329, or the cast throws
                // ClassCastException.
                DeviceInfo addedServer = (DeviceInfo) msg.obj;
                DlnaManager.getInstance().addServerItem(addedServer);
                this.tabServer.refreshList();
                // The icon load starts only after the server row is in the list.
                addedServer.loadIcon();
                break;
            case 329:
                DeviceInfo removedServer = (DeviceInfo) msg.obj;
                DlnaManager.getInstance().removeServerItem(removedServer);
                this.tabServer.refreshList();
                // A null friendlyName appears as "null" in the disconnect toast, because string
                // concatenation prints it that way.
                this.tabServer.showToast("" + removedServer.friendlyName + " " + this.tabServer.getString(R.string.disconnected));
                break;
            // Any id other than 258, 328 and 329 also refreshes the list.
            default:
                this.tabServer.refreshList();
        }

        super.handleMessage(msg);
    }
}
