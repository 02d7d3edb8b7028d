/*
 * Keeps TabRender's renderer list current from handler messages. Renderer arrivals and departures
 * update DlnaManager, the adapter is then refreshed, and each message finally passes to
 * BaseHandler.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class TabRenderHandler extends BaseHandler {
    final TabRender tabRender;

    TabRenderHandler(TabRender tabRender) {
        this.tabRender = tabRender;
    }

    @Override
    protected void setup() {
        // Ids 258 and 345 both only refresh the list. For 353 and 354, msg.obj is a
        // RendererInfo.
        this.addMessageId(258);
        this.addMessageId(354);
        this.addMessageId(345);
        this.addMessageId(353);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 258:
                this.tabRender.refreshAdapter();
                break;
            case 345:
                this.tabRender.refreshAdapter();
                break;
            case 353:
                // The new renderer is added and the list refreshed before load is called, so the
                // row appears before load runs.
                RendererInfo addedRender = (RendererInfo) msg.obj;
                DlnaManager.getInstance().addRenderItem(addedRender);
                this.tabRender.refreshAdapter();
                addedRender.load();
                break;
            case 354:
                RendererInfo removedRender = (RendererInfo) msg.obj;
                // The renderer is removed from DlnaManager before the refresh and the toast, so
                // the list no longer shows it when the disconnect message appears.
                DlnaManager.getInstance().removeRenderItem(removedRender);
                this.tabRender.refreshAdapter();
                // The toast labels the renderer by friendlyName. If that is null, string
                // concatenation prints "null".
                this.tabRender.showToast("" + removedRender.friendlyName + " " + this.tabRender.getString(R.string.disconnected));
        }

        // BaseHandler.handleMessage runs after every branch.
        super.handleMessage(msg);
    }
}
