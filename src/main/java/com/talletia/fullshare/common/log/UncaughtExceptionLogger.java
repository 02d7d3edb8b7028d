/*
 * Handles an exception nothing else caught. It logs the exception, then stops the DLNA service and
 * cancels the app notification, ignoring any failure in those steps. Finally it calls
 * AppManager.exitApp, which finishes every registered activity and kills the process.
 */
package com.talletia.fullshare.common.log;

import android.util.Log;

import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.common.ui.AppManager;

/**
 * 未捕获异常的处理类，释放资源后退出程序
 *
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

	/**
	 * 出现异常后，记录异常情况以及关键内容，释放资源
	 * @param thread 出现异常的线程
	 * @param ex 异常信息
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("fullshare", "fullshare uncaughtException occured.");
		ex.printStackTrace();		
		Log.e("fullshare","Caused by: java.com.zte.fullshare:" + ex.getLocalizedMessage());
		Log.e("fullshare", "fullshare exit." + ex.getMessage());
		// Cleanup failures are swallowed so that exitApp below still runs and the process still
		// ends.
		try {
			DlnaManager.getInstance().stopDlnaService();			
			AppManager.getInstance().cancelNotification();			
		} catch (Exception e) {
		}
		AppManager.getInstance().exitApp();
	}
}
