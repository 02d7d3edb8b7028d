/*
 * Timer task that releases app resources, exits the app, and then finishes the given ShowToast, in
 * that order.
 */
package com.talletia.fullshare.dms.ui;

import java.util.TimerTask;

import com.talletia.fullshare.common.ui.AppManager;

class ToastHideTask extends TimerTask { 
	
	final ShowToast toast;
	ToastHideTask(ShowToast toast) {
		this.toast = toast;
	}
	@Override 
    public void run() { 
        //退出APP
        AppManager.getInstance().releaseResources();
        AppManager.getInstance().exitApp();
        //隐藏自己，释放资源
        toast.finish();
    }
}
