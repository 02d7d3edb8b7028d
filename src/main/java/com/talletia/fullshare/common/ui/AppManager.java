package com.talletia.fullshare.common.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.dms.ui.WaitDialogController;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.xml.XmlConfigHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * APP管理类，单独实例，负责APP的退出，异常退出资源释放，APP通知栏设置，低内存处理等功能
 * 
 * 
 */
public final class AppManager {

	private static AppManager instance = null;

	private ArrayList activities = new ArrayList();

	private NotificationManager notificationManager;

	/**
	 * The same id is used by notify and cancel, so cancel always removes the single app
	 * notification.
	 */
	private final int NOTIFICATION_ID = 1193046;

	private boolean released = false;

	private AppManager() {

	}

	/**
	 * 获取APP管理类实例
	 * 
	 * @return APP管理类实例
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 获取通知栏管理类
	 * 
	 * @return 通知栏管理类实例
	 */
	private NotificationManager getNotificationManager() {
		// The manager is fetched lazily from AppConfig.currentActivity, which must be non-null on
		// first use.
		initNotificationManager();
		return this.notificationManager;
	}

	/**
	 * 从当前管理类中删除相应的Activity该方法在Activity被销毁时调用
	 * 
	 * @param activity
	 *            需删除的Activity
	 */
	public void removeActivity(Activity activity) {
		if (this.activities != null) {
			synchronized (this.activities) {
				if (this.activities.contains(activity)) {
					this.activities.remove(activity);
				}
			}
		}
	}

	/**
	 * 将相应Activity加入到当前管理类中，便于对其进行统一管理，该方法在Activity被创建时调用
	 * 
	 * @param activity
	 *            需管理的Activity
	 */
	public void addActivity(BasicActivity activity) {
		if (this.activities != null) {
			synchronized (this.activities) {
				if (!this.activities.contains(activity)) {
					this.activities.add(activity);
				}
			}
		}
	}

	/**
	 * 解析xml配置文件的公用方法
	 * 
	 * @param strXml
	 *            需处理的xml字符串
	 * @return false when the text could not be parsed to its end
	 */
	public boolean parseXml(String strXml) {
		// Parse results reach the app only through XmlConfigHandler; malformed input throws, and
		// the exception is logged and reported as false.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// XmlConfigHandler keys on localName, which only a namespace-aware parser fills in.
		factory.setNamespaceAware(true);
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// 禁止解析外部实体，解析器不支持时忽略
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureException) {
			}
			XmlConfigHandler handler = new XmlConfigHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(strXml)));
		} catch (Exception e) {
			AppLogger.logError("parseXml fail: " + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 解析升级xml，并取出其版本号与已安装的版本号，供比较
	 * 
	 * @param versionInfo
	 *            升级xml字符串
	 */
	public void parseVersionInfo(String versionInfo) {
		// Cleared first, so a version can only come from this answer.
		AppConfig.updateVersion = 0;
		boolean parsed = parseXml(versionInfo);
		// XmlConfigHandler leaves the XML's version in updateVersion and its url in updateUrl.
		AppConfig.latestVersion = String.valueOf(AppConfig.updateVersion);
		try {
			AppConfig.currentVersion = String.valueOf(AppConfig.currentActivity.getPackageManager()
					.getPackageInfo(AppConfig.currentActivity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.logError("package not found: " + e.getMessage());
		}
		// An answer that cannot be read to its end, or holds no version (a login page of the
		// network, say), offers no update.
		if (!parsed || AppConfig.updateVersion == 0) {
			AppConfig.latestVersion = AppConfig.currentVersion;
		}
	}

	/**
	 * 初始化通知栏管理类实例
	 */
	public void initNotificationManager() {
		if (this.notificationManager == null) {
			this.notificationManager = ((NotificationManager) AppConfig.currentActivity
					.getSystemService(Context.NOTIFICATION_SERVICE));
		}
	}

	/**
	 * 判断当前已管理的Activity是否均已停止
	 * 
	 * @return 当前已管理的Activity是否均已停止
	 */
	public boolean isAllActivitiesStopped() {
		// An empty list reports true; only state 6 counts as stopped.
		boolean allStopped = true;
		if (this.activities != null) {
			synchronized (this.activities) {
				for (int i = 0; i < this.activities.size(); i++) {
					if (((BasicActivity) this.activities.get(i))
							.getLifecycleState() == 6)
						continue;
					allStopped = false;
					break;
				}
			}
		}
		return allStopped;
	}

	/**
	 * 取消当前应用程序的通知栏信息
	 */
	public void cancelNotification() {
		getNotificationManager().cancel(NOTIFICATION_ID);
	}

	/**
	 * 显示当前应用程序的通知栏信息
	 */
	public void showNotification() {
		// Once releaseResources has run, later onStop calls no longer repost the notification.
		if (released) {
			return;
		}

		Notification notification = new Notification(R.drawable.statusbar, null,
				System.currentTimeMillis());
		// Ongoing and no-clear flags keep the notification from being swiped away; it is removed
		// only by cancelNotification.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent();
		intent.setClass(AppConfig.currentActivity,
				AppConfig.currentActivity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				AppConfig.currentActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(
				AppConfig.currentActivity,
				AppConfig.currentActivity.getString(R.string.notification_app),
				AppConfig.currentActivity
						.getString(R.string.notification_content), pendingIntent);

		AppManager.getInstance().getNotificationManager()
				.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 释放相应资源，该方法在APP退出时调用
	 */
	public void releaseResources() {
		// released is set first so a notification is not reposted while cleanup runs.
		released = true;
		// The first Exception or Error skips the remaining steps, yet dmsServerState is still reset to
		// 274 below.
		try {
			cancelNotification();
			TransferTaskManager.getInstance().cancelAll();
			DlnaManager.getInstance().stopDlnaService();
			Intent intent = new Intent();
			intent.setAction("com.talletia.fullshare.dmp.ui.MusicService");
			intent.setPackage(AppConfig.currentActivity.getPackageName());
			AppConfig.currentActivity.stopService(intent);
			// The server is stopped and dmsServerUdn cleared only when dmsServerState is 273.
			if(AppConfig.dmsServerState == 273){
				DLNAInterface.getInstance().stopServer();
				AppConfig.dmsServerUdn = "";
			}	
			DLNAInterface.getInstance().dmcDeinit();
			DLNAInterface.getInstance().stopUpnp();
			
		} catch (Exception e) {
			AppLogger.logError("releaseResource catch a exception.");
		} catch (Error error) {
			AppLogger.logError("releaseResource catch a error.");
		}
		AppConfig.dmsServerState = 274;
	}

	/**
	 * APP退出方法，关闭所有激活的Activity
	 */
	public void exitApp() {
		getInstance().finishAllActivities();
		// killProcess ends the process at once, so callbacks queued by finish may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 关闭相应资源所归属的Activity
	 */
	public void finishAllActivities() {
		if (this.activities != null) {
			for (int i = 0; i < this.activities.size(); i++) {
				((BasicActivity) this.activities.get(i)).finish();
			}
		}
	}

	/**
	 * 显示等待对话框
	 */
	public void showWaitDialog() {
		WaitDialogController waitDialog = new WaitDialogController(false);
		waitDialog.show();
	}

	/**
	 * 显示内存过低情况下的等待对话框
	 */
	public void showLowMemoryDialog() {
		WaitDialogController waitDialog = new WaitDialogController(true);
		waitDialog.setMessage(AppConfig.currentActivity
				.getString(R.string.memory_is_low));
		waitDialog.show();
	}
}
