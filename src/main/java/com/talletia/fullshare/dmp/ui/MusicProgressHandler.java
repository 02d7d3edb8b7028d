/*
 * Polls MusicService's player on the given looper. It copies position and duration into the player
 * manager and re-posts itself while the source state is 1.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MusicProgressHandler extends Handler {
	final MusicService musicService;

	MusicProgressHandler(MusicService musicService, Looper looper) {
		super(looper);
		this.musicService = musicService;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == MusicService.msgWatchdog) {
			if (musicService.mediaPlayer != null && musicService.mediaPlayer.isPlaying()) {
				musicService.duration = musicService.mediaPlayer.getDuration();
				// A duration of 0 becomes 300000 ms, so progress always has a nonzero length.
				if(musicService.duration == 0) {
					musicService.duration = 300*1000;
				}
				// position and duration keep their last values when the player is null or not
				// playing.
				musicService.playedPosition = musicService.mediaPlayer.getCurrentPosition();
			}

			// Any source state other than 1 ends the loop, since no further message is posted.
			if (musicService.playerManager.getSourceState() == 1) {
				musicService.playerManager.setPosition(musicService.playedPosition);
				musicService.playerManager.setDuration(musicService.duration);
				musicService.playerManager.dispatchMessage(337, musicService.playedPosition, musicService.duration, null);
				// The delay is 1000 ms, 200 ms under 10 s, and 50 ms under 3 s. For example, a
				// 5000 ms track polls every 200 ms.
				int delay = 1000;
				if (musicService.duration < 10000) {
					delay = musicService.duration < 3000 ? 50 : 200;
				}
				
				sendEmptyMessageDelayed(MusicService.msgWatchdog, delay);			
			}
		}
	}
}
