/*
 * Shows CategoryAdapter's entries in a list and sends taps to TabPlayListItemClickListener, which
 * receives this activity. The list is redrawn each time the screen resumes, before the inherited
 * onResume runs.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.dmc.logic.CategoryAdapter;
import com.talletia.fullshare.dmc.logic.RenderAdapter;

public class TabPlayList extends Activity {
    private ListView listView;
    private CategoryAdapter playListAdapter;
    
    ListDialog dialog = null;
    AdapterView.OnItemClickListener itemClickListener = new TabPlayListItemClickListener(this);
    RenderAdapter renderAdapter = null;
    DialogInterface.OnKeyListener keyListener = new TabPlayListKeyListener(this);

    public void refreshList() {
        playListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_playlist);
        
        playListAdapter = new CategoryAdapter(this);
        listView = (ListView) findViewById(R.id.tab_playlist_listview);
        listView.setAdapter(playListAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without reaching the inherited handler, so this screen skips the
        // default back handling that would close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        refreshList();
        super.onResume();
    }
}
