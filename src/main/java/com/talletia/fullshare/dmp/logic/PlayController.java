/*
 * Drives playback on a remote renderer through DLNAInterface, one queued command at a time.
 * Callers pass intents to enqueue(), and run() takes them in order on its own thread;
 * handleCommand() maps the "cmd" extra to play, stop, pause, next, previous, seek, refresh or
 * shutdown. Each step calls a dmc function for deviceUdn, writes the outcome into the shared
 * PlayState singleton and sends messages to its listeners. Position polling and event handling run
 * on a separate HandlerThread through ProgressHandler and PlayEventHandler, which read and write
 * this controller's fields and call stop() and next() directly, so those fields are used from two
 * threads.
 */
package com.talletia.fullshare.dmp.logic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.model.CurrPlayInfo;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class PlayController implements Runnable
{
    /**
     * Created lazily by getInstance(); the constructor starts the worker threads, so the first
     * call has that side effect.
     */
    private static PlayController instance = null;

    /**
     * The PlayState singleton, assigned in init(). It carries media type, play mode and play
     * state, and passes every dispatchMessage to its registered handlers, including this
     * controller's event handler.
     */
    PlayState renderer = null;
    
    /**
     * Posted only to progressHandler, while firstMessage goes to the event handler, so sharing the
     * value 17 does not mix them up.
     */
    static final int tickMessage = 17;
    
    /**
     * Target renderer for every dmc call. While it is null those calls are skipped and the
     * wrappers report failure; commands may replace it from the "rUdn" extra.
     */
    String deviceUdn = null;
    
    /**
     * Milliseconds, filled by ProgressHandler from the renderer's seconds and reset to 0, together
     * with position, after a successful stop().
     */
    int duration = 0;
    int position = 0;
    /**
     * Taken from the "isClick" extra of the next command and cleared before automatic advances.
     * When set, next() ends at the last item instead of wrapping, and mode 8195 steps forward.
     */
    boolean clickPlay = false;
    
    /**
     * Output buffer for dmcGetPlayPos: ProgressHandler reads slot 0 as the position and slot 1 as
     * the duration, both in seconds.
     */
    int []positionInfo = new int[2];
    /**
     * One object is reused for every item and handed to PlayState, so both sides see the same
     * fields as they change.
     */
    CurrPlayItem currPlayItem = new CurrPlayItem();
    
    /**
     * Producer-consumer queue: enqueue() adds and notifies, and run() waits and polls. Both lock
     * on the queue itself.
     */
    private Queue intentQueue = new LinkedList();
    /**
     * Static, so it gates both init() and the worker loop. releaseThread() and interruption clear
     * it, and enqueue() drops intents after that.
     */
    private static boolean running = false;
    
    
    /**
     * Ids 16 to 18 go to the event handler, which shows them as the R.string.last toast, the
     * R.string.first toast and the play-error toast.
     */
    static final int lastMessage = 16;
    static final int firstMessage = 17;
    static final int errorMessage = 18;
    
    private PlayController()
    {
        init();
    }
    
    public static PlayController getInstance()
    {
        if (instance == null)
            instance = new PlayController();
        return instance;
    }
    
    /**
     * dmcSeek takes whole seconds, so the milliseconds are truncated: 65500 becomes 65. Returns
     * true only when a device is set and the call returns 0.
     */
    private boolean seekTo(int milliseconds)
    {
        if (deviceUdn != null 
                && DLNAInterface.getInstance().dmcSeek(deviceUdn, milliseconds/1000)==0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Stores the device and item ids before the call, even if the call fails. Status 0 sets play
     * state 2 and dispatches 340, any other status dispatches 339, and a null device sends nothing
     * and returns false.
     */
    private boolean setAvtUri(String deviceUdn, String serverUdn, String objectId)
    {
        this.deviceUdn = deviceUdn;
        
        currPlayItem.objectId = objectId;
        currPlayItem.serverUdn = serverUdn;
        
        if (deviceUdn != null)
        {
            if (DLNAInterface.getInstance().dmcSetAvtUri(deviceUdn, serverUdn, objectId) != 0)
            {
                renderer.dispatchMessage(339, 0, 0, null);
            }
            else
            {
                renderer.setPlayState(2);
                renderer.dispatchMessage(340, 0, 0, null);
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Fills the given array through dmcGetPlayPos. Returns false when the array or the device is
     * null or the call fails.
     */
    boolean getPlayPosition(int []positionInfo)
    {
        if (positionInfo != null
                && deviceUdn != null
                && DLNAInterface.getInstance().dmcGetPlayPos(deviceUdn, positionInfo) == 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Shares the event handler's looper, so ticks and events run one at a time on the control
     * thread.
     */
    Handler progressHandler = null;
    
    /**
     * Largest positive position since the last reset, or -1 when there is none. ProgressHandler
     * needs it above zero before it treats renderer state 0 as the end of an item.
     */
    int maxPosition = -1;
    
    /**
     * Only positive positions count: after 0, 3000 and 2000 it holds 3000.
     */
    final void updateMaxPosition()
    {
        if (position > 0)
            maxPosition = Math.max(maxPosition, position);
    }
    
    private void resetMaxPosition()
    {
        maxPosition = -1;
    }
    
    private BaseHandler handler = null;
    
    /**
     * The handlers are built before they are registered, so no listener is null. renderer is
     * assigned before the worker thread starts because handleCommand() reads it right away. The
     * running check keeps a second call from starting more threads.
     */
    private void init()
    {
        if (!running)
        {
            HandlerThread handlerThread = new HandlerThread("Control Handler Thread");
            handlerThread.start();
            
            handler = new PlayEventHandler(this, handlerThread.getLooper());
            progressHandler = new ProgressHandler(this, handlerThread.getLooper());
            
            DlnaManager.getInstance().addListener(handler);
            
            renderer = PlayState.getInstance();
            renderer.addListener(handler);
            
            running = true;
            
            new Thread(this).start();
        }
    }

    /**
     * Loads the item and the target device from the intent extras without contacting the renderer;
     * case 1 follows it with resumePlay().
     */
    private void playIntent(Intent intent)
    {
        // Sent before any field changes, so listeners get 338 while the old item is still set.
        renderer.dispatchMessage(338, 0, 0, null);
        
        currPlayItem.name = intent.getStringExtra("name");
        currPlayItem.path = intent.getStringExtra("path");
        currPlayItem.objectId = intent.getStringExtra("objId");
        
        deviceUdn = intent.getStringExtra("rUdn");
        currPlayItem.serverUdn = intent.getStringExtra("sUdn");
        
        // Must follow the objectId update, because it records the current objectId for the active
        // media type.
        updateNewPlayList();
        
        currPlayItem.type = renderer.getMediaType();
        renderer.setCurrPlayItem(currPlayItem);
        
        // Shuffle history is kept only in media type 1 with play mode 8193, the mode in which
        // next() picks a random index.
        if (renderer.getPlayMode() == 8193
                && renderer.getMediaType() == 1)
            renderer.pushPosition(getCurrentIndex());
    }
    
    /**
     * If either PlayState or DlnaManager reports state 1 or 3, the current playback is stopped
     * first; then the URI is set and played. A failure in either step posts errorMessage, which
     * the event handler shows as a toast.
     */
    private void resumePlay()
    {
        int rendererState = DlnaManager.getInstance().getRendererStatus(deviceUdn);
        
        if ((renderer.getPlayState() == 3 
                || renderer.getPlayState() == 1) 
                || rendererState == 1
                || rendererState == 3)
        {
            stop();
        }
        
        if (!setAvtUri(deviceUdn, currPlayItem.serverUdn, currPlayItem.objectId))
        {
            handler.sendEmptyMessage(errorMessage);
            return;
        }
        
        if (!playCurrent())
        {
            handler.sendEmptyMessage(errorMessage);
            return;
        }
    }
    
    /**
     * Called when the worker thread is interrupted, to cancel pending progress ticks.
     */
    private void shutdownTimer()
    {
        removeProgressMessage();
    }
    
    /**
     * Removes queued ticks only; a tick that is already running on the control thread is not
     * affected.
     */
    private void removeProgressMessage()
    {
        if (progressHandler != null && progressHandler.hasMessages(tickMessage))
            progressHandler.removeMessages(tickMessage);
    }
    
    /**
     * The hasMessages check keeps a single pending tick. In media type 3 nothing is polled; one
     * progress message is dispatched now, and the next tick comes from event 345.
     */
    private void scheduleProgress()
    {
        if (progressHandler != null && !progressHandler.hasMessages(tickMessage))
        {
            if (renderer.getMediaType() != 3)
                progressHandler.sendEmptyMessage(tickMessage);
            else
                renderer.dispatchMessage(337, position, duration, currPlayItem);
        }
    }
    
    /**
     * In media type 3, more than one item turns slideshowRunning on and exactly one item turns it
     * off. An empty list leaves it unchanged.
     */
    private boolean playCurrent()
    {
        boolean playResult = false;
        
        int mediaType = renderer.getMediaType();
        if (mediaType == 3)
        {
            if (getCount() > 1)
                renderer.setSlideshowRunning(true);
            else if (getCount() == 1)
                renderer.setSlideshowRunning(false);
        }
        
        // Cleared so ProgressHandler has to see new progress for this item before it may
        // auto-advance.
        resetMaxPosition();
        
        if (deviceUdn != null)
        {
            if (DLNAInterface.getInstance().dmcPlay(deviceUdn) != 0)
            {
                // On failure the slideshow flag is dropped and the play state is set to 2 before
                // 340 is sent.
                AppLogger.logError("dmcPlay error.");
                renderer.dispatchMessage(339, 0, 0, null);
                if (renderer.getMediaType() == 3)
                    renderer.setSlideshowRunning(false);
                renderer.setPlayState(2);
                renderer.dispatchMessage(340, 0, 0, null);
            }
            else
            {
                // In media type 3 without slideshowRunning the state becomes 3, the same state
                // pause() sets. Otherwise it becomes 1.
                if (mediaType == 3 && !renderer.isSlideshowRunning())
                    renderer.setPlayState(3);
                else
                    renderer.setPlayState(1);
                renderer.dispatchMessage(340, 0, 0, null);
                // Starts polling, or in media type 3 sends one progress message.
                scheduleProgress();
                playResult = true;
            }
        }
        
        return playResult;
    }
    
    /**
     * Returns true only when dmcPause returns 0, which sets play state 3 and stops polling.
     * Without a device it only stops polling.
     */
    private boolean pause()
    {
        boolean pauseResult = false;
        
        if (renderer.getMediaType() == 3)
            renderer.setSlideshowRunning(false);
        
        if (deviceUdn == null)
            removeProgressMessage();
        else
        {
            // Reset so progress seen before the pause does not count toward end detection after
            // it.
            resetMaxPosition();
            
            if (DLNAInterface.getInstance().dmcPause(deviceUdn) != 0)
            {
                AppLogger.logError("dmcPause error.");
                
                // In media type 2 a failed pause only dispatches 4101, and polling continues.
                if (renderer.getMediaType() == 2)
                {
                    renderer.dispatchMessage(4101, 0, 0, null);
                }
                else
                {
                    if (renderer.getMediaType() == 3)
                    {
                        renderer.setPlayState(3);
                        renderer.dispatchMessage(340, 0, 0, null);
                        removeProgressMessage();
                    }
                    else
                    {
                        renderer.setPlayState(2);
                        removeProgressMessage();
                    }
                }
            }
            else
            {
                renderer.setPlayState(3);
                renderer.dispatchMessage(340, 0, 0, null);
                removeProgressMessage();
                pauseResult = true;
            }
        }
    
        return pauseResult;
    }
    
    /**
     * Also called from ProgressHandler and PlayEventHandler on the control thread. When
     * DlnaManager does not list the device, dmcStop is skipped and the status stays 0, so the
     * local state still becomes 0 and true is returned.
     */
    final boolean stop()
    {
        boolean stopResult = false;
        
        if (renderer.getMediaType() == 3)
            renderer.setSlideshowRunning(false);
        
        resetMaxPosition();
        
        if (deviceUdn == null)
            removeProgressMessage();
        else
        {
            int stopStatus = 0;
            if (DlnaManager.getInstance().hasRenderer(deviceUdn))
                stopStatus = DLNAInterface.getInstance().dmcStop(deviceUdn);
            
            if (stopStatus != 0)
            {
                AppLogger.logError("dmcStop error.");
                
                renderer.setPlayState(2);
                renderer.dispatchMessage(340, 0, 0, null);
                
                removeProgressMessage();
            }
            else
            {
                renderer.setPlayState(0);
                renderer.dispatchMessage(340, 0, 0, null);
                
                duration = 0;
                position = 0;
                
                removeProgressMessage();
                
                stopResult = true;
            }
        }
        
        return stopResult;
    }
    
    /**
     * Returns null without a device; otherwise returns the dmcGetMediaInfo result, which case 7
     * checks for null.
     */
    private CurrPlayInfo getMediaInfo()
    {
        if (deviceUdn == null)
            return null;
        
        return DLNAInterface.getInstance().dmcGetMediaInfo(deviceUdn);
    }
    
    /**
     * The command id comes from the "cmd" extra. A missing or unknown id does nothing. "rUdn",
     * when present, replaces the target device before stop or a refresh.
     */
    private void handleCommand(Intent intent)
    {
        if (intent == null)
            return;
        
        int commandId = intent.getIntExtra("cmd", -1);
        
        switch(commandId)
        {
            // play the item described by the intent
            case 1:
                playIntent(intent);
                
                resumePlay();
                
                break;
                
            // stop
            case 2:
                // A new device is taken only when "rUdn" is present; without the extra the current
                // one is kept.
                String stopUdn = intent.getStringExtra("rUdn");
                if (stopUdn != null)
                    deviceUdn = stopUdn;
                stop();
                
                break;
                
            // pause
            case 3:
                pause();
                break;
                
            // next item
            case 4:
                // Must be set before next(), which reads it to decide between ending and wrapping.
                clickPlay = intent.getBooleanExtra("isClick", false);
            
                // Stopping first clears slideshowRunning and moves the play state off 3, which
                // next() needs before it sets and plays the new URI.
                if (clickPlay && renderer.getMediaType() == 3)
                {
                    String dUdn = intent.getStringExtra("rUdn");
                    if (dUdn != null)
                        deviceUdn = dUdn;
                    stop();
                }
                    
                next();
                break;
                
            // previous item
            case 5:
                // Stops the current slide before stepping back; stop() also clears
                // slideshowRunning.
                if (renderer.getMediaType() == 3)
                {
                    String dUdn = intent.getStringExtra("rUdn");
                    if (dUdn != null)
                        deviceUdn = dUdn;
                    stop();
                }
                
                previous();
                break;
                
            // seek
            case 6:
                // SEEK is in milliseconds; seekTo() converts it to seconds.
                Bundle bundle = intent.getExtras();
                int iPosition = bundle.getInt("SEEK");
                
                seekTo(iPosition);
                    
                break;
                
            // refresh media info and progress
            case 7:
                String resumeDevUdn = intent.getStringExtra("rUdn");
                if (resumeDevUdn != null)
                    deviceUdn = resumeDevUdn;
                
                // Only the name is refreshed; a null result leaves the item unchanged.
                CurrPlayInfo info = getMediaInfo();
                if (info != null)
                    currPlayItem.name = info.name;
                
                scheduleProgress();
                
                // isTab defaults to false, so 339 is sent only when the caller asks for it.
                if (intent.getBooleanExtra("isTab", false))
                    renderer.dispatchMessage(339, 0, 0, null);
                
                break;
                
            // play
            case 8:
                // In media type 3 the item is reloaded from the intent after stopping and set on
                // the renderer. Otherwise the current URI is played again.
                if (renderer.getMediaType() == 3)
                {
                    String dUdn = intent.getStringExtra("rUdn");
                    if (dUdn != null)
                        deviceUdn = dUdn;
                    stop();
                    playIntent(intent);
                    if (!setAvtUri(deviceUdn, currPlayItem.serverUdn, currPlayItem.objectId))
                        break;
                }
                
                playCurrent();
                break;
                
            // cancel progress polling
            case 9:
                removeProgressMessage();
                break;

            // stop and end the command thread
            case 10:
                stop();
                
                // Only clears running. The loop exits after this command returns, because the flag
                // is checked at the top of each pass.
                releaseThread();
                break;
                    
            default:
                break;
        }
    }
    
    /**
     * Loads the item at iIndex for the current media type. If the list has no item there, the
     * previous name and ids stay, but position and duration are still reset to 0. In shuffle mode
     * the index is pushed as given.
     */
    private void playIndex(int iIndex)
    {
        renderer.dispatchMessage(338, 0, 0, null);
        
        ItemInfo item = DlnaManager.getInstance().getPlayListItem(iIndex, renderer.getMediaType());
        
        if (item!=null)
        {
            currPlayItem.name = item.name;
            currPlayItem.objectId = item.objectId;
            currPlayItem.path = item.fileUrl;
            currPlayItem.serverUdn = item.creator;
        }
        
        currPlayItem.position = 0;
        currPlayItem.duration = 0;
        
        updateNewPlayList();
        
        currPlayItem.type = renderer.getMediaType();
        renderer.setCurrPlayItem(currPlayItem);
        
        if (renderer.getPlayMode() == 8193
                && renderer.getMediaType() == 1)
            renderer.pushPosition(iIndex);
    }
    
    /**
     * Media type 1: play mode 8192 steps forward, 8193 picks a random index (possibly the same
     * one), 8195 steps only on a click, and any other mode replays the same index. Other media
     * types always step forward.
     */
    final void next()
    {
        int count = getCount();
        int index = getCurrentIndex();
        
        if (count != 0)
        {
            if (renderer.getMediaType() == 1)
            {
                
                if (renderer.getPlayMode() == 8192)
                    index++;
                else if (renderer.getPlayMode() == 8193)
                    index=new Random().nextInt(count);
                else if (renderer.getPlayMode() == 8195 && clickPlay)
                    index++;
            }
            else
            {
                index++;
            }
            
            // Example with 5 items at index 4 in mode 8192: index becomes 5. On a click that sends
            // lastMessage and stops; otherwise it wraps to 0.
            if (clickPlay)
            {
                if (index == count)
                {
                    handler.sendEmptyMessage(lastMessage);
                    
                    removeProgressMessage();
                    if (renderer.getMediaType() == 3)
                        renderer.setSlideshowRunning(false);
                    
                    renderer.dispatchMessage(340, 0, 0, null);
                    return;
                }
            }
            else if (index == count && renderer.getPlayMode() == 8192)
            {
                index = 0;
            }
            
            playIndex(index);
            
            // In play state 3, which pause() sets, the new item is selected but not sent to the
            // renderer.
            if (renderer.getPlayState() != 3)
            {
                if (setAvtUri(deviceUdn, currPlayItem.serverUdn, currPlayItem.objectId))
                {
                    playCurrent();
                }
            }
        }
    }
    
    /**
     * Looks up currPlayItem.objectId in the play list of the current media type.
     */
    final int getCurrentIndex()
    {
        return DlnaManager.getInstance().indexOfItem(
                DlnaManager.getInstance().getPlayListItems(renderer.getMediaType()),
                currPlayItem.objectId);
    }
    
    /**
     * Item count of the current media type's group, as reported by DlnaManager.
     */
    private int getCount()
    {
        return DlnaManager.getInstance().getGroupItemCount(renderer.getMediaType());
    }
    
    /**
     * Works like next() in reverse. In shuffle mode the history gives the index: with history 2,
     * 7, 4 (4 on top), popPosition() drops 4 and returns 7, and an empty or out-of-range result
     * picks a random index. Otherwise the first item, or a list with one item, only sends
     * firstMessage.
     */
    private void previous()
    {
        int count = getCount();
        int index = getCurrentIndex();
        
        if (count != 0)
        {
            
            if (renderer.getMediaType() == 1)
            {
                if (renderer.getPlayMode() == 8193)
                {
                    index = renderer.popPosition();
                    if (index < 0 || index >= count)
                        index=new Random().nextInt(count);
                }
                else
                {
                    if (count == 1)
                    {
                        handler.sendEmptyMessage(firstMessage);
                        return;
                    }
                    
                    if (index == 0)
                    {
                        handler.sendEmptyMessage(firstMessage);
                        return;
                    }
                    
                    index--;
                }
            }
            else
            {
                if (count == 1)
                {
                    handler.sendEmptyMessage(firstMessage);
                    return;
                }
                
                if (index == 0)
                {
                    handler.sendEmptyMessage(firstMessage);
                    return;
                }
                
                index--;
            }
            
            playIndex(index);
            
            // The URI is set and played only when the source state is not 3.
            if (renderer.getSourceState() != 3)
            {
                if (setAvtUri(deviceUdn
                        , currPlayItem.serverUdn
                        , currPlayItem.objectId))
                {
                    playCurrent();
                }
                
            }
        }
    }
    
    /**
     * Records the current objectId in NewPlayList's static field for media types 1 to 3.
     */
    private void updateNewPlayList()
    {
        switch (renderer.getMediaType())
        {
        case 1:
            NewPlayList.musicObjId = currPlayItem.objectId;
            break;
        case 2:
            NewPlayList.videoObjId = currPlayItem.objectId;
            break;
        case 3:
            NewPlayList.imageObjId = currPlayItem.objectId;
            break;
        default:
            break;
        }    
        
        // Dispatched in every media type, including ones with no recorded objectId.
        renderer.dispatchMessage(4099, 0, 0, null);
    }
    
    /**
     * Runs on the control thread when errorMessage arrives; media types other than 1 to 3 show
     * nothing. Needs AppConfig.currentActivity for the toast.
     */
    final void showPlayError()
    {
        switch (renderer.getMediaType())
        {
        case 1:
            new MessageToast(AppConfig.currentActivity, R.string.audio_play_error).show();
            break;
        case 2:
            new MessageToast(AppConfig.currentActivity, R.string.video_play_error).show();
            break;
        case 3:
            new MessageToast(AppConfig.currentActivity, R.string.image_play_error).show();
            break;
        default:
            break;
        }        
    }
    
    private void releaseThread()
    {
        running = false;
    }
    
    /**
     * Drops null intents and anything sent before init() or after the loop has ended. notify()
     * wakes run() when it is waiting on an empty queue.
     */
    public void enqueue(Intent intent)
    {
        if (intent == null)
            return;
        
        if (!running)
            return;
        
        synchronized(intentQueue)
        {
            intentQueue.add(intent);
            intentQueue.notify();
        }
    }

    /**
     * Each pass takes at most one intent under the lock and handles it outside the lock, so
     * enqueue() is not blocked while a command talks to the renderer.
     */
    @Override
    public void run()
    {
        while (running)
        {
            Intent cmd = null;
            
            try
            {
                if (intentQueue == null)
                    break;
                
                synchronized(intentQueue)
                {
                    if (intentQueue.isEmpty())
                    {
                        intentQueue.wait();
                    }
                    
                    // Checked again because wait() can return without a new item.
                    if (!intentQueue.isEmpty())
                        cmd = (Intent)intentQueue.poll();
                }
                
                if (cmd != null)
                    handleCommand(cmd);
            }
            catch(InterruptedException e)
            {
                // Interruption ends the loop and cancels pending progress ticks.
                running = false;
                shutdownTimer();
            }
        }
    }
}
