/*
 * Turns system broadcasts into app state. Storage changes set AppConfig.sdCardAvailable and send
 * event 12 or 13. Losing Wi-Fi, Wi-Fi P2P or the hotspot sends event 353, and reconnecting to the
 * same Wi-Fi sends 354. Phone calls pause or resume music through MusicService. The static
 * create*Filter methods build the filters it is registered with. The isWifi and isRinging fields
 * carry state only across broadcasts delivered to the same instance.
 */
package com.talletia.fullshare.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.dms.logic.DlnaServerManager;
import com.talletia.statistics.sdk.StatisticsManager;

import java.lang.reflect.Method;

/**
 * APP广播消息响应类
 * 
 * 
 */
public class SystemReceiver extends BroadcastReceiver {

	/**
	 * Set true on a Wi-Fi CONNECTED state and false on DISCONNECTED. While it is true, the P2P and
	 * hotspot branches below do nothing.
	 */
	private boolean isWifi = false;
	//标志是否正在电话呼叫，是：停止播放；打完后继续播放。
	private boolean isRinging = false;

	/**
	 * SD卡状态变化广播过滤器
	 * 
	 * @return SD卡状态变化广播过滤器
	 */
	public static IntentFilter createMediaFilter() {
		// Once a data scheme is added, only intents whose data has the file or package scheme
		// match. Media actions carry file URIs and package actions carry package URIs.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		iFilter.addAction("android.intent.action.SETTINGS");
		iFilter.addDataScheme("file");
		iFilter.addDataScheme("package");
		return iFilter;
	}
	
	/**
	 * Starts MusicService by action and package with the command in the "cmd" extra. Command 3 is
	 * sent when a call begins while the source state is 1, and 8 when the line goes idle
	 * afterwards. This relies on onReceive having checked AppConfig.currentActivity.
	 */
	private void sendMusicCommand(int cmd) {
		Intent intent = new Intent();
		intent.putExtra("cmd", cmd);
		intent.setAction("com.talletia.fullshare.dmp.ui.MusicService");
		intent.setPackage(AppConfig.currentActivity.getPackageName());
		AppConfig.currentActivity.getApplication().startService(intent);
	}

	/**
	 * 呼叫广播过滤器
	 * 
	 * @return 呼叫广播过滤器
	 */
	public static IntentFilter createCallFilter() {
		// Phone state changes match no earlier branch in onReceive and so reach its final else,
		// which reads the call state.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		iFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		return iFilter;
	}

	/**
	 * WIFI广播过滤器
	 * 
	 * @return WifiFilter
	 */
	public static IntentFilter createWifiFilter() {
		// The hotspot action is given as a literal string. The P2P action is added only on API 14
		// and later, where WifiP2pManager exists.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		iFilter.addAction(Intent.EXTRA_ALARM_COUNT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			iFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		}
		iFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		return iFilter;
	}

	/**
	 * 广播消息处理方法
	 * 
	 * @param context
	 *          上下文环境
	 * @param intent
	 *          广播消息
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch below uses AppConfig.currentActivity, for toasts, system services or music
		// commands. Broadcasts that arrive before any BasicActivity has resumed are therefore
		// dropped.
		if (null == AppConfig.currentActivity) {
			return;
		}
		String action = intent.getAction();
		Log.i("fullshare", "action=" + action);

		// The action string itself is the event message; listeners tell mount (12) from removal
		// (13) by the event number.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			AppConfig.sdCardAvailable = true;
			EventDispatcher.getInstance().dispatch(action, 12);
			new MessageToast(AppConfig.currentActivity, R.string.sd_loaded).show();
		} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			DlnaServerManager.getInstance().configureLanguage();
		} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			AppConfig.sdCardAvailable = false;
			EventDispatcher.getInstance().dispatch(action, 13);
			new MessageToast(AppConfig.currentActivity, R.string.sd_removed).show();
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			// A broadcast without network info leaves isWifi and all flags unchanged.
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				return;
			}
			NetworkInfo.State state = info.getState();
			Log.i("fullshare", "info.getState() = " + state);

			if (state.equals(NetworkInfo.State.DISCONNECTED)) {
				isWifi = false;

				WifiManager manager = (WifiManager) AppConfig.currentActivity
						.getSystemService(Context.WIFI_SERVICE);
				// The device may have lost Wi-Fi only because it now hosts a hotspot. That is
				// detected through the hidden methods isWifiApEnabled and getWifiApState, looked
				// up by reflection.
				boolean wifiApEnable = false;
				try {
					Method method = manager.getClass().getMethod("isWifiApEnabled");
					int wifiState = ((Integer) manager.getClass()
							.getMethod("getWifiApState").invoke(manager)).intValue();

					// invoke returns a boxed Boolean, which is compared with equals(true). Either
					// that result or a hotspot state of 3 counts as the hotspot being on.
					if (method.invoke(manager).equals(true) || wifiState == 3) {
						wifiApEnable = true;
						Log.i("fullshare", "wifiApEnable = true");
					}
				} catch (Exception e) {
					// If reflection fails, wifiApEnable stays false, so event 353 is still sent
					// unless one of the two mode flags is set.
					AppLogger.logError("wifi ap not ariable. e = "
							+ e.getMessage());
				}

				// 当前不为AP方式，且wifiDirectMode与wifiApMode标志均为false时，停止DLNA功能
				if ((!wifiApEnable) && (!AppConfig.wifiDirectMode) && !(AppConfig.wifiApMode)) {
					Log.i("fullshare", "wifiApEnable = false. startExitDLNA");
					// The null message makes BasicActivity show its loading dialog with the
					// default text.
					EventDispatcher.getInstance().dispatch(null, 353);
				}
			} else if (state.equals(NetworkInfo.State.CONNECTED)) {
				isWifi = true;
				// Event 354 is sent only when both IP and SSID are non-null and equal the values
				// kept in AppConfig.ipAddress and AppConfig.wifiSsid.
				String ip = DlnaManager.getInstance().getIpAddressByInterface("wlan0");
				// Both values are read anew from the wlan0 interface on each connect. The stored
				// values in AppConfig are only compared here, never updated.
				String name = DlnaManager.getInstance().getWifiSsid();
				Log.i("fullshare", "ssid=" + name + " old-ssid="
						+ AppConfig.wifiSsid + " ip=" + ip + " old-ip="
						+ AppConfig.ipAddress);
				// IP和SSID均与之前相同时，发送恢复消息
				if (ip != null && name != null && ip.equals(AppConfig.ipAddress)
						&& name.equals(AppConfig.wifiSsid)) {
					EventDispatcher.getInstance().dispatch(null, 354);
				}
				if(AppConfig.chinaRegion){				
					StatisticsManager.uploadStatistics();
				}
			}
		}else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			
			// P2P changes are handled only while not on Wi-Fi and with wifiApMode off; a null group
			// owner address clears wifiDirectMode before event 353.
			if (!isWifi && !AppConfig.wifiApMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				WifiP2pInfo p2pInfo = (WifiP2pInfo) intent
						.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
				if (p2pInfo.groupOwnerAddress == null) {
					AppConfig.wifiDirectMode = false;
					EventDispatcher.getInstance().dispatch(null, 353);
				}else if(AppConfig.chinaRegion){				
					StatisticsManager.uploadStatistics();
				}
			}		
		}else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {

			// Ignored while on Wi-Fi or with wifiDirectMode set; the 353 event then carries a
			// localized text that BasicActivity shows in its loading dialog.
			if (!isWifi && !AppConfig.wifiDirectMode) {
				WifiManager manager = (WifiManager) AppConfig.currentActivity
						.getSystemService(Context.WIFI_SERVICE);
				try {
					Method method = manager.getClass().getMethod("isWifiApEnabled");
					int wifiState = ((Integer) manager.getClass()
							.getMethod("getWifiApState").invoke(manager)).intValue();
					// This is the exact negation of the hotspot test in the disconnect branch.
					// Event 353 is sent only when the reflected flag is not true and the state
					// differs from 3.
					if (!method.invoke(manager).equals(true) && wifiState != 3) {
						String apdisconnect = AppConfig.currentActivity.getResources()
								.getString(R.string.apdisconnected);
						EventDispatcher.getInstance().dispatch(apdisconnect, 353);
					}else if(AppConfig.chinaRegion){				
						StatisticsManager.uploadStatistics();
					}
				} catch (Exception ex) {
					AppLogger.logError("wifi ap not ariable. e = " + ex.getMessage());
				}
			}
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			// The two checks are independent. When the source state is 1 and the render state is
			// 1, music is paused and event 3 is also dispatched with the action string.
			if (0x01 == PlayState.getInstance().getSourceState()) {
				sendMusicCommand(3);
				isRinging = true;
			}
			if(0x01 == PlayState.getInstance().getRenderState()){		
				EventDispatcher.getInstance().dispatch(action, 3);	
			}
		} else {
			// Any action not matched above lands here. That covers phone state changes, and also
			// media shared, scanner and package broadcasts, so each of these re-reads the current
			// call state.
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				switch (telManager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Music resumes only when the source state is 3 and this instance itself set
					// isRinging. Playback paused for other reasons stays paused.
					if (0x03 == PlayState.getInstance().getSourceState() && isRinging) {
						sendMusicCommand(8);
						isRinging = false;
					}
					break;
				// Only IDLE and RINGING are handled; an off-hook state changes nothing.
				case TelephonyManager.CALL_STATE_RINGING:
					if (0x01 == PlayState.getInstance().getSourceState()) {
						sendMusicCommand(3);
						isRinging = true;
					}
					break;
				}
			}
		}

	}

}
