/*
 * Turns player messages into updates of MediaControlActivity on the thread that created the
 * handler. The updates cover progress, the play button, the title, the loading indicator and
 * volume, plus commands sent through sendCommand. Codes are matched by value, and unknown ones
 * fall through to the base Handler.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;

class MediaHandler extends Handler {
    MediaHandler(MediaControlActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Ends remote control: command 2 is sent before the activity finishes.
            case 4102:
                activity.sendCommand(2);
                activity.finish();
                break;
            case 4101:
                new MessageToast(activity.getApplicationContext(),
                    R.string.cannot_pause).show();
                break;
            // arg1 and arg2 carry the progress values. obj may be null, and then only the button
            // and progress are updated.
            case 337:
                activity.updatePlayButton();
                activity.updateProgress(msg.arg1, msg.arg2);
                CurrPlayItem item = (CurrPlayItem)msg.obj;
                if (item != null) {
                    activity.setTitle(item.name);
                    activity.copyPlayItem(item);
                }
                break;
            case 338:
                activity.showLoading();
                break;
            case 339:
                activity.dismissLoading();
                break;
            case 340:
                activity.updatePlayButton();
                break;
            case MediaControlActivity.CMD_VOLUME_DOWN:
                activity.adjustVolume(MediaControlActivity.CMD_VOLUME_DOWN);
                break;
            case MediaControlActivity.CMD_VOLUME_UP:
                activity.adjustVolume(MediaControlActivity.CMD_VOLUME_UP);
                break;
            // Services are notified before command 1 is sent, the same order the device switch
            // uses.
            case MediaControlActivity.MSG_START_PLAY:
                activity.playerManager.notifyServices();
                activity.sendCommand(1);
                break;
            case MediaControlActivity.MSG_START_TAB:
                activity.sendCommand(7);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    private final MediaControlActivity activity;
}
