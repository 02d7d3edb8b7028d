/*
 * Runs the music player screen: it reads the song's identifiers from the launching Intent, wires
 * each on-screen control to a listener object, and turns user actions into Intents with a "cmd"
 * code started on MusicService. The PlayState singleton supplies the play mode and source state
 * that drive the play button and mode icons. A handler is registered on PlayState and a listener
 * on DlnaManager in onCreate, and both are removed in onDestroy. The package-private methods let
 * the listener and handler classes in this package update the views. The renderer dialog and
 * loading dialog are each created once and reused.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.LoadingDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.handler.BaseHandler;

public class MusicActivity extends BasicActivity{

	private TextView titleText = null; 
	private ImageView switchView = null;
	private ImageView loopView = null;
	private ImageView playlistView = null;
	private ImageView shuffleView = null;			
	private SeekBar seekBar = null;
	TextView playedText = null;
	private TextView durationText = null;
	
	private ImageButton previousButton = null;
	ImageButton playButton = null;
	private ImageButton nextButton = null;
	private ImageButton stopButton = null;
	
	/**
	 * Only one of these two codes is posted to the handler in onCreate, chosen by the isTab extra.
	 */
	static final int startMsg = 0x00010101;
	static final int tabMsg = 0x00010102;
	
	/**
	 * Playlist position forwarded with every command; it stays 0 unless the launching Intent
	 * carries "position".
	 */
	int position;
	
	/**
	 * These four identify the current song and go out with each sendCommand; if songName is still
	 * null at onResume, the activity finishes.
	 */
	String songName = null;
	String filePath = null;
	String objectId = null;
	String udn = null;
	
	/**
	 * Set in onCreate before updateProgress and updateModeState, both of which dereference it.
	 */
	PlayState playerManager = null;
	
	private LoadingDialog loadingDialog = null;
	
	private boolean isTab = false;
	
	ListDialog renderDialog = null; 
	
	RenderAdapter renderAdapter = null;
	
	/**
	 * Kept in step with the play mode by updateModeState.
	 */
	boolean shuffleOn = false;
	boolean loopOn = false;
	
	/**
	 * Registered with DlnaManager in onCreate and removed in onDestroy, so the singleton stops
	 * calling into a destroyed activity.
	 */
	private BaseHandler renderListener = new MusicActivityHandler(this);

	private Handler handler = new MusicMessageHandler(this);
	
	DialogInterface.OnKeyListener onKeyListener = new RenderDialogKeyListener(this);

	AdapterView.OnItemClickListener itemClickListener = new RenderItemClickListener(this);
	

	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout.
	 */
	private void bindViews() {

		titleText = (TextView) findViewById(R.id.music_title);
	
		switchView = (ImageView) findViewById(R.id.music_switch);
		loopView = (ImageView) findViewById(R.id.music_loop);
		playlistView = (ImageView) findViewById(R.id.music_playlist);
		shuffleView = (ImageView) findViewById(R.id.music_shuffle);	
		
		playedText = (TextView) findViewById(R.id.music_played);
		
		
		seekBar = (SeekBar) findViewById(R.id.music_seekbar);
		
	
		durationText = (TextView) findViewById(R.id.music_duration);
		
	    previousButton = (ImageButton) findViewById(R.id.music_previous);
		playButton = (ImageButton) findViewById(R.id.music_play);
		nextButton = (ImageButton) findViewById(R.id.music_next);
		stopButton = (ImageButton) findViewById(R.id.music_stop);
	}
	
	/**
	 * Sends the current song fields to MusicService. Only cmd 4 adds isClick=true, which the
	 * service reads to treat a "next" request as a user press rather than an automatic advance.
	 */
	void sendCommand(int cmd) {
		Intent it = new Intent();
		if (cmd == 4) {
			it.putExtra("isClick", true);
		}
		it.putExtra("cmd", cmd);
		it.putExtra("path", filePath);
		it.putExtra("objId", objectId);
		it.putExtra("sUdn", udn);
		it.putExtra("position", position);
		it.putExtra("name", songName);
		it.setAction("com.talletia.fullshare.dmp.ui.MusicService");
		// Restricts the action Intent to this app's own package.
		it.setPackage(getPackageName());
		startService(it);
	}

	/**
	 * Carries only the command and the target; the service passes SEEK straight to
	 * MediaPlayer.seekTo, so it is in milliseconds, like the seek bar range set in updateProgress.
	 */
	void sendSeek(int cmd,int progress) {
		Intent it = new Intent();
		it.setAction("com.talletia.fullshare.dmp.ui.MusicService");
		it.setPackage(getPackageName());
		it.putExtra("cmd", cmd);
		it.putExtra("SEEK", progress);
		startService(it);
	}
	
	
	/**
	 * Copies the identifiers but leaves position and the title text unchanged.
	 */
	void updateCurrentItem(CurrPlayItem item) {
		songName = item.name;
		filePath = item.path;
		udn = item.serverUdn;
		objectId = item.objectId;
	}
	
	/**
	 * Any object that is not a CurrPlayItem, including null, shows the fixed fallback text instead
	 * of a name.
	 */
	void refreshTitle(Object obj) {
		if (obj instanceof CurrPlayItem) {
			CurrPlayItem item = (CurrPlayItem) obj;
			titleText.setText(item.name);
		} else {
			titleText.setText("播放器UI刷新失败");
		}

	}
	
	/**
	 * When DlnaManager reports exactly one renderer, only a toast is shown. Any other count,
	 * including zero, opens the dialog. Its listeners are set again on every show.
	 */
	void showRenderDialog(String title) {
		
		if(DlnaManager.getInstance().getRendererCount()==1){
			MessageToast t = new MessageToast(
					getApplicationContext(), R.string.no_render_switch);
			t.show();
		}else{
			if(renderDialog == null){
				renderAdapter = new RenderAdapter(this);
				renderAdapter.setSelectable(true);
				renderDialog = new ListDialog(this, title, renderAdapter);
			}
			
			if(renderDialog != null){
				renderDialog.show();
				renderDialog.setItemClickListener(itemClickListener);
				renderDialog.setOnKeyListener(onKeyListener);
			}
		}
	}

	/**
	 * Milliseconds to mm:ss, with minutes going on past 59. For example, 3725000 ms is 3725 s,
	 * which is 62 min, giving "62:05".
	 */
	final String formatTime(int progress) {

		int seconds = progress / 1000;
		int minutes = seconds / 60;

		return String.format("%02d:%02d", minutes, seconds % 60);
	}


	/**
	 * Each listener receives this activity so it can call back into the package-private methods.
	 */
	private void bindListeners() {

		switchView.setOnClickListener(new RenderClickListener(this));
		loopView.setOnClickListener(new RepeatToggleListener(this));
		playlistView.setOnClickListener(new PlaylistClickListener(this));
		shuffleView.setOnClickListener(new ShuffleToggleListener(this));	


		previousButton.setOnClickListener(new MusicPreviousClickListener(this));
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		nextButton.setOnClickListener(new MusicNextClickListener(this));
		stopButton.setOnClickListener(new MusicStopClickListener(this));

		seekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
	}

	/**
	 * The seek bar's max and progress use the same millisecond units that formatTime converts.
	 * Source state 1 shows the pause icon, and every other state shows the play icon. Called with
	 * 0, 0 in onCreate, which shows "00:00" twice.
	 */
	final void updateProgress(int pos, int dur) {

		seekBar.setMax(dur);
		seekBar.setProgress(pos);

		playedText.setText(formatTime(pos));
		durationText.setText(formatTime(dur));
		

		if (playerManager.getSourceState() == 1) {
			playButton.setImageResource(R.drawable.ic_pause_selector);
		} else {
			playButton.setImageResource(R.drawable.ic_play_selector);
		}
		
	}

	/**
	 * Does nothing until showRenderDialog has created the adapter.
	 */
	final void notifyRenderChanged(){
		if(renderAdapter != null){
			renderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Safe to call before the dialog exists, as onKeyDown and onDestroy do.
	 */
	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The dialog is built once with the loading string and shown again on later calls.
	 */
	final void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, null,
					getString(R.string.loading), true);
		}

		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	/**
	 * Reads each extra only when present, so absent keys keep their earlier values. The title can
	 * be set here because bindViews has already run.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("name")) {
				songName = intent.getExtras().getString("name");
				if (titleText != null) {
					titleText.setText(songName);
				}
			}

			if (intent.hasExtra("path")) {
				filePath = intent.getExtras().getString("path");
			}

			if (intent.hasExtra("sUdn")) {
				udn = intent.getExtras().getString("sUdn");
			}

			if (intent.hasExtra("objId")) {
				objectId = intent.getExtras().getString("objId");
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
	 * Only modes 8192, 8195 and 8193 change the icons. 8195 highlights loop, 8193 highlights
	 * shuffle, and any other value leaves both icons as they are.
	 */
	final void updateModeIcons(){
		switch (playerManager.getPlayMode()) {
			case 8192:
				shuffleView.setImageResource(R.drawable.ic_shuffle);
				loopView.setImageResource(R.drawable.ic_loop);
				break;
			case 8195:
				shuffleView.setImageResource(R.drawable.ic_shuffle);
				loopView.setImageResource(R.drawable.ic_loop_press);
				break;
			case 8193:
				shuffleView.setImageResource(R.drawable.ic_shuffle_press);
				loopView.setImageResource(R.drawable.ic_loop);
				break;
		}
	}

	/**
	 * Maps the same three modes to the two flags, then refreshes the icons. An unlisted mode keeps
	 * the previous flags.
	 */
	private void updateModeState(){
		switch (playerManager.getPlayMode()) {
			case 8192:
				shuffleOn = false;
				loopOn = false;
				break;
			case 8195:
				shuffleOn = false;
				loopOn = true;
				break;
			case 8193:
				shuffleOn = true;
				loopOn = false;
				break;
		}
		
		updateModeIcons();
	}

	/**
	 * The order matters. Views are bound before updateProgress touches them. Extras are read after
	 * bindViews so the title can be set, and before the start message so isTab is known.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play);
		
		DlnaManager.getInstance().addListener(renderListener);

		playerManager = PlayState.getInstance();

		playerManager.addListener(handler);
		
		playerManager.clearFlag();
		bindViews();
		updateProgress(0, 0);
		readIntentExtras();
		bindListeners();

		if(isTab){
			handler.sendEmptyMessage(tabMsg);
		}else{
			handler.sendEmptyMessage(startMsg);
		}
		updateModeState();
	}

	/**
	 * Unregisters from both singletons and closes any open renderer dialog before the activity
	 * goes away.
	 */
	@Override
	protected void onDestroy() {

		isTab = false;
		dismissLoading();
		DlnaManager.getInstance().removeListener(renderListener);
		playerManager.removeListener(handler);
		if(renderDialog != null){
			if(renderDialog.isShowing()){
				renderDialog.dismiss();
			}
		}
		super.onDestroy();

	}


	/**
	 * Every key press sends cmd 11, which makes the service cancel its pending timeout. Normal key
	 * handling then follows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dismissLoading();
		sendCommand(11);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen when no song name ever arrived.
	 */
	@Override
	public void onResume() {
		if (songName == null) {
			this.finish();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
