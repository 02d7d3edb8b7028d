/*
 * Describes one media item (kind 2): its metadata strings, an optional thumbnail and the state of
 * loading that thumbnail. loadThumbnail creates an ItemHandler and submits a ConnectionTask to the
 * TaskManager. That handler clears loading and either stores the bitmap and broadcasts a refresh,
 * or retries the load with fileUrl. The loading flag and the null check on thumbnail together stop
 * a second load from starting while one is pending or already done. toString renders the fields
 * that are set as an HTML fragment.
 */
package com.talletia.fullshare.common.mediainfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.dmc.logic.TaskManager;

public class ItemInfo extends ObjectInfo
{
    public String album; 
    public String description; 
    public String albumUri; 
    public String duration; 
    public String track;
    public String date; 
    public String genre; 
    public String artist; 
    public String thumbnailUrl; 
    public String refId; 
    private Handler thumbnailHandler; 
    public Bitmap thumbnail; 
    private ConnectionTask thumbnailTask; 
    public String fileUrl; 
    public String protect; 
    public String protocolInfo;
    public boolean selected = false; 
    public boolean hidden = false;
    /**
     * Package-private so that ItemHandler can reset it when a result arrives; while it is true,
     * loadThumbnail does nothing.
     */
    boolean loading = false;

    /**
     * 默认的ItemInfo构造方法
     */
    public ItemInfo()
    {
        kind = 2;
    }

    /**
     * 格式化duration方法
     * @return formatted duration
     */
    private String formatDuration(int duration)
    {
        // Splits seconds into hours, minutes and seconds. For example, 3725 gives 62 total
        // minutes, so hours 1, min 2 and sec 5, formatted as 01:02:05. Hours are not wrapped at
        // 24.
        int totalMinutes = duration / 60;
        int hours = totalMinutes / 60;
        int sec = duration % 60;
        int min = totalMinutes % 60;

        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    /**
     * 开始缩略图加载
     * @param thumbnailUrl 缩略图URL
     */
    void startThumbnailLoad(String thumbnailUrl)
    {
        // Uses the existing thumbnailHandler, so loadThumbnail must have created it first;
        // ItemHandler also calls this method to retry with fileUrl.
        loading = true;
        thumbnailTask = new ConnectionTask(thumbnailHandler, thumbnailUrl, 50, false);
        TaskManager.getInstance().submit(thumbnailTask);
    }

    /**
     * 加载缩略图
     */
    public void loadThumbnail()
    {
        if ((thumbnail == null) && (!loading) && (thumbnailUrl != null))
        {
            // A new handler for each load ties the results to this item; it binds to the looper of
            // the calling thread.
            thumbnailHandler = new ItemHandler(this);

            startThumbnailLoad(thumbnailUrl);
        }
    }

    /**
     * 取消缩略图加载任务
     */
    public void cancelThumbnailLoad()
    {
        if (thumbnailTask != null)
        {
            // Setting the task to null makes a second call do nothing.
            thumbnailTask.cancel();
            thumbnailTask = null;
        }
    }

    /**
     * 释放缩略图资源
     */
    public void releaseThumbnail()
    {
        // Only clears the field; any exception is swallowed.
        try
        {
            if (thumbnail != null)
            {
                thumbnail = null;
            }

        }
        catch (Exception e)
        {
        }
    }

    /**
     * 转换为String
     * @return 转换后的String
     */
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        if (name != null)
        {
            // Every value is HTML-escaped, and each field ends with <br>.
            result.append("Name: " + TextUtils.htmlEncode(name) + "<br>");
        }
        if (itemClass != null)
        {
            result.append("ItemClass: " + TextUtils.htmlEncode(itemClass) + "<br>");
        }
        if (fileUrl != null)
        {
            result.append("FileUrl: " + TextUtils.htmlEncode(fileUrl) + "<br>");
        }
        if (thumbnailUrl != null)
        {
            result.append("ThumbnailUrl: " + TextUtils.htmlEncode(thumbnailUrl) + "<br>");
        }
        if (refId != null)
        {
            result.append("Refid: " + TextUtils.htmlEncode(refId) + "<br>");
        }
        if (artist != null)
        {
            result.append("Artist: " + TextUtils.htmlEncode(artist) + "<br>");
        }
        if (album != null)
        {
            result.append("Album: " + TextUtils.htmlEncode(album) + "<br>");
        }
        if (albumUri != null)
        {
            result.append("AlbumUri: " + TextUtils.htmlEncode(albumUri) + "<br>");
        }
        if (genre != null)
        {
            result.append("Genre: " + TextUtils.htmlEncode(genre) + "<br>");
        }
        if (date != null)
        {
            result.append("Date: " + TextUtils.htmlEncode(date) + "<br>");
        }
        if (track != null)
        {
            result.append("Track: " + TextUtils.htmlEncode(track) + "<br>");
        }
        if (duration != null)
        {
            try
            {
                // Duration is read as whole seconds; zero, negative or non-numeric text all print
                // as unknown.
                int seconds = Integer.valueOf(duration).intValue();
                if (seconds > 0)
                {
                    result.append("Duration: " + formatDuration(seconds) + "<br>");
                }
                else
                {
                    result.append("Duration:  unknown<br>");
                }
            }
            catch (Exception e)
            {
                result.append("Duration:  unknown<br>");
            }
        }
        if (description != null)
        {
            result.append("Description: " + TextUtils.htmlEncode(description) + "<br>");
        }
        if (protect != null)
        {
            result.append("Protect: " + TextUtils.htmlEncode(protect) + "<br>");
        }

        String ret = result.toString();
        if (ret.length() > 0)
        {
            // Cuts the final <br> (4 characters) so the fragment has no trailing break; an item
            // with no fields set gives an empty string.
            ret = ret.substring(0, ret.length() - 4);
        }

        return ret;
    }
}
