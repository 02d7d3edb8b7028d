/*
 * Runs when the MusicService player finishes a track. It drops any pending watchdog message, then
 * clears isClick and calls playNext, but only while the source state is 1. Nothing happens when
 * serviceHandler is null.
 */
package com.talletia.fullshare.dmp.ui;

import android.media.MediaPlayer;

class MusicServiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final MusicService service;
    
    MusicServiceCompletionListener(MusicService service) {
        this.service = service;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (null != service.serviceHandler) {
            if (service.serviceHandler.hasMessages(MusicService.msgWatchdog)) {
                service.serviceHandler.removeMessages(MusicService.msgWatchdog);
            }
            if (service.playerManager.getSourceState() == 1) {
                service.isClick = false;
                service.playNext();
            }
        }
    }
}
