/*
 * Maps the what codes posted by TransferNotification to UI work on this handler's thread, choosing
 * download or upload strings from owner.download. -1 toasts that upload is unsupported, 0
 * refreshes the progress notification, and 1 and 2 toast failure, 3 success and 290 cancellation,
 * each of those last cases then releasing the owner.
 */
package com.talletia.fullshare.dmc.logic;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.MessageToast;

class TransferHandler extends Handler
{
    final TransferNotification owner;
    
    TransferHandler(TransferNotification transferNotification)
    {
        owner = transferNotification;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        String str = "";
        // Codes not listed here, including other error codes passed to onError, fall to default
        // and do nothing.
        switch (msg.what)
        {
            // Code -1 shows its toast but does not call release, so the notification and the task
            // remain.
            case -1:
                new MessageToast(AppConfig.currentActivity.getApplicationContext(),
                        R.string.upload_not_support).show();
                break;
            // 1 and 2 come from TransferNotification.onError, which posts the error code itself as
            // the message code.
            case 1:
            case 2:
                str = "";
                if (owner.download)
                {
                    // 下载失败
                    str = AppConfig.currentActivity.getString(R.string.download_failed);
                }
                else
                {
                    // 上传失败
                    str = AppConfig.currentActivity.getString(R.string.upload_failed);
                }
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.fileName
                        + " " + str).show();
                // release cancels the notification and removes the task from TransferTaskManager.
                owner.release();
                break;
            case 0:
                // 0 is posted on every progress callback, so this runs once per callback.
                owner.updateNotification();
                break;
            case 3:
                str = "";
                if (owner.download)
                {
                    // 下载成功
                    str = AppConfig.currentActivity.getString(R.string.download_success);
                }
                else
                {
                    // 上传成功
                    str = AppConfig.currentActivity.getString(R.string.upload_success);
                }
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.fileName
                        + " " + str).show();
                owner.release();
                break;
            // 290 comes from TransferNotification.onCancel.
            case 290:
                str = "";
                if (owner.download)
                {
                    // 下载取消
                    str = AppConfig.currentActivity.getString(R.string.download_canceled);
                }
                else
                {
                    // 上传取消
                    str = AppConfig.currentActivity.getString(R.string.upload_canceled);
                }
                new MessageToast(AppConfig.currentActivity.getApplicationContext(), owner.fileName
                        + " " + str).show();
                owner.release();
                break;
            default:
                break;
        }
    }
}
