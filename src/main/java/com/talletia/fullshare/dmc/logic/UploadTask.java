/*
 * Runs one upload as a queued Task. It asks the destination device to create an object in
 * containerId for the source item, starts importing the resource, then polls transfer progress
 * once a second until the transfer finishes, fails or is canceled. runTask is the entry point:
 * failures come as UploadException and reach the listener through onError. Cancellation comes as
 * InterruptedException and, when canceled is set, stops the transfer and calls onCancel.
 */
package com.talletia.fullshare.dmc.logic;

import com.talletia.fullshare.common.taskqueue.Task;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

public class UploadTask implements Task {

    private UploadListener listener;
    public String srcUdn;
    public String objId;
    public String destUdn;
    public String containerId;
    private String srcUri;
    private String dstUri;
    public int transferId;
    private boolean canceled;
    /**
     * Polled status as upload reads it: 0 running, 3 finished, 1 stopped, 2 error. It starts at 2.
     */
    private int transferStatus;

    public UploadTask(UploadListener uploadListener)
    {
        srcUdn = null;
        objId = null;
        destUdn = null;
        containerId = null;
        srcUri = null;
        dstUri = null;
        transferId = 0;
        canceled = false;
        listener = uploadListener;
        transferStatus = 2;
    }

    private void canceledCallback()
    {
        if(listener != null)
            listener.onCancel();
    }

    private void errorCallback(int errorCode, String s)
    {
        AppLogger.logError(s);
        if(listener != null)
            listener.onError(errorCode, s);
    }

    private void upload()
            throws UploadException, InterruptedException
    {
        if(canceled)
            throw new InterruptedException();
        // srcUdn, objId, destUdn and containerId must be set before runTask. The task itself is
        // passed to the native call.
        if(DLNAInterface.getInstance().dmcCreateObject(destUdn, containerId, srcUdn, objId, this) != 0) {
            throw new UploadException("dmcCreateObject failed.", -1);
        }

        if (canceled)
            throw new InterruptedException();

        // The native call writes the transfer id into taskId[0].
        int[] taskId = new int[1];
        if(DLNAInterface.getInstance().dmcImportResource(destUdn, srcUri, dstUri, taskId) != 0) {
            throw new UploadException("dmcImportResource failed.", -1);
        }

        transferId = taskId[0];
        transferStatus = 0;
        // Each pass reads progress, reports it, then finishes, sleeps 1000 ms while the status is
        // 0, or throws. After onFinish the status is 3, so the next pass breaks out.
        do
        {
            if(transferStatus != 0)
                break;
            if(canceled)
                throw new InterruptedException();
            // progress holds the status, then the two values passed to onProgress.
            int progress[] = new int[3];
            if(DLNAInterface.getInstance().dmcGetTransferProgress(destUdn, transferId, progress) != 0)
            {
                transferStatus = 2;
                throw new UploadException("dmcGetTransferProgress failed", 2);
            }
            transferStatus = progress[0];
            listener.onProgress(progress[1], progress[2]);
            if(transferStatus == 3)
                listener.onFinish();
            else
            if(transferStatus == 2)
                throw new UploadException("upload failed. transfer error.", 2);
            else
            if(transferStatus == 0)
                Thread.sleep(1000L);
            else
            if(transferStatus == 1)
                throw new UploadException("upload failed. transfer stopped.", 1);
            else
                throw new UploadException("upload failed unknow the reason.", 2);
        } while(true);
    }

    /**
     * Only sets a flag that upload checks between steps. While polling, a cancel takes effect at
     * the next check, up to about one second later.
     */
    public void cancelConnect()
    {
        canceled = true;
    }

    @Override
    public void onCancelTask()
    {
    }

    /**
     * An InterruptedException from sleep without a cancel is ignored. If the cancel came before
     * the import started, the stop call is made with transferId 0.
     */
    @Override
    public void runTask()
    {
        try {
            upload();
        } catch (InterruptedException e) {
            if (canceled) {
                DLNAInterface.getInstance().dmcStopTransferResource(destUdn, transferId);
                canceledCallback();
            }
        } catch (UploadException e) {
            errorCallback(e.getErrorCode(), e.getMessage());
        }
    }
}
