/*
 * Opens MediaList at the root of the tapped server, passing the server's udn and friendlyName.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class TabServerItemClickListener implements AdapterView.OnItemClickListener {
    final TabServer tabServer;

    TabServerItemClickListener(TabServer tabServer) {
        this.tabServer = tabServer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes DlnaManager's server list, so the rows must follow its order.
        DeviceInfo server = DlnaManager.getInstance().getServer(position);
        // The opened server's udn is saved in selectedServerUdn. Search and the NewPlayList server check
        // read it from there.
        AppConfig.selectedServerUdn = server.udn;
        Intent intent = new Intent();
        intent.putExtra("serverUdn", server.udn);
        // Object id "0" is the UPnP ContentDirectory root, so browsing starts at the top of the
        // server's tree.
        intent.putExtra("serverObjId", "0");
        intent.putExtra("serverName", server.friendlyName);
        intent.setClass(this.tabServer, MediaList.class);
        this.tabServer.startActivity(intent);
    }
}
