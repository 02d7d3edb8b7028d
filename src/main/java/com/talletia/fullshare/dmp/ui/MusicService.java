/*
 * Plays tracks from DlnaManager's playlist group 1 through a single MediaPlayer, driven by Intents
 * whose "cmd" extra onStart dispatches. Each state change is written to the PlayState singleton
 * through setSourceState and dispatchMessage, so registered listeners can follow playback. A
 * HandlerThread created in onCreate hosts two handlers. One holds a delayed timeout message,
 * scheduled whenever a track is loaded and cancelled on failure. The other holds a tick message,
 * posted while playing and removed on pause or stop. Preparation is asynchronous, and the
 * prepared, completion and error listener objects each receive this service.
 */
package com.talletia.fullshare.dmp.ui;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.handler.BaseHandler;

import java.io.IOException;
import java.util.Random;

public class MusicService extends Service {
	/**
	 * Created in onCreate and released in onDestroy.
	 */
	MediaPlayer mediaPlayer = null;
	int duration = 0;
	int playedPosition = 0;

	private final int msgStop = 0x00000011;
	
	boolean isClick = false;
	
	PlayState playerManager = null;
	/**
	 * One instance is reused for every track: it is overwritten in place and handed to PlayState
	 * each time.
	 */
	CurrPlayItem currentItem = null;

	/**
	 * The same code is used on both handlers, but each has its own queue, so timeout and tick
	 * messages are added and removed independently.
	 */
	static final int msgWatchdog = 0x00000011;

	/**
	 * Timeout delay, 61 s.
	 */
	private int timeoutMillis = 61000;

	private BaseHandler timeoutHandler = null;

	Handler serviceHandler = null;
	
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	
	/**
	 * Returns -1 and sets source state 2 when setDataSource throws. A null path returns 0 without
	 * setting any source.
	 */
	private int prepareSource(String path) {
		if (path != null) {
			try {
				mediaPlayer.setDataSource(this, Uri.parse(path));
			} catch (IOException e) {
				playerManager.setSourceState(2);
				return -1;
			}catch(IllegalStateException e){
				playerManager.setSourceState(2);
				return -1;
			}
		}
		return 0;
	}

	final void cancelTimeout() {
		if (timeoutHandler != null && timeoutHandler.hasMessages(msgWatchdog)) {
			timeoutHandler.removeMessages(msgWatchdog);
		}
	}

	
	/**
	 * Loads playlist item position from group 1 into currentItem, resets its position and
	 * duration, and publishes it. It does not start playback; callers follow with startPlayback.
	 * In mode 8193 the index is pushed so playPrevious can pop it.
	 */
	private void playItemAt(int position) {
		
		playerManager.dispatchMessage(338, 0, 0, null);
		scheduleTimeout();
		ItemInfo item =  DlnaManager.getInstance().getPlayListItem(position, 1);  
		currentItem.name = item.name;
		currentItem.objectId = item.objectId;
		currentItem.path = item.fileUrl; 
		currentItem.serverUdn = item.creator;
		currentItem.position = 0;
		currentItem.duration = 0;
		currentItem.type = 1;
		
		playerManager.setCurrPlayItem(currentItem);
		NewPlayList.musicObjId = item.objectId;
		
		playerManager.dispatchMessage(4099, 0, 0, null);
		playerManager.dispatchMessage(4100, 0, 0, currentItem);		
		
		if(playerManager.getPlayMode() == 8193){
			playerManager.pushPosition(position);
		}
	}

	/**
	 * Returns false when path, objId or name is missing, so case 1 skips startPlayback. The item
	 * is still published and the timeout is still scheduled either way.
	 */
	private boolean playFromIntent(Intent intent) {
		playerManager.dispatchMessage(338, 0, 0, null);
		scheduleTimeout();
		currentItem.path = intent.getStringExtra("path");
		currentItem.objectId = intent.getStringExtra("objId");
		currentItem.name = intent.getStringExtra("name");
		currentItem.serverUdn = intent.getStringExtra("sUdn");
		currentItem.type = 1;
		
		playerManager.setCurrPlayItem(currentItem);
		
		boolean complete = true;
		if (currentItem.path == null || currentItem.objectId == null
				|| currentItem.name == null) {
			complete = false;
		}
		if(playerManager.getPlayMode() == 8193){
			playerManager.pushPosition(currentIndex());
		}
		return complete;
	}

	/**
	 * Schedules only when none is pending, so loading several tracks quickly keeps the first
	 * deadline.
	 */
	private void scheduleTimeout() {
		if (timeoutHandler != null && !timeoutHandler.hasMessages(msgWatchdog)) {
			timeoutHandler.sendEmptyMessageDelayed(msgWatchdog, timeoutMillis);
		}
	}

	private void cancelServiceTick() {
		if (serviceHandler != null && serviceHandler.hasMessages(msgWatchdog)) {
			serviceHandler.removeMessages(msgWatchdog);
		}
	}

	/**
	 * Keeps at most one tick queued.
	 */
	private void postServiceTick() {
		if (serviceHandler != null && !serviceHandler.hasMessages(msgWatchdog)) {
			serviceHandler.sendEmptyMessage(msgWatchdog);
		}
	}
	
	/**
	 * The player is stopped and reset to idle before a new data source is set. The result is false
	 * when reset threw or the source was rejected. A failing prepareAsync is reported through
	 * state 2 and message 339 instead.
	 */
	private boolean startPlayback() {
		boolean resetOk = true;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.reset();
		} catch (Exception e) {
			cancelTimeout();
			AppLogger.logError("music stop or reset exception.");
			resetOk = false;
		}

		if (prepareSource(currentItem.path) != 0) {
			MessageToast t = new MessageToast(
					getApplicationContext(), R.string.audio_play_error);
			t.show();
			playerManager.dispatchMessage(339, 0, 0, null);
			cancelTimeout();
			return false;
		}else{
			try {
				mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MusicPreparedListener(this));
			} catch (Exception e) {
				playerManager.setSourceState(2);
				MessageToast t = new MessageToast(
						getApplicationContext(), R.string.audio_play_error);
				t.show();
				playerManager.dispatchMessage(339, 0, 0, null);
				cancelTimeout();
			}
			return resetOk;
		}
	}

	/**
	 * If start throws, state 2 is set and no tick is posted.
	 */
	final void resumePlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				AppLogger.logError("music start exception.");
				playerManager.setSourceState(2);
				return;
			}
		}
		playerManager.setSourceState(1);
		playerManager.dispatchMessage(345, 0, 0, null);
		postServiceTick();
	}

	/**
	 * Errors from stop or reset are only logged, and the state still becomes 0.
	 */
	final void stopPlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
			} catch (Exception e) {
				AppLogger.logError("music stop or reset exception.");
			}

		}
		playerManager.setSourceState(0);
		playerManager.dispatchMessage(345, 0, 0, null);
		cancelServiceTick();
	}

	private void pausePlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				AppLogger.logError("music pause exception.");
			}
		}
		playerManager.setSourceState(3);
		playerManager.dispatchMessage(345, 0, 0, null);
		cancelServiceTick();
	}

	/**
	 * Example: 5 items, current index 4, mode 8192. The index becomes 5, which equals the size. An
	 * automatic advance wraps to 0, while a click shows the "last" toast and stops ticking. Mode
	 * 8193 picks a random index in 0..size-1. Mode 8195 without a click keeps the index, replaying
	 * the same track.
	 */
	final void playNext(){
		int size = itemCount();
		int position = currentIndex();
		if (!playerManager.isEnabled()) {
			cancelServiceTick();
			return;
		}

		if (size == 0) {
			return;
		}

		if(playerManager.getPlayMode() == 8192){
			position = position + 1;
		}else if(playerManager.getPlayMode() == 8193){
			Random rd = new Random();
			position = rd.nextInt(size);
		}else if(playerManager.getPlayMode() == 8195 && isClick == true){
			position = position + 1;
		}
		
		if(isClick == true){
			if (position == size) {
				MessageToast t = new MessageToast(
						getApplicationContext(), R.string.last);
				t.show();
				cancelServiceTick();
				return;
			}
		}else{
			if(position == size){
				if(playerManager.getPlayMode() == 8192){
					position = 0;
				}
			}
		}
		playItemAt(position);
		startPlayback();
	}

	/**
	 * Locates currentItem in group 1's list by objectId.
	 */
	final int currentIndex() {
		return DlnaManager.getInstance().indexOfItem(
				DlnaManager.getInstance().getPlayListItems(1), currentItem.objectId);
	}

	private int itemCount() {
		return DlnaManager.getInstance().getGroupItemCount(1);
	}

	/**
	 * Mode 8193 returns to the last pushed index and falls back to a random one when that value is
	 * outside 0..size-1. Other modes step back one, so index 3 goes to 2; index 0, or a one-item
	 * list, shows the "first" toast instead.
	 */
	private void playPrevious() {
		int size = itemCount();
		int position = currentIndex();
		if (size == 0) {
			return;
		}
		if(playerManager.getPlayMode() == 8193){
			position = playerManager.popPosition();
			
			if(position < 0 || position >= size){
				Random rd = new Random();
				position = rd.nextInt(size);
			}
		}else{
			if (size == 1) {
				MessageToast t = new MessageToast(
						getApplicationContext(), R.string.first);
				t.show();
				return;
			}
			if (position == 0) {
				MessageToast t = new MessageToast(
						getApplicationContext(), R.string.first);
				t.show();
				return;
			}
			position = position - 1;
		}
		
		playItemAt(position);

		startPlayback();
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The handlers are created on the new thread's looper before being registered with DlnaManager
	 * and PlayState.
	 */
	@Override
	public void onCreate() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		HandlerThread thread = new HandlerThread("Music Service Thread");
		thread.start();

		timeoutHandler = new MusicServiceHandler(this, thread.getLooper());

		serviceHandler = new MusicProgressHandler(this, thread.getLooper());
		
		DlnaManager.getInstance().addListener(timeoutHandler);

		playerManager = PlayState.getInstance();

		playerManager.addListener(timeoutHandler);
		currentItem = new CurrPlayItem();
		
		completionListener = new MusicServiceCompletionListener(this);
		errorListener = new MusicErrorListener(this);
		
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
	}

	/**
	 * Stops only a playing player, then releases it and marks the source as state 2.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DlnaManager.getInstance().removeListener(timeoutHandler);
		playerManager.removeListener(timeoutHandler);
		if (mediaPlayer.isPlaying()) {
			stopPlayback();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		playerManager.setSourceState(2);
		// Ends the service's thread, with the timeout and ticks still queued on it.
		timeoutHandler.getLooper().quit();
	}
	
	/**
	 * Commands without a "cmd" extra read as -1 and match no case.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		int cmd = intent.getIntExtra("cmd", -1);
		switch (cmd) {
		case 1:
			if(playFromIntent(intent)){
				startPlayback(); 
			}
			break;
		// stopPlayback has reset the player, so seekTo may throw IllegalStateException, which is
		// caught here.
		case 2:
			stopPlayback();
			try {
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}	
			break;
		case 3:
			pausePlayback();
			break;
		case 4:
			// isClick is read fresh on each next request and defaults to false, so only presses
			// sent through sendCommand(4) count as clicks.
			isClick = intent.getBooleanExtra("isClick", false);
			playNext();
			break;
		case 5:
			playPrevious();
			break;
		case 6:
			// Seek target in milliseconds, taken from sendSeek.
			int progress = intent.getExtras().getInt("SEEK");
			mediaPlayer.seekTo(progress);
			break;
		case 7:
			postServiceTick();
			break;
        //只暂停自己的handler
		case 11:
			cancelTimeout();
			break;
		case 8:
			resumePlayback();
		}
	}
}
