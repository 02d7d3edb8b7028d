/*
 * Lists media servers through ServerAdapter and shows a text message instead of the list while
 * there are none. One handler, registered with DlnaManager in onCreate and removed in onDestroy,
 * serves the screen, and onCreate also asks DlnaManager to refresh servers. A tap goes to
 * TabServerItemClickListener. A long press stores the server's udn in AppConfig.selectedServerUdn
 * and its name in selectedName, then opens a search dialog whose buttons receive this activity.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.common.ui.SearchDialog;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.ServerAdapter;
import com.talletia.fullshare.handler.BaseHandler;

public class TabServer extends Activity implements AdapterView.OnItemLongClickListener {
    private ServerAdapter serverAdapter;
    private ListView listView = null;
    private TextView infoView = null;
    /**
     * Holds the latest search dialog; each long press builds a new one.
     */
    SearchDialog searchDialog = null;

    String selectedName;
    String searchWord = null;

    private BaseHandler changeListener = new TabServerHandler(this);
    DialogInterface.OnKeyListener keyListener = new TabServerKeyListener(this);
    AdapterView.OnItemClickListener itemClickListener = new TabServerItemClickListener(this);

    final void showToast(String msg) {
        // Builds a new toast with the application context on every call.
        new MessageToast(getApplicationContext(), msg).show();
    }

    private void showSearchDialog(String uid, String id, String name) {
        searchDialog = new SearchDialog(this, getString(R.string.search_word));

        TabServerSearchClickListener searchListener = new TabServerSearchClickListener(this);
        TabServerDismissListener cancelListener = new TabServerDismissListener(this);
        searchDialog.addButton(getString(R.string.btn_search), searchListener);
        searchDialog.addButton(getString(R.string.btn_no), cancelListener);
        searchDialog.setOnKeyListener(keyListener);
        searchDialog.show();

    }

    private void updateVisibility() {
        // With zero servers infoView shows and the list hides; with any servers it is the other
        // way round.
        if (serverAdapter.getCount() == 0) {
            infoView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {
        // Redraws the rows first so the empty check below sees the adapter's current count.
        serverAdapter.notifyDataSetChanged();
        updateVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_server_list);
        DlnaManager.getInstance().addListener(changeListener);

        infoView = (TextView) findViewById(R.id.tab_server_info);
        // The info text starts visible and the list hidden; updateVisibility at the end then sets
        // both from the adapter's count.
        infoView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.tab_server_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(this);
        serverAdapter = new ServerAdapter(this);
        listView.setAdapter(serverAdapter);
        listView.setVisibility(View.GONE);
        DlnaManager.getInstance().refreshServers();
        updateVisibility();
    }

    @Override
    protected void onDestroy() {
        DlnaManager.getInstance().removeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Always consumes the long press. The row's DeviceInfo supplies the udn and friendly name,
        // which are stored in AppConfig.selectedServerUdn and selectedName before the dialog
        // opens.
        serverAdapter.notifyDataSetChanged();
        DeviceInfo item = (DeviceInfo) serverAdapter.getItem(position);
        AppConfig.selectedServerUdn = item.udn;
        selectedName = item.friendlyName;
        showSearchDialog(AppConfig.selectedServerUdn, "0", item.friendlyName);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling the inherited handler, so this screen skips the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
