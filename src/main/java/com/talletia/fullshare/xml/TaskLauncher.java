/*
 * Holds a URL and a Handler and, on each launch call, submits a new ConnectionTask built from them
 * to the shared TaskManager instance.
 */
package com.talletia.fullshare.xml;

import android.os.Handler;

import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.dmc.logic.TaskManager;

public class TaskLauncher
{
    private Handler handler;
    private String url;
    
    public TaskLauncher(Handler handler,String url)
    {
        this.handler = handler;
        this.url = url;
    }
    
    public void launch()
    {
        ConnectionTask task = new ConnectionTask(url,handler);
        TaskManager.getInstance().submit(task);
    }
    
}
