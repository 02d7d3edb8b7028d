/*
 * Opens NewPlayList for one of three playlists, chosen by the tapped TabPlayList row.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TabPlayListItemClickListener implements AdapterView.OnItemClickListener {
    final TabPlayList tabPlayList;

    TabPlayListItemClickListener(TabPlayList tabPlayList) {
        this.tabPlayList = tabPlayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The row position maps to the type extra as position + 1: row 0 sends 1, row 1 sends 2
        // and row 2 sends 3. Any other row starts nothing. Each branch builds its own Intent, so
        // extras never carry over between taps.
        switch (position) {
            case 0:
                intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(this.tabPlayList, NewPlayList.class);
                this.tabPlayList.startActivity(intent);
                break;
            case 1:
                intent = new Intent();
                intent.putExtra("type", 2);
                intent.setClass(this.tabPlayList, NewPlayList.class);
                this.tabPlayList.startActivity(intent);
                break;
            case 2:
                intent = new Intent();
                intent.putExtra("type", 3);
                intent.setClass(this.tabPlayList, NewPlayList.class);
                this.tabPlayList.startActivity(intent);
        }

    }
}
