/*
 * The media server settings screen. onCreate builds the views from AppConfig, registers a
 * SettingsHandler with DlnaServerManager and applies the current server state. Each state code
 * that later arrives on that handler goes to handleState, which sets the summary text and enables
 * or disables the switch and the option rows. applyShareConfig starts the server with the chosen
 * name and media flags, or stops it. Leaving by Back or the title area writes every choice back to
 * AppConfig through saveSettings.
 */
package com.talletia.fullshare.dms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.common.ui.SearchDialog;
import com.talletia.fullshare.dms.logic.DlnaManager;
import com.talletia.fullshare.dms.logic.DlnaServerManager;

public class SettingsActivity extends BasicActivity {

	private TextView summaryText = null;
	private Switch shareSwitch = null;
	TextView mediaServerNameText = null;
	private TextView wifiInfoText = null;
	private TextView uploadInfoText = null;
	private TextView versionInfoText = null;
	private CustomCheckBox musicBox = null;
	private CustomCheckBox videoBox = null;
	private CustomCheckBox imageBox = null;
	/**
	 * Package-visible and kept after showMediaNameDialog returns, so code holding this activity
	 * can reach the open dialog.
	 */
	SearchDialog nameDialog = null;
	private TextView sharePathText = null;

	/**
	 * Created while the activity is constructed on the main thread, so state messages are handled
	 * there.
	 */
	private Handler handler = new SettingsHandler(this);
	private RelativeLayout backLayout;
	private RelativeLayout mediaNameLayout;
	private RelativeLayout sharePathLayout;

	private View.OnClickListener mediaNameListener = new MediaNameClickListener(
			this);

	public View.OnClickListener sharePathListener = new SharePathClickListener(
			this);
	private View.OnClickListener backListener = new SettingsBackListener(this);

	/**
	 * True only while setSwitchSilently changes the switch. The switch's change listener, called
	 * from inside setChecked, can read it to skip reacting to that change.
	 */
	boolean suppressListener;

	private void initViews() {

		summaryText = (TextView) findViewById(R.id.allow_share_summary);
		shareSwitch = (Switch) findViewById(R.id.allow_switch);
		musicBox = (CustomCheckBox) findViewById(R.id.customcheckbox_music);
		// The music, video and image flags are held as 1/0 in AppConfig.shareMusic, shareVideo and
		// shareImage. saveSettings writes them back in the same way.
		musicBox.setChecked(AppConfig.shareMusic == 1);
		if (musicBox.isChecked()) {
			// setChecked has already put the attribute summary in place; this replaces it with the
			// string resource for the current state.
			musicBox.setSummary(R.string.sum_share_music_shared);
		} else {
			musicBox.setSummary(R.string.sum_share_music_unshared);
		}

		videoBox = (CustomCheckBox) findViewById(R.id.customcheckbox_video);
		videoBox.setChecked(AppConfig.shareVideo == 1);
		if (videoBox.isChecked()) {
			videoBox.setSummary(R.string.sum_share_videos_shared);
		} else {
			videoBox.setSummary(R.string.sum_share_videos_unshared);
		}

		imageBox = (CustomCheckBox) findViewById(R.id.customcheckbox_image);
		imageBox.setChecked(AppConfig.shareImage == 1);
		if (imageBox.isChecked()) {
			imageBox.setSummary(R.string.sum_share_images_shared);
		} else {
			imageBox.setSummary(R.string.sum_share_images_unshared);
		}
		mediaServerNameText = (TextView) findViewById(R.id.mediaserver_info);
		mediaServerNameText.setText(AppConfig.dmsServerName);
		wifiInfoText = (TextView) findViewById(R.id.wifi_info);
		wifiInfoText.setText(getWifiSsid());
		uploadInfoText = (TextView) findViewById(R.id.upload_info);
		// Shows AppConfig.downloadPath, which ExternalStorage.updateSharePath sets when storage is
		// mounted.
		uploadInfoText.setText(AppConfig.downloadPath);
		versionInfoText = (TextView) findViewById(R.id.version_info);
		versionInfoText.setText(AppConfig.versionName);
		this.backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		this.backLayout.setOnClickListener(this.backListener);
		this.mediaNameLayout = (RelativeLayout) findViewById(R.id.layout_medianame);
		this.mediaNameLayout.setOnClickListener(this.mediaNameListener);
		this.sharePathText = (TextView) findViewById(R.id.sharepath_info);
		this.sharePathLayout = (RelativeLayout) findViewById(R.id.layout_sharepath);
		this.sharePathLayout.setOnClickListener(this.sharePathListener);
		this.shareSwitch.setOnCheckedChangeListener(new SettingsCheckListener(
				this));
	}

	void handleState(int state) {
		switch (state) {
		case 273: // server is running
			setSwitchSilently(true);

			summaryText.setText(R.string.sum_sharing);

			shareSwitch.setEnabled(true);
			// While the server runs, only the switch stays usable; the name, media types and share
			// path are locked.
			setOptionsEnabled(false);
			break;
		case 265: // server is starting
			summaryText.setText(R.string.sum_turning_on);
			shareSwitch.setEnabled(false);
			setOptionsEnabled(false);
			break;
		case 272: // server is stopping
			summaryText.setText(R.string.sum_turning_off);
			shareSwitch.setEnabled(false);
			setOptionsEnabled(false);
			break;
		case 275: // server failed to start, then shown as stopped
			new MessageToast(this, R.string.dms_start_failed).show();
			setOptionsEnabled(true);

		case 274: // server is stopped
			shareSwitch.setEnabled(true);
			setSwitchSilently(false);
			setOptionsEnabled(true);

			summaryText.setText(R.string.sum_unshared);

			break;
		default:
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 10 is the request SharePathClickListener uses to open LocalFileActivity. On
		// RESULT_OK the path comes from the filePath extra.
		case 10:
			if (resultCode == RESULT_OK) {

				sharePathText.setText(data
						.getStringExtra("filePath"));
			}
			break;
		}
	}

	void applyShareConfig(boolean isShareEnabled) {

		// The media flags go to startServer as 1 or 0; for example, music and images ticked with
		// video unticked gives 1, 0, 1. The name is read from the label, not from AppConfig.
		int musicChecked = this.musicBox.isChecked() ? 1 : 0;
		int videoChecked = this.videoBox.isChecked() ? 1 : 0;
		int imageChecked = this.imageBox.isChecked() ? 1 : 0;
		if (isShareEnabled) {
			DlnaServerManager.getInstance().startServer(
					this.mediaServerNameText.getText().toString(), musicChecked,
					videoChecked, imageChecked, true);
		} else {

			DlnaServerManager.getInstance().stopServerAsync();
		}
	}

	final void showMediaNameDialog() {
		// The dialog opens holding the current name from the label, with OK and Cancel buttons;
		// both listeners get this activity.
		this.nameDialog = new SearchDialog(this,
				getString(R.string.dms_mediaserver_name));
		nameDialog.setSearchText(this.mediaServerNameText.getText().toString());
		ConfirmClickListener okListener = new ConfirmClickListener(this);
		CancelClickListener cancelListener = new CancelClickListener(this);
		this.nameDialog.addButton(getString(R.string.btn_ok), okListener);
		this.nameDialog.addButton(getString(R.string.menu_cancel), cancelListener);
		this.nameDialog.show();
	}

	private void setSwitchSilently(boolean checked) {
		if (shareSwitch != null) {
			suppressListener = true;
			shareSwitch.setChecked(checked);
			suppressListener = false;
		}
	}

	/**
	 * Enabling a CustomCheckBox also re-runs its refreshState, so the box titles grey out along
	 * with the rows.
	 */
	private void setOptionsEnabled(boolean enabled) {

		mediaNameLayout.setEnabled(enabled);
		musicBox.setEnabled(enabled);
		videoBox.setEnabled(enabled);
		imageBox.setEnabled(enabled);
		sharePathLayout.setEnabled(enabled);
	}

	/**
	 * The switch state is stored in autoStart as 1/0, and everything is persisted through
	 * DlnaManager.
	 */
	final void saveSettings() {
		AppConfig.autoStart = (this.shareSwitch.isChecked()) ? 1 : 0;
		AppConfig.dmsServerName = this.mediaServerNameText.getText().toString();
		AppConfig.shareMusic = (this.musicBox.isChecked()) ? 1 : 0;
		AppConfig.shareVideo = (this.videoBox.isChecked()) ? 1 : 0;
		AppConfig.shareImage = (this.imageBox.isChecked()) ? 1 : 0;
		DlnaManager.getInstance().saveSettings();
	}

	private String getWifiSsid() {
		// The SSID is shown exactly as WifiInfo returns it, with no quotes stripped.
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		this.initViews();

		// Registered here and cleared in onDestroy, so state codes reach this screen only while it
		// exists.
		DlnaServerManager.getInstance().setHandler(handler);
		// AppConfig.dmsServerState is read as a state code, so the screen shows the current server
		// state before any message arrives.
		handleState(AppConfig.dmsServerState);
	}

	protected void onDestroy() {
		super.onDestroy();
		DlnaServerManager.getInstance().clearHandler();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveSettings();
			finish();
		}
		// After saving and finishing, the key still goes to the base class; other keys go there
		// unchanged.
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		wifiInfoText.setText(getWifiSsid());
		// Runs on every return to the foreground, including after the folder picker closes, so the
		// SSID and share path are refreshed.
		String showPath = DlnaServerManager.getInstance().buildScanPath();
		this.sharePathText.setText(showPath);
	}
}
