/*
 * Search button of TabServer's search dialog. A non-blank keyword opens MediaList with a search on
 * the last opened server. A blank keyword shows the search_word toast and keeps the dialog open.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;
import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

class TabServerSearchClickListener implements View.OnClickListener {
    final TabServer tabServer;

    TabServerSearchClickListener(TabServer tabServer) {
        this.tabServer = tabServer;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when searchDialog is null.
        if (this.tabServer.searchDialog != null) {
            String keyword = this.tabServer.searchDialog.getSearchText();
            // A keyword of only whitespace counts as empty. The untrimmed text is still what gets
            // stored and sent.
            if (keyword != null && keyword.trim().length() != 0) {
                this.tabServer.searchWord = keyword;
                Intent intent = new Intent();
                // The search targets the last server opened, held in selectedServerUdn, starting at object
                // "0".
                intent.putExtra("serverUdn", AppConfig.selectedServerUdn);
                intent.putExtra("keyword", this.tabServer.searchWord);
                intent.putExtra("serverObjId", "0");
                // serverName carries selectedName, the long-pressed server's friendly name.
                intent.putExtra("serverName", this.tabServer.selectedName);
                intent.setClass(this.tabServer, MediaList.class);
                this.tabServer.startActivity(intent);
                // The dialog is dismissed only after MediaList has been started, and searchDialog
                // keeps its reference afterwards.
                this.tabServer.searchDialog.dismiss();
            } else {
                (new MessageToast(this.tabServer, R.string.search_word)).show();
            }
        }

    }
}
