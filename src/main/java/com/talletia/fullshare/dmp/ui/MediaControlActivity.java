/*
 * Drives playback of one media item on a selected renderer device and mirrors the shared PlayState
 * singleton on screen. readIntent fills playItem, rUdn, type and isTab from the launching Intent;
 * then views are bound, shown or hidden by type, and wired to listener objects that are each given
 * this activity. User actions and lifecycle steps become Intents carrying a "cmd" code that are
 * queued on the PlayController singleton. Updates come back through the handler registered with
 * PlayState and dmcListener registered with DlnaManager; both are removed in onDestroy. Volume is
 * read and set directly through DLNAInterface on AppConfig.currentRendererUdn.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.LoadingDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayController;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.logic.SlideIntervalAdapter;
import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

public class MediaControlActivity extends BasicActivity {
	private TextView titleView = null;
	private ImageView switchView = null;
	private ImageView loopView = null;
	private ImageView playlistView = null;
	private ImageView shuffleView = null;
	TextView playedView = null;
	private SeekBar seekBar = null;
	private TextView durationView = null;
	private ImageButton previousButton = null;
	ImageButton playButton = null;
	private ImageButton nextButton = null;
	private ImageButton stopButton = null;
	/**
	 * Read from the Intent; it picks MSG_START_TAB over MSG_START_PLAY in onCreate and is
	 * forwarded with every sendCommand call.
	 */
	private boolean isTab = false;
	ListDialog dmcDialog = null;
	RenderAdapter dmcAdapter = null;
	ListDialog dmpDialog = null;
	SlideIntervalAdapter dmpAdapter = null;
	/**
	 * Amount added or removed per volume key on the 0 to 100 scale used by adjustVolume.
	 */
	private int volumeStep = 4;
	/**
	 * Records whether this screen has sent a mute, so mute and unmute are sent only when the
	 * volume crosses zero.
	 */
	private boolean muted = false;
	private ProgressBar volumeProgress;
	private ImageView volumeIcon;
	private TextView volumeTitle;
	private Toast volumeToast = null;
	private String name = null;
	private String path = null;
	private String objId = null;
	/**
	 * rUdn is read once from the Intent and targets every command and seek, while playItem can
	 * later be overwritten from saved state.
	 */
	private String sUdn = null;
	String rUdn = null;

	private LoadingDialog loadingDialog = null;

	/**
	 * Posted to handler at the end of a fresh onCreate; the choice between the two depends on
	 * isTab.
	 */
	static final int MSG_START_PLAY = 0x00010101;
	static final int MSG_START_TAB = 0x00010102;
	int position;
	/**
	 * Derived from the play mode in updateRepeatShuffleState.
	 */
	boolean shuffleOn = false;
	boolean repeatOn = false;
	PlayState playerManager = null;
	private boolean configChanged = false;
	/**
	 * Stays -1 when the Intent has no "type" extra; updateControlsByType then changes neither the
	 * controls nor the media type.
	 */
	int type = -1;
	CurrPlayItem playItem = null;

	/**
	 * Message codes that onKeyDown posts to handler and that adjustVolume compares its argument
	 * against.
	 */
	static final int CMD_VOLUME_DOWN = 10;
	static final int CMD_VOLUME_UP	= 11;

	/**
	 * Set by pauseRenderIfPlaying when it sent command 3, so resumeIfNeeded knows whether to send
	 * command 1.
	 */
	private boolean resumeFlag = false;

	private BaseHandler dmcListener = new MediaControlHandler(this);

	private Handler handler = new MediaHandler(this);;

	DialogInterface.OnKeyListener dmpKeyListener = new DismissOnKeyListener(
			this);

	AdapterView.OnItemClickListener dmpItemListener = new SlideIntervalItemListener(this);

	DialogInterface.OnKeyListener dmcKeyListener = new MediaRenderDialogKeyListener(this);

	AdapterView.OnItemClickListener dmcItemListener = new DeviceItemClickListener(this);

	/**
	 * Play state 1 shows the pause icon; states 0, 2 and 3 show play; any other value leaves the
	 * icon unchanged.
	 */
	final void updatePlayButton() {

		// Media type 3 is set only for slideshows (type 3); there the icon follows the
		// slideshow-running flag rather than the play state.
		if (3 == playerManager.getMediaType()) {
			if (playerManager.isSlideshowRunning()) {
				playButton.setImageResource(R.drawable.ic_vpause_selector);
			} else {
				playButton.setImageResource(R.drawable.ic_vplay_selector);
			}
		} else {
			switch (playerManager.getPlayState()) {
			case 0:
				playButton.setImageResource(R.drawable.ic_vplay_selector);
				break;
			case 1:
				playButton.setImageResource(R.drawable.ic_vpause_selector);
				break;
			case 2:
				playButton.setImageResource(R.drawable.ic_vplay_selector);
				break;
			case 3:
				playButton.setImageResource(R.drawable.ic_vplay_selector);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends a command for the current item to the play controller.
	 * 
	 * @param cmd
	 *            command code
	 */
	void sendCommand(int cmd) {
		// Every command carries the current playItem fields plus rUdn and isTab, so playItem must
		// hold the right item before any command is sent.
		Intent rspIntent = new Intent();
		// Only command 4 is marked with isClick.
		if (cmd == 4) {
			rspIntent.putExtra("isClick", true);
		}
		rspIntent.putExtra("cmd", cmd);
		rspIntent.putExtra("name", playItem.name);
		rspIntent.putExtra("path", playItem.path);
		rspIntent.putExtra("objId", playItem.objectId);
		rspIntent.putExtra("rUdn", rUdn);
		rspIntent.putExtra("sUdn", playItem.serverUdn);
		rspIntent.putExtra("isTab", isTab);
		PlayController.getInstance().enqueue(rspIntent);
	}

	/**
	 * A seek carries only the command, the position and the renderer UDN, with no item fields.
	 */
	void sendSeek(int cmd, int seekPosition) {
		Intent rspIntent = new Intent();
		rspIntent.putExtra("cmd", cmd);
		rspIntent.putExtra("SEEK", seekPosition);
		rspIntent.putExtra("rUdn", rUdn);
		PlayController.getInstance().enqueue(rspIntent);
	}

	void handleStateChange(int state, String udn) {
		// Changes are ignored in slideshow mode and when udn does not match AppConfig.currentRendererUdn.
		// Every accepted change, including unlisted states, still sends command 7.
		if (3 != playerManager.getMediaType()
				&& udn.equals(AppConfig.currentRendererUdn)) {
			switch (state) {
			// Stopped state also resets the bar and both labels to "00:00" through
			// updateProgress(0, 0).
			case 0:
				playButton.setImageResource(R.drawable.ic_vplay_selector);
				playerManager.setPlayState(0);
				updateProgress(0, 0);
				break;
			case 1:
				playButton.setImageResource(R.drawable.ic_vpause_selector);
				playerManager.setPlayState(1);
				break;
			case 3:
				playButton.setImageResource(R.drawable.ic_vplay_selector);
				playerManager.setPlayState(3);
				break;
			default:
				break;
			}
			sendCommand(7);
		}
	}

	/**
	 * Copies field by field into the existing playItem rather than replacing the reference; item
	 * must not be null.
	 */
	void copyPlayItem(CurrPlayItem item) {
		playItem.name = item.name;
		playItem.path = item.path;
		playItem.serverUdn = item.serverUdn;
		playItem.objectId = item.objectId;
	}

	private void showIntervalDialog(String title) {
		// A new adapter and dialog are built on every call, unlike the renderer dialog, which is
		// reused.
		dmpAdapter = new SlideIntervalAdapter(this);

		dmpDialog = new ListDialog(this, title, dmpAdapter);
		if (dmpDialog != null) {
			dmpDialog.show();
			dmpDialog.setItemClickListener(dmpItemListener);
			dmpDialog.setOnKeyListener(dmpKeyListener);
		}
	}

	String formatTime(int num) {
		// The argument is in milliseconds and is shown as minutes:seconds; for example, 125000
		// gives "02:05", and 3900000 (65 minutes) gives "65:00".
		num = num / 1000;
		int sec = num % 60;
		int min = num / 60;
		return String.format("%02d:%02d", min, sec);
	}

	final void refreshDeviceList() {
		if (null != dmcAdapter) {
			dmcAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both values are in milliseconds, the same unit formatTime expects.
	 */
	final void updateProgress(int position, int duration) {
		seekBar.setProgress(position);
		seekBar.setMax(duration);
		playedView.setText(formatTime(position));
		durationView.setText(formatTime(duration));
	}

	void showDmcDeviceList(String title) {
		// With a single known renderer there is nothing to switch to, so only a toast is shown.
		if (DlnaManager.getInstance().getRendererCount() == 1) {
			new MessageToast(getApplicationContext(),
					R.string.no_render_switch).show();
		} else {
			// Dialog and adapter are created once and reused, so refreshDeviceList updates the
			// same adapter later; the slideshow pause check runs only on first creation.
			if (null == dmcDialog) {
				if (playerManager.getMediaType() == 3) {
					pauseRenderIfPlaying();
				}
				dmcAdapter = new RenderAdapter(this);
				dmcAdapter.setSelectable(true);
				dmcDialog = new ListDialog(this, title, dmcAdapter);
			}
			if (dmcDialog != null) {
				dmcDialog.show();
				dmcDialog.setItemClickListener(dmcItemListener);
				dmcDialog.setOnKeyListener(dmcKeyListener);
			}
		}
	}

	void adjustVolume(int keyCode) {
		int iVolume;
		int[] args = new int[1];
		// The current volume is returned through a one-element array; a nonzero result aborts with
		// nothing changed.
		if (DLNAInterface.getInstance().dmcGetVolume(AppConfig.currentRendererUdn,
				args) != 0) {
			return;
		}
		iVolume = args[0];
		// Example: volume 98 plus 4 gives 102, clamped to 100; volume 3 minus 4 gives -1, clamped
		// to 0, which then mutes.
		if (keyCode == CMD_VOLUME_UP) {
			iVolume = iVolume + volumeStep;
			if (iVolume > 100) {
				iVolume = 100;
			}
		} else if (keyCode == CMD_VOLUME_DOWN) {
			iVolume = iVolume - volumeStep;
			if (iVolume < 0) {
				iVolume = 0;
			}
		}
		DLNAInterface.getInstance().dmcSetVolume(AppConfig.currentRendererUdn, iVolume);
		// Reaching 0 mutes once and shows the silent icon; any higher value unmutes if this screen
		// had muted.
		if (iVolume == 0) {
			if (!muted) {
				DLNAInterface.getInstance().dmcMute(AppConfig.currentRendererUdn);
				muted = true;
			}
			volumeIcon.setImageResource(R.drawable.ic_lock_silent_mode);
		} else {
			if (muted) {
				DLNAInterface.getInstance().dmcUnMute(AppConfig.currentRendererUdn);
				muted = false;
			}
			volumeIcon.setImageResource(R.drawable.ic_lock_silent_mode_off);
		}
		volumeProgress.setProgress(iVolume);
		// volumeToast and its views come from initVolumeToast, which onResume runs, so this relies
		// on a resume having happened.
		volumeToast.show();
	}

	void setTitle(String fileName) {
		// Skips setText when the title already matches.
		if (null != titleView && !titleView.getText().equals(fileName)) {
			titleView.setText(fileName);
		}
	}

	/**
	 * Rebuilds the progress and play icon from PlayState; only play state 1 shows pause.
	 */
	private void syncPlayState() {
		updateProgress(playerManager.getPosition(), playerManager.getDuration());
		if (playerManager.getPlayState() == 1) {
			playButton.setImageResource(R.drawable.ic_vpause_selector);
		} else {
			playButton.setImageResource(R.drawable.ic_vplay_selector);
		}
		// Command 2 goes out only outside slideshow mode and when the source state is 1.
		if (3 != playerManager.getMediaType()
				&& playerManager.getSourceState() == 1) {
			sendCommand(2);
		}
	}

	/**
	 * Runs on every onResume, so the toast and its three views are rebuilt each time and
	 * adjustVolume uses the latest ones.
	 */
	private void initVolumeToast() {
		View view = getLayoutInflater().inflate(R.layout.volume_toast,
				(ViewGroup) findViewById(R.id.volumetoast));
		volumeProgress = (ProgressBar) view
				.findViewById(R.id.volume_progress);
		volumeIcon = (ImageView) view.findViewById(R.id.volume_icon);
		volumeTitle = (TextView) view
				.findViewById(R.id.render_volume_title);
		volumeTitle.setText(R.string.render_volume_title);
		volumeProgress.setMax(100);
		volumeToast = new Toast(getApplicationContext());
		// The toast sits at the top centre, offset 12 and 40 pixels.
		volumeToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 12, 40);
		volumeToast.setDuration(Toast.LENGTH_SHORT);
		volumeToast.setView(view);
	}

	private void updateControlsByType() {
		switch (type) {
		case 1:
			loopView.setVisibility(View.VISIBLE);
			shuffleView.setVisibility(View.VISIBLE);
			stopButton.setImageResource(R.drawable.ic_vstop_selector);
			findViewById(R.id.control_control_progress).setVisibility(View.VISIBLE);
			// The media type is set to the type itself, which is why checks against media type 3
			// elsewhere mean slideshow.
			playerManager.setMediaType(type);
			break;
		case 2:
			loopView.setVisibility(View.INVISIBLE);
			shuffleView.setVisibility(View.INVISIBLE);
			stopButton.setImageResource(R.drawable.ic_vstop_selector);
			findViewById(R.id.control_control_progress).setVisibility(View.VISIBLE);
			playerManager.setMediaType(type);
			break;
		case 3: // slideshow
			loopView.setVisibility(View.INVISIBLE);
			shuffleView.setVisibility(View.INVISIBLE);
			stopButton.setImageResource(R.drawable.ic_vslide_selector);
			findViewById(R.id.control_control_progress).setVisibility(View.INVISIBLE);
			playerManager.setMediaType(type);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before updateControlsByType and setListeners, which use these fields.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.control_title);
		switchView = (ImageView) findViewById(R.id.control_switch);
		loopView = (ImageView) findViewById(R.id.control_loop);
		playlistView = (ImageView) findViewById(R.id.control_playlist);
		shuffleView = (ImageView) findViewById(R.id.control_shuffle);
		playedView = (TextView) findViewById(R.id.control_played);
		seekBar = (SeekBar) findViewById(R.id.control_seekbar);
		durationView = (TextView) findViewById(R.id.control_duration);
		previousButton = (ImageButton) findViewById(R.id.control_previous);
		playButton = (ImageButton) findViewById(R.id.control_play);
		nextButton = (ImageButton) findViewById(R.id.control_next);
		stopButton = (ImageButton) findViewById(R.id.control_stop);
	}

	/**
	 * Also sets the title from the Intent's name before wiring the click and seek listeners.
	 */
	private void setListeners() {
		setTitle(name);
		switchView.setOnClickListener(new RenderTitleClickListener(this));
		loopView.setOnClickListener(new MediaRepeatClickListener(this));
		playlistView.setOnClickListener(new PlaylistClickListener(this));
		shuffleView.setOnClickListener(new MediaShuffleClickListener(this));
		previousButton.setOnClickListener(new MediaPreviousClickListener(this));
		playButton.setOnClickListener(new MediaPlayPauseClickListener(this));
		nextButton.setOnClickListener(new MediaNextClickListener(this));
		stopButton.setOnClickListener(new MediaStopClickListener(this));
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
	}

	final void showSlideshowDialog() {
		showIntervalDialog(getString(R.string.slideshow_interval));
	}

	private void dismissDialogs() {
		if (null != dmcDialog && dmcDialog.isShowing()) {
			dmcDialog.dismiss();
		}
		if (dmpDialog != null && dmpDialog.isShowing()) {
			dmpDialog.dismiss();
		}
	}

	final void dismissLoading() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
	}

	final void showLoading() {
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this, null,
					getString(R.string.loading), true);
		}
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	/**
	 * playItem is always created, even with no Intent; extras that are missing leave fields null,
	 * type at -1 and position at 0.
	 */
	private void readIntent() {
		Intent intent =getIntent();
		playItem = new CurrPlayItem();
		if (intent != null) {
			if (intent.hasExtra("name")) {
				name = intent.getExtras().getString("name");
				playItem.name = name;
			}

			if (intent.hasExtra("path")) {
				path = intent.getExtras().getString("path");
				playItem.path = path;
			}

			if (intent.hasExtra("sUdn")) {
				sUdn = intent.getExtras().getString("sUdn");
				playItem.serverUdn = sUdn;
			}

			if (intent.hasExtra("rUdn")) {
				rUdn = intent.getExtras().getString("rUdn");
			}

			if (intent.hasExtra("objId")) {
				objId = intent.getExtras().getString("objId");
				playItem.objectId = objId;
			}
			if (intent.hasExtra("type")) {
				type = intent.getIntExtra("type", 0);
			}
			if (intent.hasExtra("position")) {
				position = intent.getIntExtra("position", 0);
			}
			if (intent.hasExtra("isTab")) {
				isTab = intent.getBooleanExtra("isTab", false);
			}
		}
	}

	/**
	 * Only three mode values change the icons: 8193 highlights shuffle, 8195 highlights loop, 8192
	 * highlights neither; other values leave both icons as they were.
	 */
	final void updateModeIcons() {
		switch (playerManager.getPlayMode()) {
		case 8192:
			shuffleView.setImageResource(R.drawable.ic_shuffle_01);
			loopView.setImageResource(R.drawable.ic_loop_01);
			break;
		case 8193:
			shuffleView.setImageResource(R.drawable.ic_shuffle_press_01);
			loopView.setImageResource(R.drawable.ic_loop_01);
			break;
		case 8195:
			shuffleView.setImageResource(R.drawable.ic_shuffle_01);
			loopView.setImageResource(R.drawable.ic_loop_press_01);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends command 1 only if the last pauseRenderIfPlaying call found a slideshow running.
	 */
	final void resumeIfNeeded() {
		if (resumeFlag) {
			sendCommand(1);
		}
	}

	private void pauseRenderIfPlaying() {
		if (playerManager.isSlideshowRunning()) {
			resumeFlag = true;
			sendCommand(3);
		} else {
			resumeFlag = false;
		}
	}

	/**
	 * Maps the same three mode values onto shuffleOn and repeatOn, then refreshes the icons.
	 */
	private void updateRepeatShuffleState() {
		switch (playerManager.getPlayMode()) {
		case 8192:
			shuffleOn = false;
			repeatOn = false;
			break;
		case 8193:
			shuffleOn = true;
			repeatOn = false;
			break;
		case 8195:
			shuffleOn = false;
			repeatOn = true;
			break;
		default:
			break;
		}
		updateModeIcons();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_control);
		// Both registrations are undone at the start of onDestroy.
		DlnaManager.getInstance().addListener(dmcListener);
		playerManager = PlayState.getInstance();
		playerManager.addListener(handler);
		playerManager.setFlag();
		readIntent();
		bindViews();
		updateControlsByType();
		setListeners();
		// The flag is true only when onSaveInstanceState stored it, which tells a recreation apart
		// from a fresh launch.
		boolean bRestore = savedInstanceState != null ? savedInstanceState
				.getBoolean("ConfigChange", false) : false;
		// A fresh launch shows the loading dialog and posts the start message; a restore skips it.
		if (!bRestore) {
			showLoading();
			if (isTab) {
				handler.sendEmptyMessage(MSG_START_TAB);
			} else {
				handler.sendEmptyMessage(MSG_START_PLAY);
			}
		} else {
			if (playerManager.getPlayState() == 1) {
				showLoading();
			}
			// When the renderer's status is 1, message 339 is dispatched through PlayState.
			if (DlnaManager.getInstance().getRendererStatus(rUdn) == 1) {
				playerManager.dispatchMessage(339, 0, 0, null);
			}
			// The saved item replaces the one read from the Intent, and the title follows it.
			copyPlayItem((CurrPlayItem) savedInstanceState
					.getParcelable("CurrPlayItem"));
			setTitle(playItem.name);
		}
		syncPlayState();
		updateRepeatShuffleState();
	}

	@Override
	protected void onDestroy() {
		DlnaManager.getInstance().removeListener(dmcListener);
		playerManager.removeListener(handler);
		dismissLoading();
		dismissDialogs();
		isTab = false;
		// Command 9 is skipped only when a slideshow (type 3) is being torn down for recreation;
		// configChanged is set in onSaveInstanceState and cleared in onResume, so every other
		// destroy sends it.
		if (type != 3 || !configChanged) {
			sendCommand(9);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// In slideshow mode volume keys are not intercepted and fall through to default handling.
		if (type != 3) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				handler.sendEmptyMessage(CMD_VOLUME_UP);
				return bRet;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handler.sendEmptyMessage(CMD_VOLUME_DOWN);
				return bRet;
			}
		}
		// Any key not consumed above also dismisses the loading dialog.
		dismissLoading();
		bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}

	@Override
	public void onResume() {
		initVolumeToast();
		// Cleared here so that only a destroy following onSaveInstanceState without a later resume
		// counts as a configuration change in onDestroy.
		configChanged = false;
		// Command 7 is sent on every resume, as on each accepted state change.
		sendCommand(7);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			outState.putBoolean("ConfigChange", true);
			outState.putParcelable("CurrPlayItem", playItem);
			// Marks the coming destroy so onDestroy can skip command 9 for slideshows.
			configChanged = true;
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
