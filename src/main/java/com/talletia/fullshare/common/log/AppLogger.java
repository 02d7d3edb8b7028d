/*
 * Writes messages to logcat under the tag fullshare. logError always logs at error level and puts
 * a fixed text in place of a null message. log drops null messages and maps level 3 to error, 2 to
 * warning and every other value to info.
 */
package com.talletia.fullshare.common.log;

import android.util.Log;

/**
 * APP日志管理类
 * 
 */
public class AppLogger {

	/**
	 * 记录error级别日志输出至logcat
	 * 
	 * @param msg
	 *          日志内容
	 */
	public static void logError(String msg) {
		Log.e("fullshare", msg != null ? msg : "java.lang.NullPointerException");
	}

	/**
	 * 记录日志输出至logcat
	 * 
	 * @param msg
	 *          日志内容
	 * @param level
	 *          日志级别
	 */
	public static void log(String msg, int level) {
		if (msg == null) {
			return;
		}

		switch (level) {
		case 3:
			Log.e("fullshare", msg);
			break;
		case 2:
			Log.w("fullshare", msg);
			break;
		case 1:
			Log.i("fullshare", msg);
			break;
		default:
			Log.i("fullshare", msg);
			break;
		}
	}
}
