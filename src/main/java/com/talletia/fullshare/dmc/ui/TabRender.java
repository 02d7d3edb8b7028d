/*
 * Lists renderers through RenderStatusAdapter and keeps that list current. onCreate registers one
 * handler with DlnaManager and PlayState and asks DlnaManager to check renderers, and onDestroy
 * removes the handler. Taps go to TabRenderItemClickListener, which receives this activity.
 * buildIntent and showToast are package-level helpers; buildIntent turns the current play item
 * into an Intent for either a local player or remote control.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RenderStatusAdapter;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.ImageActivity;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.dmp.ui.VideoActivity;
import com.talletia.fullshare.handler.BaseHandler;

public class TabRender extends Activity implements AdapterView.OnItemLongClickListener {
    private ListView listView = null;

    private RenderStatusAdapter renderAdapter = null;
    InfoDialog confirmDialog = null;
    private MessageToast toast = null;

    private BaseHandler changeListener = new TabRenderHandler(this);
    AdapterView.OnItemClickListener itemClickListener = new TabRenderItemClickListener(this);
    View.OnClickListener clickListener = new TabRenderDialogDismissClickListener(this);

    /**
     * A null udn means local playback: type 1, 2 or 3 picks the music, video or image player, and
     * any other type returns null, so callers must check for null. A non-null udn always goes to
     * MediaControlActivity, which also gets the type and the renderer udn as "rUdn".
     */
    final Intent buildIntent(CurrPlayItem currPlay, String udn) {
        Intent intent = new Intent();
        Class cls = null;
        if (udn == null) {
            intent.putExtra("name", currPlay.name);
            intent.putExtra("sUdn", currPlay.serverUdn);
            intent.putExtra("path", currPlay.path);
            intent.putExtra("objId", currPlay.objectId);
            switch (currPlay.type) {
                case 1:
                    cls = MusicActivity.class;
                    break;
                case 2:
                    cls = VideoActivity.class;
                    break;
                case 3:
                    cls = ImageActivity.class;
                    break;
            }
            if (cls == null) {
                return null;
            }
            intent.setClass(this, cls);
        } else {
            intent.putExtra("name", currPlay.name);
            intent.putExtra("sUdn", currPlay.serverUdn);
            intent.putExtra("path", currPlay.path);
            intent.putExtra("objId", currPlay.objectId);
            intent.putExtra("type", currPlay.type);
            intent.putExtra("rUdn", udn);
            intent.setClass(this, MediaControlActivity.class);
        }
        return intent;
    }


    final void showToast(String msg) {
        // One toast is built lazily with the application context and reused, so later calls only
        // change its text.
        if (toast == null) {
            toast = new MessageToast(getApplicationContext());
        }
        toast.setMessage(msg);
        toast.show();
    }

    public void refreshAdapter() {
        renderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_render_list);
        DlnaManager.getInstance().addListener(changeListener);
        renderAdapter = new RenderStatusAdapter(this);
        listView = (ListView) findViewById(R.id.tab_render_listview);
        listView.setAdapter(renderAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(this);
        // Renderers are checked only after the adapter and click listeners are in place.
        DlnaManager.getInstance().checkRenderers();
        PlayState.getInstance().addListener(changeListener);
    }

    @Override
    protected void onDestroy() {
        DlnaManager.getInstance().removeListener(changeListener);
        PlayState.getInstance().removeListener(changeListener);
        super.onDestroy();

    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Returns false, so long presses are not consumed here.
        return false;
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
    protected void onResume() {
        super.onResume();
        // Redraws the renderer list each time the screen comes back to the front.
        refreshAdapter();
    }
}
