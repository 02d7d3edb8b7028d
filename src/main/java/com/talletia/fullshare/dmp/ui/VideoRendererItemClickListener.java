/*
 * Handles a pick in VideoActivity's renderer list: closes the dialog and restores playback from
 * userPaused. If a different renderer was chosen, it hands the current video and its position to
 * MediaControlActivity and finishes.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class VideoRendererItemClickListener implements AdapterView.OnItemClickListener {
	final VideoActivity videoActivity;

	VideoRendererItemClickListener(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked list position is used as the renderer index.
		RendererInfo renderer = DlnaManager.getInstance().getRenderer(position);
		// The dialog block runs only while renderDialog is set. The renderer switch below does not
		// depend on it.
		if (videoActivity.renderDialog != null) {
			videoActivity.renderDialog.dismiss();
			videoActivity.renderDialog = null;
			videoActivity.renderAdapter = null;
			// Playback resumes unless the user had paused, and the button is set to match.
			if (!videoActivity.userPaused) {
				videoActivity.startPlayback();
				videoActivity.playButton.setImageResource(R.drawable.ic_pause_selector);
			} else {
				videoActivity.playButton.setImageResource(R.drawable.ic_play_selector);
			}
			videoActivity.scheduleHideControls();
		}

		// Picking the renderer already held in currentRendererUdn does nothing further.
		if (!TextUtils.equals(AppConfig.currentRendererUdn, renderer.udn)) {
			// Auto-hide is cancelled, so the controls and loader stay up during the switch.
			videoActivity.cancelHideControls();
			videoActivity.showControls();
			videoActivity.showLoading();

			// Services are notified before currentRendererUdn changes.
			videoActivity.playerManager.notifyServices();

			// currentRendererUdn now holds the chosen renderer's udn and is passed on as rUdn.
			AppConfig.currentRendererUdn = renderer.udn;
			Intent intent = new Intent();
			intent.putExtra("name", videoActivity.currentItem.name);
			intent.putExtra("sUdn", videoActivity.currentItem.serverUdn);
			// videoActivity.position is sent along with the item's name, server udn, path and
			// objectId.
			intent.putExtra("position", videoActivity.position);
			intent.putExtra("path", videoActivity.currentItem.path);
			intent.putExtra("type", 2);
			intent.putExtra("objId", videoActivity.currentItem.objectId);
			intent.putExtra("rUdn", AppConfig.currentRendererUdn);
			intent.putExtra("type", 2);

			// The loader shown above is hidden before the new activity starts.
			videoActivity.hideLoading();

			intent.setClass(videoActivity, MediaControlActivity.class);
			videoActivity.startActivity(intent);
			// Finishing VideoActivity leaves MediaControlActivity as the screen for the chosen
			// renderer.
			videoActivity.finish();
		}
	}

}
