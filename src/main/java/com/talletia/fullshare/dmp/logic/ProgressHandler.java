/*
 * Handles the progress tick on the control thread. Outside media type 3 it polls the renderer
 * position and stores it in the controller and PlayState, then sends 337. While either side
 * reports state 1 it posts itself again, with a shorter delay for short media. It also moves to
 * the next item when the renderer reports state 0 after progress. In media type 3 each tick stops
 * the slide and advances, and event 345 posts the following tick.
 */
package com.talletia.fullshare.dmp.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.dmc.logic.DlnaManager;

class ProgressHandler extends Handler
{
    final PlayController controller;

    ProgressHandler(PlayController playController, Looper looper)
    {
        super(looper);

        controller = playController;
    }


    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        int delay = 0;

        if (msg.what == PlayController.tickMessage)
        {
            // Media type 3: each tick moves to the next slide. Nothing is rescheduled here; event
            // 345 schedules the following tick.
            if (controller.renderer.getMediaType() == 3)
            {
                // stop() clears slideshowRunning; playCurrent() inside next() sets it again when
                // more than one item is listed.
                controller.stop();
                controller.next();

                controller.renderer.dispatchMessage(337,
                        controller.position,
                        controller.duration,
                        controller.currPlayItem);
            }
            else
            {
                int rendererState = DlnaManager.getInstance().getRendererStatus(controller.deviceUdn);

                if (controller.getPlayPosition(controller.positionInfo))
                {
                    // Seconds to milliseconds: {42, 180} gives position 42000 and duration 180000.
                    controller.duration = controller.positionInfo[1] * 1000;
                    controller.position = controller.positionInfo[0] * 1000;

                    // State 0 counts as the end of the item only after a positive maxPosition or a
                    // forced update, and the force flag is used up once it has acted. clickPlay is
                    // cleared so next() acts as an automatic advance.
                    if ((AppConfig.forceUpdate || controller.maxPosition > 0)
                            && rendererState == 0)
                    {
                        AppConfig.forceUpdate = false;

                        controller.clickPlay = false;
                        controller.stop();
                        controller.next();
                    }
                }

                // If neither side reports 1, no tick is posted again, and polling stays off until
                // scheduleProgress() runs again.
                if (controller.renderer.getPlayState() == 1
                        || rendererState == 1)
                {
                    if (controller.renderer.getPlayState() == 1
                            && rendererState == 1)
                        controller.renderer.dispatchMessage(339, 0, 0,
                                null);

                    controller.updateMaxPosition();

                    controller.renderer.setDuration(controller.duration);
                    controller.renderer.setPosition(controller.position);

                    controller.renderer.dispatchMessage(337,
                            controller.position,
                            controller.duration,
                            controller.currPlayItem);

                    // poll more often for short media
                    if (controller.duration < 10000)
                    {
                        // A duration of 2500 gives 50 ms, 5000 gives 200 ms, and 10000 or more
                        // gives 1000 ms.
                        if (controller.duration < 3000)
                        {
                            delay = 50;
                        }
                        else
                        {
                            delay = 200;
                        }
                    }
                    else
                    {
                        delay = 1000;
                    }

                    this.sendEmptyMessageDelayed(PlayController.tickMessage, delay != 0 ? delay : 1000);
                }
            }
        }
    }
}
