/*
 * Handles MusicService messages on the given looper. The watchdog stops playback, message 4103
 * records or clears shuffle history, and loss of the current item's server stops the service.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Looper;
import android.os.Message;

import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;

/**
 * music service handler
 */
class MusicServiceHandler extends BaseHandler {
	final MusicService musicService;

	MusicServiceHandler(MusicService musicService, Looper looper) {
		super(looper);
		this.musicService = musicService;
	}

	@Override
	protected void setup() {
		addMessageId(329);
	}

	@Override
	public void handleMessage(Message msg) {
		// super runs before the switch here, while the activity handlers call it last.
		super.handleMessage(msg);
		switch (msg.what) {
		case MusicService.msgWatchdog:			
			// Message 352 is dispatched before playback stops.
			musicService.playerManager.dispatchMessage(352, 0, 0, null);
			musicService.stopPlayback();
			break;
		case 4103:
			// In play mode 8193 the current index is pushed onto history. Any other mode clears
			// the history.
			if(musicService.playerManager.getPlayMode() == 8193) {
				int position = musicService.currentIndex();
				musicService.playerManager.pushPosition(position);
			} else {
				musicService.playerManager.clearHistory();
			}
			break;
		case 329:
			DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
			CurrPlayItem currPlayItem = PlayState.getInstance().getCurrPlayItem();
			// The null checks make a missing current item or obj a no-op.
			if(currPlayItem != null && deviceInfo != null && deviceInfo.udn.equals(currPlayItem.serverUdn)) {
				musicService.stopPlayback();
				// stopSelf follows stopPlayback, so the service ends after the player has stopped.
				musicService.stopSelf();
			}
			break;
		}
	}
}
