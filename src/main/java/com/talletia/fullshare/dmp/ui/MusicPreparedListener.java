/*
 * Starts music once MediaPlayer is prepared. Unless the source state is 3, it notifies the player
 * manager, cancels the timeout and resumes playback.
 */
package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

/**
 * music prepared listener
 */
class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
	final MusicService musicService;

	MusicPreparedListener(MusicService musicService) {
		this.musicService = musicService;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (musicService.playerManager.getSourceState() == 3) {
			return;
		}
		
		// The order is 4096 then 339, the reverse of MusicErrorListener.
		musicService.playerManager.dispatchMessage(4096, 0, 0, musicService.currentItem);
		musicService.playerManager.dispatchMessage(339, 0, 0, null);
		musicService.cancelTimeout();
		musicService.resumePlayback();
	}
}
