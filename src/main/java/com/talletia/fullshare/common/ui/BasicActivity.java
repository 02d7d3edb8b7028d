/*
 * Base activity that keeps shared app state in step with its lifecycle. onCreate registers it with
 * AppManager and EventDispatcher, and onDestroy unregisters it. Each callback stores a lifecycle
 * number (1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7 destroy), which AppManager
 * reads to decide on the notification. Events 353 and 354 turn PlayState off or on and show or
 * dismiss a loading dialog.
 */
package com.talletia.fullshare.common.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.ThemeResourceUtil;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.receiver.EventCallback;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.dms.ui.WaitDialogController;

/**
 * Activity基类，在本产品中所优Activity均需继承
 * 
 * 
 */
public class BasicActivity extends Activity implements EventCallback {
	/**
	 * 当前生命周期
	 */
	protected int lifecycleState = 1;

	protected View rootView;

	/**
	 * Holds at most one loading dialog and is set back to null when it is dismissed.
	 */
	private WaitDialogController loadingDialog = null;

	/**
	 * 消除加载等待对话框
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 显示加载等待对话框
	 * 
	 * @param msg
	 *            加载等待对话框时显示的提示信息，若为空显示默认信息
	 */
	private void showLoading(String msg) {
		// A new dialog is made only when none exists or the last one is no longer showing. A
		// second 353 arriving while the dialog is up keeps the first message.
		if (loadingDialog == null || !loadingDialog.isDialogShowing()) {
			loadingDialog = new WaitDialogController(true);
			if (msg != null) {
				loadingDialog.setMessage(msg);
			}
			loadingDialog.show();
		}
	}

	/**
	 * Event 353 carries either null or a text; SystemReceiver sends only those two. Any other
	 * event number is ignored.
	 */
	@Override
	public void onEvent(Object msg, int event) {
		if (event == 353) {
			PlayState.getInstance().setEnabled(false);
			showLoading(msg == null?null:(String) msg);
		} else if (event == 354) {
			PlayState.getInstance().setEnabled(true);
			dismissLoading();
		}
	}

	/**
	 * 获取当前Activity的生命周期
	 * 
	 * @return 当前Activity的生命周期
	 */
	public int getLifecycleState() {
		return this.lifecycleState;
	}

	/**
	 * 监听系统状态监听方法,在当前系统设置语言后调用
	 * @param newconfig 新的系统语言
	 */
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
		DlnaManager.getInstance().initDeviceInfo();
	}

	/**
	 * 创建Activity时调用
	 * @param savedInstanceState 创建时状态信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it takes effect for the window. getStyleId
		// gives 0 when the style is missing.
		if (ThemeResourceUtil.isZteThemeEnabled(this)) {
			setTheme(ThemeResourceUtil.getStyleId("Theme_ZTE_Light_NoActionBar"));
		}
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any setContentView, which subclasses call after
		// this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.lifecycleState = 1;
		AppManager.getInstance().addActivity(this);
		EventDispatcher.getInstance().addListener(this);
	}

	/**
	 * Activity被销毁时调用
	 */
	@Override
	protected void onDestroy() {
		// Removing the activity from both registries stops the dispatcher from calling it later
		// and stops AppManager from finishing or counting it.
		this.lifecycleState = 7;
		dismissLoading();
		AppManager.getInstance().removeActivity(this);
		EventDispatcher.getInstance().removeListener(this);

		super.onDestroy();
	}

	/**
	 * 系统内存过低时调用
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLogger.logError("Memory is low, the application will be closed");
		AppManager.getInstance().showLowMemoryDialog();
	}

	/**
	 * 当前Activity暂停时调用
	 */
	@Override
	protected void onPause() {
		this.lifecycleState = 5;
		super.onPause();
	}

	/**
	 * 当前Activity重启时调用
	 */
	@Override
	protected void onRestart() {
		this.lifecycleState = 3;
		super.onRestart();
	}

	/**
	 * 当前Activity从暂停状态恢复时调用
	 */
	@Override
	protected void onResume() {
		this.lifecycleState = 4;
		// From here on, SystemReceiver and AppManager use this activity for system services,
		// toasts and the notification intent.
		AppConfig.currentActivity = this;
		AppManager.getInstance().cancelNotification();
		super.onResume();
	}

	/**
	 * 启动Activity时调用
	 */
	@Override
	protected void onStart() {
		this.lifecycleState = 2;
		super.onStart();
	}

	/**
	 * 当前Activity被停止时调用
	 */
	@Override
	protected void onStop() {
		// The state is set to 6 before the check, so this activity already counts as stopped. The
		// notification appears only when every registered activity is at 6, and the next onResume
		// cancels it.
		this.lifecycleState = 6;
		if (AppManager.getInstance().isAllActivitiesStopped()) {
			AppManager.getInstance().showNotification();
		}
		super.onStop();
	}
}
