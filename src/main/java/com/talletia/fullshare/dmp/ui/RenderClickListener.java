/*
 * Opens MusicActivity's renderer chooser, titled with the render_title string, on each click.
 */
package com.talletia.fullshare.dmp.ui;

import android.view.View;

import com.talletia.fullshare.R;

class RenderClickListener implements View.OnClickListener {
    final MusicActivity activity;
    
    RenderClickListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.showRenderDialog(activity.getString(R.string.render_title));
    }
}
