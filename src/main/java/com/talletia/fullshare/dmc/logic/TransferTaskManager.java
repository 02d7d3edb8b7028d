/*
 * Keeps one shared list of upload and download notifications and a TaskQueue that runs their work.
 * Callers get the instance, call init to create the queue and list, and then add tasks. Each add
 * method stores the notification in the list under the list's lock and then enqueues the task or
 * connection outside that lock. getTask, removeTask and cancelAll lock the same list while they
 * scan it.
 */
package com.talletia.fullshare.dmc.logic;

import java.util.ArrayList;
import java.util.List;

import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.taskqueue.TaskQueue;

/**
 * Manages the transfer tasks.
 */
public final class TransferTaskManager
{
    /**
     * Singleton instance.
     */
    private static TransferTaskManager instance = null;
    
    /**
     * A raw list guarded by synchronizing on the list itself. Entries are cast to TransferTask
     * when they are read.
     */
    private List tasks;
    
    /**
     * Created by init. Both add methods enqueue their work here.
     */
    private TaskQueue pool;
    
    /**
     * Constructor.
     */
    private TransferTaskManager()
    {
    }
    
    /**
     * 返回TransferTaskManager实例
     * @return TransferTaskManager
     */
    public static TransferTaskManager getInstance()
    {
        // Created on first call. init() must run before either add method, because tasks and pool
        // start null.
        if (instance == null)
        {
            instance = new TransferTaskManager();
        }
        
        return instance;
    }
    
    public TransferTask getTask(int taskId)
    {
        TransferTask task = null;
        
        // Checked before locking. A null or empty list returns null without scanning.
        if (tasks == null || tasks.size() == 0)
        {
            return null;
        }
        
        synchronized (tasks)
        {
            for (int i = 0; i < tasks.size(); i++)
            {
                task = (TransferTask) tasks.get(i);
                // The first entry with a matching id wins, so later duplicates are never returned.
                if (taskId == task.id)
                {
                    return task;
                }
            }
        }
        
        return null;
    }
    
    public void addUploadTask(TransferNotification item)
    {
        if (item == null)
        {
            // A null notification is logged and dropped, and nothing is queued.
            AppLogger.logError("In addUploadTask the item is null.");
            return;
        }
        
        UploadTask task = new UploadTask(item);
        // The ids are copied from the notification onto the task before it is queued.
        task.destUdn = item.destUdn;
        task.srcUdn = item.srcUdn;
        task.objId = item.objectId;
        
        // The notification is linked to its task before queuing, so the task can be reached from
        // it.
        item.uploadTask = task;
        
        synchronized (tasks)
        {
            // The notification itself is stored, so getTask and removeTask match against the
            // notification.
            tasks.add(item);
        }
        
        pool.enqueue(task);
    }
    
    /**
     * add the download task .
     * @param item 
     */
    public void addDownloadTask(DownloadNotification item)
    {
        // State 1 is also rejected, though the log text mentions only null.
        if (item == null || item.state == 1)
        {
            AppLogger.logError("In downloadTask the item is null.");
            return;
        }
        
        // name is dereferenced just below, so it must be non-null.
        String name = item.name;
        
        // A name with no dot gets the extension derived from protocolInfo appended, with no
        // separator added here.
        if (name.indexOf('.') == -1)
        {
            String appendix = MediaTypeUtil.getExtension(item.protocolInfo);
            // Example: "song" with protocolInfo "http-get:*:audio/mpeg:*" becomes "song.mp3" when
            // AppConfig maps audio/mpeg to mp3. An unknown MIME type leaves "song" as it is.
            name += appendix;
        }
        
        // fileName receives the final name, extension included, and the same name is handed to the
        // connection.
        item.fileName = name;
        ConnectionTask connection = new ConnectionTask(item, item.url, name);
        
        long rangeLen = 0;
        
        if (rangeLen != 0l && rangeLen < item.totalSize)
        {
            connection.setRangeStart(0);
            connection.setRangeHeader();
        }
        // State 6 is set before the connection is queued.
        item.setState(6);
        // The connection is stored on the notification before the notification enters the list.
        item.connection = connection;

        synchronized (tasks)
        {
            tasks.add(item);
        }
        
        // The connection is queued only after the list has been updated.
        pool.enqueue(connection);
    }
    
    /**
     * remove the task.
     * @param task task
     */
    public void removeTask(TransferTask task)
    {
        if (tasks == null || tasks.size() == 0)
        {
            return;
        }
        
        synchronized (tasks)
        {
            // contains and remove both run under the lock. A task that is not in the list is
            // ignored, and remove takes only the first equal entry.
            if (tasks.contains(task))
            {
                tasks.remove(task);
            }
        }
    }
    
    /**
     * Initiation.
     */
    public void init()
    {
        // Each call replaces the queue but keeps an existing task list.
        pool = new TaskQueue(1);
        
        if (tasks == null)
        {
            // The list is created only once. Later init calls keep it and its entries.
            tasks = new ArrayList();
        }
    }
    
    /**
     * Cancels and releases all tasks.
     */
    public void cancelAll()
    {
        if (tasks == null || tasks.size() == 0)
        {
            return;
        }
        
        synchronized (tasks)
        {
            int size = tasks.size();
            TransferTask task = null;

            // Walks from the last entry to the first. Tasks are cancelled and released but stay in
            // the list.
            for (int i = size; i > 0; i--)
            {
                // The index is i - 1 because i starts at size. For size 3 the loop visits 2, 1 and
                // 0.
                task = (TransferTask) tasks.get(i - 1);
                
                // Each task is cancelled before it is released.
                task.cancel();
                task.release();
            }
        }
    }
}
