package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.view.View;

import com.talletia.fullshare.dmc.ui.NewPlayList;

class PlaylistClickListener implements View.OnClickListener {
    final MediaControlActivity activity;
    
    PlaylistClickListener(MediaControlActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The current repeat mode goes to NewPlayList as the "type" extra.
        intent.putExtra("type", activity.playerManager.getRepeatMode());
        intent.setClass(activity, NewPlayList.class);
        activity.startActivity(intent);
    }
}
