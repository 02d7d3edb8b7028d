/*
 * Turns player messages into MusicActivity screen updates and playback commands. Progress messages
 * carry position and total in arg1 and arg2, while title and item updates carry their payload in
 * obj. The activity-defined ids startMsg and tabMsg trigger sendCommand(1) and sendCommand(7).
 * This is a plain android.os.Handler, so unlike the BaseHandler subclasses it registers no ids.
 */
package com.talletia.fullshare.dmp.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.fullshare.R;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;

class MusicMessageHandler extends Handler {
    final MusicActivity activity;
    
    MusicMessageHandler(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 337:
                activity.updateProgress(msg.arg1, msg.arg2);
                break;
            case 338:
                activity.showLoading();
                break;
            case 339:
                activity.dismissLoading();
                break;
            case 352:
                // A timeout (352) closes the loading dialog as 339 does and also shows the
                // req_timeout toast.
                activity.dismissLoading();
                Toast.makeText(activity, R.string.req_timeout, Toast.LENGTH_SHORT).show();
                break;
            case 4096:
                activity.refreshTitle(msg.obj);
                break;
            case 4097:
                activity.playButton.setImageResource(R.drawable.ic_play_selector);
                break;
            case 4100:
                CurrPlayItem item = (CurrPlayItem) msg.obj;
                // A null payload leaves the shown item unchanged.
                if (item != null) {
                    activity.updateCurrentItem(item);
                }
                break;
            case MusicActivity.startMsg:
                // Services are notified before sendCommand(1).
                activity.playerManager.notifyServices();
                activity.sendCommand(1);
                break;
            case MusicActivity.tabMsg:
                activity.sendCommand(7);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
