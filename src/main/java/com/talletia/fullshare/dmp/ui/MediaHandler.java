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

    /**
     * Runs on the thread whose looper this handler was created on. Every case falls through to
     * super.handleMessage afterwards.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Command 2 is sent before finish so it goes out while the activity is still alive.
            case 4102:
                activity.sendCommand(2);
                activity.finish();
                break;
            case 4101:
                new MessageToast(activity.getApplicationContext(),
                    R.string.cannot_pause).show();
                break;
            // arg1 and arg2 feed updateProgress, and obj is an optional CurrPlayItem. When obj is
            // null, only the loading indicator and progress are updated.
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
            case 10:
                activity.adjustVolume(10);
                break;
            case 11:
                activity.adjustVolume(11);
                break;
            // The local player is stopped before command 1 is sent.
            case 65793:
                activity.playerManager.notifyServices();
                activity.sendCommand(1);
                break;
            case 65794:
                activity.sendCommand(7);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    private final MediaControlActivity activity;
}
