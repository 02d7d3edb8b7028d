/*
 * Tracks one HTTP download as a TransferTask: it builds a progress notification whose tap opens
 * CancelTransfer, receives ConnectionTask callbacks as a TaskListener, and turns each into a what
 * code posted to a DownloadHandler, which refreshes the notification or toasts and releases the
 * task. State changes go through setState under a lock, while percent and totalSize are written by
 * the callbacks. onCancel, onError and onComplete read connection and fileName, so these must be
 * set before those callbacks fire.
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
import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.common.connection.TaskListener;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.storage.StorageUtil;
import com.talletia.fullshare.dmc.ui.CancelTransfer;

import org.apache.http.HttpStatus;

import java.util.Random;

public class DownloadNotification extends TransferTask implements TaskListener
{
    private NotificationManager notificationManager;
    private Notification notification;
    private final int msgCanceled = 288;
    private final int msgFailed = 289;
    private final int msgUpdate = 10;
    private final int maxPercent = 100;
    private int percent = 0;
    public String name;
    /**
     * The name the file is saved under in the download folder, set when the task is queued.
     */
    public String fileName;
    public String url;
    /**
     * This class writes it through setState: 1 on start and progress, 3 on completion, 4 on error.
     */
    public int state;
    public ConnectionTask connection;
    public long totalSize;
    public String protocolInfo;
    public String errorMessage;
    /**
     * Guards the write to state in setState.
     */
    private Object lock = new Object();
    /**
     * Created during field initialization, before the constructor body, so it binds to the Looper
     * of the thread constructing this object and is ready for the first callback.
     */
    private Handler handler = new DownloadHandler(this);
    
    public DownloadNotification(String name)
    {
        // id must be set before initNotification, which puts it in the cancel intent and uses it
        // as the PendingIntent request code; name likewise feeds the title text.
        id = newNotificationId();
        this.name = name;
        initNotification();
    }
    
    private void sendMessage(int what)
    {
        if (handler != null)
        {
            // Every message gets the same 100 ms delay, so messages reach handleMessage in the
            // order they were posted.
            handler.sendMessageDelayed(handler.obtainMessage(what), 100);
        }
    }
    
    private int newNotificationId()
    {
        // 根据hashCode和随机数生成通知ID
        Random rd = new Random();
        // With hashCode 1000, nextInt(5) = 1, nextInt(100) = 40 and nextInt(1000) = 300: 1000 / 2
        // + 40 - 300 = 240, and 240 >> 2 = 60; the shift keeps the sign, so a negative hash code
        // gives a negative id.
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
        // 构造一个通知，图标
        notification.icon = android.R.drawable.stat_sys_download;
        String tickerText = AppConfig.currentActivity.getApplicationContext().getString(
                R.string.downloading_title);
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        RemoteViews contentView = new RemoteViews(AppConfig.currentActivity
                .getApplicationContext().getPackageName(), R.layout.download_notification);
        contentView.setTextViewText(R.id.down_tv, name
                + " "
                + AppConfig.currentActivity.getApplicationContext().getString(
                        R.string.downloading));
        contentView.setProgressBar(R.id.down_pb, maxPercent, 0, false);
        contentView.setTextViewText(R.id.down_pc, percent + "%");
        Intent intent = new Intent(AppConfig.currentActivity.getApplicationContext(),
                CancelTransfer.class);
        // 加入id，
        intent.putExtra("notificationId", id);
        
        // FLAG_UPDATE_CURRENT with id as request code makes a PendingIntent for the same id carry
        // this intent's extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(AppConfig.currentActivity
                .getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
    }
    
    @Override
    public void onCancel()
    {
        // The partial file and the listener are cleaned up.
        StorageUtil.deleteFile(AppConfig.downloadPath + fileName);
        EventDispatcher.getInstance().removeListener(connection);
        // 290 is the cancel code DownloadHandler acts on, toasting and then releasing the task.
        sendMessage(290);
    }
    
    public void setState(int newState)
    {
        synchronized (lock)
        {
            // file state
            state = newState;
        }
    }
    
    @Override
    public void onError(int errorCode, String message)
    {
        AppLogger.logError("message: " + message);
        // A 404 is stored as the fixed text SC_NOT_FOUND rather than the server message.
        if (errorCode == HttpStatus.SC_NOT_FOUND)
        {
            errorMessage = "SC_NOT_FOUND";
        }
        else
        {
            errorMessage = message;
        }
        StorageUtil.deleteFile(AppConfig.downloadPath + fileName);
        EventDispatcher.getInstance().removeListener(connection);
        
        // percent is reset and state set to 4 before the failure is posted, so both are in place
        // by the time DownloadHandler releases the task.
        percent = 0;
        setState(4);
        sendMessage(msgFailed);
    }
    
    @Override
    public void onProgress(long downProgress, long length)
    {
        int progress = 0;
        // Once downProgress reaches length the bar shows 100; otherwise dividing by length + 1
        // keeps the result below 100, e.g. 50 of 100 bytes gives 5000 / 101 = 49.
        if (downProgress >= length)
        {
            progress = maxPercent;
        }
        else
        {
            progress = (int) (100.0 * downProgress / (length + 1));
        }
        if (totalSize != length)
        {
            totalSize = length;
        }
        // percent only rises; a smaller value from a later callback is ignored.
        if (percent < progress)
        {
            percent = progress;
            setState(1);
            // An update is posted only when the new percent is an exact multiple of 10, e.g. 20 or
            // 100; a jump from 19 to 21 posts nothing. msgUpdate + 1 is code 11, which
            // DownloadHandler treats like 10.
            if (percent % msgUpdate == 0)
            {
                sendMessage(msgUpdate + 1);
            }
        }
    }
    
    @Override
    public void onStart()
    {
        setState(1);
        // Code 10 shows the notification for the first time, at the current percent of 0.
        sendMessage(msgUpdate);
    }
    
    @Override
    public void onComplete()
    {
        setState(3);
        EventDispatcher.getInstance().removeListener(connection);
        // msgUpdate + 2 is 12, the success code in DownloadHandler.
        sendMessage(msgUpdate + 2);
    }
    
    public void updateNotification()
    {
        notification.contentView.setTextViewText(R.id.down_pc, percent + "%");
        notification.contentView.setProgressBar(R.id.down_pb, maxPercent, percent, false);
        // Notifying with the same id replaces the shown notification instead of adding another.
        notificationManager.notify(id, notification);
    }
    
    @Override
    public void release()
    {
        // DownloadHandler calls this after each final toast; it removes the notification shown
        // under id and drops this task from TransferTaskManager.
        notificationManager.cancel(id);
        TransferTaskManager.getInstance().removeTask(this);
    }
    
    @Override
    public void cancel()
    {
        // With a connection, canceling is handed to ConnectionTask.cancel; without one, onCancel
        // runs directly, deleting the partial file and posting 290.
        if (connection != null)
        {
            connection.cancel();
        }
        else
        {
            onCancel();
            
        }
    }
    
}
