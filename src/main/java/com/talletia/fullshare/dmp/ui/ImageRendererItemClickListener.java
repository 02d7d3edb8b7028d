/*
 * Handles a pick in the image renderer list: closes the dialog and resumes playback. When a
 * different renderer is chosen, it hands the current image to MediaControlActivity and finishes
 * the image activity.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;

class ImageRendererItemClickListener implements AdapterView.OnItemClickListener {
	final ImageActivity imageActivity;

	ImageRendererItemClickListener(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes DlnaManager's renderer list directly, so the list shown
		// must keep the same order.
		RendererInfo renderer = DlnaManager.getInstance().getRenderer(position);
		if (imageActivity.dmcDialog != null) {
			imageActivity.dmcDialog.dismiss();
		}
		imageActivity.resumePlayback();

		// Choosing the renderer already in currentRendererUdn stops here.
		if (!TextUtils.equals(AppConfig.currentRendererUdn, renderer.udn)) {
			imageActivity.showControls();

			// notifyServices runs while currentRendererUdn still holds the previous renderer.
			imageActivity.renderManager.notifyServices();

			// Setting currentRendererUdn before the intent is built makes rUdn the new renderer's
			// udn.
			AppConfig.currentRendererUdn = renderer.udn;

			Intent intent = new Intent();
			intent.putExtra("name", imageActivity.currentItem.name);
			intent.putExtra("sUdn", imageActivity.currentItem.serverUdn);
			intent.putExtra("type", 3);
			intent.putExtra("path", imageActivity.currentItem.path);
			intent.putExtra("objId", imageActivity.currentItem.objectId);
			intent.putExtra("rUdn", AppConfig.currentRendererUdn);
			intent.putExtra("type", 3);

			intent.setClass(imageActivity, MediaControlActivity.class);
			imageActivity.startActivity(intent);
			// The image activity finishes so MediaControlActivity replaces it.
			imageActivity.finish();
		}
	}
}
