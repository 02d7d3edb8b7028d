/*
 * Logs each MediaPlayer error in MusicService. For errors it does not pass through, it notifies
 * the player manager, cancels the timeout and shows an audio error toast.
 */
package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.ui.MessageToast;

/**
 * music error listener
 */
class MusicErrorListener implements MediaPlayer.OnErrorListener {
	final MusicService musicService;

	MusicErrorListener(MusicService musicService) {
		this.musicService = musicService;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLogger.logError("MediaPlayer error, waht=" + what + " extra=" + extra);						
		// An extra of 0 returns right after the log, with no message or toast.
		if(extra == 0 || (extra == -1004 && !(what == 1 && extra == -1004))) {
			return false;
		} else {
			// Message 339 goes out before 4096, which carries currentItem.
			musicService.playerManager.dispatchMessage(339, 0, 0, null);
			musicService.playerManager.dispatchMessage(4096, 0, 0, musicService.currentItem);					
			musicService.cancelTimeout();
			new MessageToast(musicService.getApplicationContext(), R.string.audio_play_error).show();
		}		
		// Every path returns false, so MediaPlayer treats the error as unhandled and calls a
		// completion listener if one is set.
		return false;
	}
}
