/*
 * Runs slideshow events for the image activity on the thread that created the handler. A slide
 * tick advances, a decoded bitmap or GIF is shown and the next slide scheduled, load failures
 * toast and move on, and message 305 hides the controls.
 */
package com.talletia.fullshare.dmp.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

class ImageHandler extends Handler {
	final ImageActivity imageActivity;

	ImageHandler(ImageActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ImageActivity.nextSlideMsg:
			imageActivity.playNext();
			break;
		case 257:
			// The previous bitmap is recycled before obj replaces it, so msg.obj must be a Bitmap
			// for message 257.
			imageActivity.recycleBitmap();
			imageActivity.bitmap = (Bitmap)msg.obj;
			imageActivity.updateBitmap();
			imageActivity.setGifMode(false);
			imageActivity.scheduleNextSlide();
			break;
		case 280:
		case 325:	
			// currentItem must be set here, because its name follows the error text in the toast.
			new MessageToast(AppConfig.currentActivity, imageActivity.getString(R.string.image_play_error) + " " + imageActivity.currentItem.name).show();
			// Scheduling after an error keeps the slideshow moving past the failed image.
			imageActivity.scheduleNextSlide();
			break;
		case 344:
			imageActivity.showGif(msg.obj);
			imageActivity.setGifMode(true);
			imageActivity.scheduleNextSlide();
			break;
		case 305:
			imageActivity.hideControls();			
			break;
		}
		super.handleMessage(msg);
	}
}
