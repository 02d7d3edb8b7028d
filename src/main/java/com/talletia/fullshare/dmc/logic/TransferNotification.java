/*
 * Shows a progress notification for one upload or download, chosen by the download flag, and acts
 * as the UploadListener for an UploadTask. Each callback only posts a what code to a
 * TransferHandler, which refreshes the notification or toasts and releases the task. progress only
 * grows and is read by updateNotification on the handler's thread; tapping the notification opens
 * CancelTransfer with this task's id.
 */
package com.talletia.fullshare.dmc.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.ui.CancelTransfer;

import java.util.Random;

public class TransferNotification extends TransferTask implements UploadListener
{
    private NotificationManager notificationManager;
    private Notification notification;
    private int progress;
    /**
     * Fixed at construction; it picks the icons and strings here and in TransferHandler.
     */
    boolean download = false;
    public UploadTask uploadTask;
    public String fileName;
    public String destUdn;
    public String objectId;
    public String srcUdn;
    /**
     * Created during field initialization, so it binds to the Looper of the constructing thread
     * before the constructor body runs.
     */
    private Handler handler = new TransferHandler(this);
    
    public TransferNotification(boolean isDownload, String name)
    {
        download = isDownload;
        // id must be set before initNotification, which uses it as the PendingIntent request code
        // and the notificationId extra; fileName likewise feeds the title.
        id = newNotificationId();
        fileName = name;
        initNotification();
    }
    
    private void sendMessage(int what)
    {
        if (handler != null)
        {
            handler.sendMessageDelayed(handler.obtainMessage(what), 100);
        }
    }
    
    private int newNotificationId()
    {
        // 根据hashCode和随机数生成通知ID
        Random rd = new Random();
        // Same scheme as in DownloadNotification: hashCode divided by 1 to 5, plus 0 to 99, minus
        // 0 to 999, then an arithmetic shift by 2; e.g. 800 / 4 + 10 - 50 = 160 gives 40.
        int i = hashCode() / (rd.nextInt(5) + 1) + rd.nextInt(100) - rd.nextInt(1000);
        i = i >> 2;
        return i;
    }
    
    @SuppressWarnings("deprecation")
    private void initNotification()
    {
        notificationManager = (NotificationManager) AppConfig.currentActivity
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        String tickerText = "";
        String title = "";
        if (download)
        {
            // 构造一个通知，图标
            notification.icon = android.R.drawable.stat_sys_download;
            tickerText = AppConfig.currentActivity.getApplicationContext().getString(
                    R.string.downloading_title);
            title = fileName
                    + " "
                    + AppConfig.currentActivity.getApplicationContext().getString(
                            R.string.downloading);
        }
        else
        {
            // 构造一个通知，图标
            notification.icon = android.R.drawable.stat_sys_upload;
            tickerText = AppConfig.currentActivity.getApplicationContext().getString(
                    R.string.uploading_title);
            title = fileName + " "
                    + AppConfig.currentActivity.getApplicationContext().getString(R.string.uploading);
        }
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        RemoteViews contentView = new RemoteViews(AppConfig.currentActivity
                .getApplicationContext().getPackageName(), R.layout.download_notification);
        contentView.setTextViewText(R.id.down_tv, title);
        contentView.setProgressBar(R.id.down_pb, 100, 0, false);
        contentView.setTextViewText(R.id.down_pc, progress + "%");
        Intent intent = new Intent(AppConfig.currentActivity.getApplicationContext(),
                CancelTransfer.class);
        // 加入id，
        intent.putExtra("notificationId", id);
        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code id take this
        // intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(AppConfig.currentActivity
                .getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
    }
    
    @Override
    public void onCancel()
    {
        sendMessage(290);
    }
    
    @Override
    public void onProgress(int current, int total)
    {
        int progress = 0;
        // Only current strictly above total gives 100; equal values go through the division, e.g.
        // 100 of 100 gives 10000 / 101 = 99.
        if (current > total)
        {
            progress = 100;
        }
        else
        {
            progress = (int) (100.0 * current / (total + 1));
        }
        
        // Keeps the shown progress from moving backwards; the update message is still posted on
        // every call.
        if (this.progress < progress)
        {
            this.progress = progress;
        }
        sendMessage(0);
    }
    
    @Override
    public void onError(int error, String info)
    {
        // The error code is posted as the message code: TransferHandler handles -1, 1 and 2, and
        // ignores any other value.
        sendMessage(error);
    }
    
    @Override
    public void onFinish()
    {
        // 3 is the success code in TransferHandler, which toasts and releases the task.
        sendMessage(3);
    }
    
    public void updateNotification()
    {
        notification.contentView.setTextViewText(R.id.down_pc, progress + "%");
        notification.contentView.setProgressBar(R.id.down_pb, 100, progress, false);
        notificationManager.notify(id, notification);
    }
    
    @Override
    public void release()
    {
        notificationManager.cancel(id);
        TransferTaskManager.getInstance().removeTask(this);
    }
    
    @Override
    public void cancel()
    {
        // With an upload task, canceling goes through UploadTask.cancelConnect, and onCancel is
        // not called from here.
        if (uploadTask != null)
        {
            uploadTask.cancelConnect();
        }
        else
        {
            // With no upload task, onCancel posts 290, which the handler treats as canceled before
            // releasing the task.
            onCancel();
        }
    }
    
}
