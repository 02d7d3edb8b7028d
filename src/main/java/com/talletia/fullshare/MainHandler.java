/*
 * Runs on the UI thread and turns integer codes into UI actions. The codes come from Main's
 * background thread, the dialog listeners and the version task. The resulting actions are dialogs,
 * page switches, the version request and check, and app exit.
 */
package com.talletia.fullshare;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.common.ui.AppManager;
import com.talletia.fullshare.common.ui.MessageToast;

class MainHandler extends Handler
{
    final Main mainActivity;

    MainHandler(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 336 carries the version string in msg.obj. 280 opens the main page the same way as
            // 4.
            case 336:
                mainActivity.checkVersion((String) msg.obj);
                break;

            case 280:
                mainActivity.openMainPage();
                break;

            case 1:
                mainActivity.showNoWifiDialog();
                break;

            case 2:
                // Code 2 comes only from the delayed post in case 6, unless it is sent from
                // elsewhere.
                AppManager.getInstance().cancelNotification();
                AppManager.getInstance().exitApp();
                break;

            case 6:
                new MessageToast(mainActivity, R.string.timeout_restart).show();
                // Exits 3 s after the toast. WifiStateReceiver removes messages 2 and 6 when Wi-Fi
                // connects, which cancels this path.
                sendEmptyMessageDelayed(2, 3000);
                break;

            case 3:
                mainActivity.requestVersionInfo();
                break;

            case 5:
                mainActivity.openHelpPage();
                break;

            case 4:
                mainActivity.openMainPage();
                break;

            case 7:
                mainActivity.showAliveShowDialog();
                break;

            default:
                break;
        }
    }
}
