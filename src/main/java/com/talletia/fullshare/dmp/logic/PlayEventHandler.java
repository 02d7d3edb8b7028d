/*
 * Receives controller and device events on the control thread and turns them into PlayController
 * actions. It is registered with both DlnaManager and PlayState, and setup() adds ids 329, 354 and
 * 345 through BaseHandler. The controller's own ids 16 to 18 become toasts, a matching server or
 * renderer udn stops playback, event 345 schedules the next slide, and a play-mode change seeds or
 * clears the shuffle history.
 */
package com.talletia.fullshare.dmp.logic;

import android.os.Looper;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.handler.BaseHandler;

class PlayEventHandler extends BaseHandler
{
    final PlayController controller;

    PlayEventHandler(PlayController playController, Looper looper)
    {
        super(looper);

        controller = playController;
    }

    @Override
    protected void setup()
    {
        addMessageId(329);
        addMessageId(354);
        addMessageId(345);
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
        case PlayController.lastMessage:
            new MessageToast(AppConfig.currentActivity, R.string.last).show();
            break;

        case PlayController.firstMessage:
            new MessageToast(AppConfig.currentActivity, R.string.first).show();
            break;

        case PlayController.errorMessage:
            controller.showPlayError();
            break;

        case 329:
            // msg.obj is cast to DeviceInfo; playback stops only when its udn equals the current
            // item's server udn.
            if (((DeviceInfo)(msg.obj)).udn.equals(controller.currPlayItem.serverUdn))
            {
                controller.stop();
            }
            break;

        case 345:
            int rendererState = msg.arg1;
            // In media type 3 with arg1 equal to 1, the next slide tick is scheduled after the
            // slide interval, but only if slideshowRunning is set.
            if (controller.renderer.getMediaType() == 3
                    && rendererState == 1)
            {
                controller.renderer.dispatchMessage(339, 0, 0, null);
                if (controller.renderer.isSlideshowRunning())
                {
                    // Cleared so the next() run by the tick treats the step as automatic rather
                    // than as a click.
                    controller.clickPlay = false;
                    controller.progressHandler.sendEmptyMessageDelayed(PlayController.tickMessage,
                            controller.renderer.getSlideInterval());
                }
            }
            break;

        case 354:
            // msg.obj is cast to RendererInfo; its udn is compared with the target device, not
            // with the server.
            RendererInfo thumbLoader = (RendererInfo)msg.obj;

            if (thumbLoader.udn.equals(controller.deviceUdn))
                controller.stop();

            break;

        // play mode changed
        case 4103:
            // Sent by PlayState.setPlayMode(). Entering mode 8193 seeds the history with the
            // current index; any other mode discards it.
            if (controller.renderer.getPlayMode() == 8193)
            {
                controller.renderer.pushPosition(controller.getCurrentIndex());
                break;
            }
            controller.renderer.clearHistory();
            break;

        default:
            break;
        }
    }
}
