/*
 * Shows a toast with build details when the user flings leftward across the Help screen.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

class HelpGestureListener extends GestureDetector.SimpleOnGestureListener{

	final Help help;
	
	HelpGestureListener(Help hlp) {
		help = hlp;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final int SWIPE_MIN_DISTANCE = 200;
		final float SWIPE_THRESHOLD_VELOCITY = 200;
		// A fling counts only when it starts more than 200 pixels to the right of where it ends
		// and its horizontal speed exceeds 200. For example, moving from x=500 to x=250 at 300
		// pixels per second qualifies.
		if((e1.getX()-e2.getX())>SWIPE_MIN_DISTANCE&&
				Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){//从右到左滑动
			// Compile data is fetched once and cached in help.compileData.
			if(help.compileData == null) {
				help.compileData = DLNAInterface.getInstance().getComPileData();
			}
			MessageToast toast = new MessageToast(help.getApplicationContext(), 
					"Version: " + help.compileData + " # mode=" + Build.MODEL + " density=" + AppConfig.scaleFactor);
			toast.show();
		}
		// Returning false in every case leaves the fling unconsumed.
		return false;
	}

}
