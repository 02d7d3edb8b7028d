/*
 * Holds playback state shared across the process by PlayController, its handlers and other
 * callers: media type, play mode, the play, source and render states, the slideshow flag and
 * interval, the last duration and position, the current item and a shuffle history stack.
 * dispatchMessage() sends one message to every registered Handler under the listener lock.
 * notifyServices() sends stop commands to a service and to PlayController's queue.
 */
package com.talletia.fullshare.dmp.logic;

import android.content.Intent;
import android.os.Handler;

import com.talletia.fullshare.common.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PlayState
{
    private static PlayState instance = null;

    /**
     * The source, render and play states all start at 2.
     */
    private int sourceState = 2;

    private int renderState = 2;

    private int playState = 2;

    private int mediaType = 1;

    private List listeners;

    /**
     * Milliseconds: the slide delay in media type 3. SlideIntervalAdapter offers 5000,
     * 10000 and 15000.
     */
    private int slideInterval = 5000;

    private boolean slideshowRunning = false;
    
    private boolean enabled = true;
    
    /**
     * Starts at 8192, the mode in which next() steps forward and wraps.
     */
    private int playMode = 8192;
    
    private int duration = 0;
    
    private int position = 0;
    
    private int flag = 0;
    
    private CurrPlayItem currPlayItem = null;
    
    /**
     * Shuffle history, created on the first push and set to null by clearHistory(); the top holds
     * the most recent index.
     */
    private Stack positionHistory;
    
    private PlayState()
    {

    }

    public static PlayState getInstance()
    {
        if (instance == null)
            instance = new PlayState();
        return instance;
    }

    public void setRenderState(int rendererState)
    {
        this.renderState = rendererState;
    }

    /**
     * Each handler gets its own Message from obtainMessage(). If no listener was ever added, the
     * list is created and the message is dropped.
     */
    public void dispatchMessage(int messageId, int arg1, int arg2, Object obj)
    {
        if (listeners != null)
        {
            synchronized (listeners)
            {
                Handler handler = null;
    
                for (int index = 0; index < listeners.size(); index++)
                {
                    handler = (Handler)listeners.get(index);
                    if (handler != null)
                    {
                        handler.sendMessage(handler.obtainMessage(messageId, arg1, arg2, obj));
                    }
                }
            }
        }
        else
        {
            listeners=new ArrayList();
        }
    }

    /**
     * Adding the same handler twice makes it receive each message twice.
     */
    public void addListener(Handler handler)
    {
        if (listeners == null)
            listeners = new ArrayList();
        synchronized (listeners)
        {
            listeners.add(handler);
        }
    }

    public void removeListener(Handler handler)
    {
        if (listeners != null)
            synchronized (listeners)
            {
                listeners.remove(handler);
            }
    }

    public void setSourceState(int sourceState)
    {
        this.sourceState = sourceState;
    }
    
    public int getRenderState()
    {
        return renderState;
    }

    public int getSourceState()
    {
        return sourceState;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public void setPlayState(int state)
    {
        playState = state;
    }

    public int getPlayState()
    {
        return playState;
    }

    public void setSlideInterval(int slideInterval)
    {
        this.slideInterval = slideInterval;
    }

    public int getSlideInterval()
    {
        return slideInterval;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void clearFlag()
    {
        flag = 0;
    }
    
    public void setPosition(int position)
    {
        this.position = position;
    }
    
    public void setFlag()
    {
        flag = 1;
    }
    
    /**
     * Starts the service action with the given "cmd" through the application context; needs
     * AppConfig.currentActivity to be set.
     */
    private void startServiceCommand(int command)
    {
        Intent cmd = new Intent();
        cmd.putExtra("cmd", command);
        cmd.setAction("com.talletia.fullshare.dmp.ui.MusicService");
        cmd.setPackage(AppConfig.currentActivity.getPackageName());
        AppConfig.currentActivity.getApplication().startService(cmd);
    }
    
    /**
     * Carries AppConfig.currentRendererUdn as "rUdn", so the controller's stop command replaces deviceUdn with
     * it.
     */
    private void sendToController(int command)
    {
        Intent cmd = new Intent();
        cmd.putExtra("cmd", command);
        cmd.putExtra("rUdn", AppConfig.currentRendererUdn);
        PlayController.getInstance().enqueue(cmd);
    }
    
    /**
     * The two checks are independent, so either, both or neither stop command is sent: to the
     * service when the source state is 1 or 3, and to the controller when the play state is 1 or
     * 3.
     */
    public void notifyServices()
    {
        if (sourceState == 1
                || sourceState == 3)
            startServiceCommand(2);
        if (playState == 1
                || playState == 3)
            sendToController(2);
    }

    /**
     * Announces the change with 4103 so PlayEventHandler can update the shuffle history.
     */
    public void setPlayMode(int playMode)
    {
        this.playMode = playMode;
        
        dispatchMessage(4103, 0, 0, null);
    }

    public int getDuration()
    {
        return duration;
    }

    public int getPosition()
    {
        return position;
    }

    public CurrPlayItem getCurrPlayItem()
    {
        return currPlayItem;
    }

    public void setCurrPlayItem(CurrPlayItem currPlayItem)
    {
        this.currPlayItem = currPlayItem;
    }

    public int getPlayMode()
    {
        return playMode;
    }

    public void setSlideshowRunning(Boolean value)
    {
        slideshowRunning = value;
    }
    
    public boolean isSlideshowRunning()
    {
        return this.slideshowRunning;
    }
    
    /**
     * Returns -1 when there are fewer than two entries. With 2, 7, 4 (4 on top) it returns 7 and
     * leaves only 2; playIndex() pushes 7 again when it is played in shuffle mode.
     */
    public int popPosition()
    {
        int newPosition = -1;
        
        if (positionHistory == null
                || positionHistory.isEmpty())
        {
            return newPosition;
        }
        
        // drop the current entry and return the one before it
        positionHistory.pop();
        
        if (positionHistory.isEmpty())
        {
            return newPosition;
        }
        
        newPosition = (Integer)positionHistory.pop();
        
        return newPosition;
    }
    
    public void pushPosition(int position)
    {
        if (positionHistory == null)
        {
            positionHistory = new Stack();
        }
        
        positionHistory.push(position);
    }
    
    public void clearHistory()
    {
        if (positionHistory != null)
        {
            positionHistory.clear();
            positionHistory = null;
        }
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isEnabled()
    {
        return this.enabled;
    }
}
