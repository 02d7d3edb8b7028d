/*
 * Turns the what codes that DownloadNotification posts into UI work on this handler's thread: 10
 * and 11 refresh the progress notification, while 290 (canceled), 289 (failed) and 12 (succeeded)
 * toast the owner's name with a matching string and then release the owner. Any other code is
 * ignored.
 */
package com.talletia.fullshare.dmc.logic;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

class DownloadHandler extends Handler
{
    final DownloadNotification owner;
    
    DownloadHandler(DownloadNotification dn)
    {
        owner = dn;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        String str = "";
        // Codes 12, 289 and 290 end the transfer, so each calls release after its toast; 10 and 11
        // leave the task running.
        switch (msg.what)
        {
            case 290:
                // 下载取消
                str = AppConfig.currentActivity.getString(R.string.download_canceled);
                // AppConfig.currentActivity must be non-null here, since the string and the
                // toast's application context both come from it.
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.name + " "
                        + str).show();
                owner.release();
                break;
            case 289:
                str = AppConfig.currentActivity.getString(R.string.download_failed);
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.name + " "
                        + str).show();
                owner.release();
                break;
            case 10:
            case 11:
                owner.updateNotification();
                break;
            case 12:
                // 下载成功
                str = AppConfig.currentActivity.getString(R.string.download_success);
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.name + " "
                        + str).show();
                owner.release();
                break;
            default:
                break;
        }
    }
}
