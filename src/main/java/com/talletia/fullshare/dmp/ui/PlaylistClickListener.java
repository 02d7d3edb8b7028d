package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.view.View;

import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.dmc.ui.NewPlayList;

class PlaylistClickListener implements View.OnClickListener {
    final BasicActivity activity;
    
    PlaylistClickListener(BasicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // MediaControlActivity's current media type, or type 1 for MusicActivity's music list, goes
        // to NewPlayList as the "type" extra.
        intent.putExtra("type", activity instanceof MediaControlActivity
                ? ((MediaControlActivity) activity).playerManager.getMediaType() : 1);
        intent.setClass(activity, NewPlayList.class);
        activity.startActivity(intent);
    }
}
