/*
 * Fetches one page of a media server container through the native DLNA interface and reports the
 * outcome to a Handler as message codes. runTask calls fetchContainer. fetchContainer calls the
 * native getContainerInfo and then buildResult, which turns the native ContainerInfo into a
 * ContainerInfo2 holding child containers and ItemInfo entries. Cancellation is cooperative:
 * cancel sets a flag that fetchContainer checks before and after each slow step. When the flag is
 * set, fetchContainer clears any partial data and throws InterruptedException, which runTask turns
 * into its failure message.
 */
package com.talletia.fullshare.dmc.logic;

import android.os.Handler;

import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.mediainfo.ContainerInfo2;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.taskqueue.Task;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.model.ContainerInfo;

public class BrowseTask implements Task {
    /**
     * Set by cancel, possibly from another thread, and read only in fetchContainer between its
     * steps.
     */
    private boolean cancelled;
    public Handler handler;
    public String containerId;
    public String parentId;
    public String udn;
    public int startIndex;
    public int requestCount;
    public String filter;

    /**
     * Stores the browse arguments; runTask later passes them unchanged to fetchContainer.
     */
    public BrowseTask(Handler handler, String containerId, String udn, String parentId,
            int startIndex, int requestCount, String filter) {
        this.startIndex = 0;
        this.requestCount = 0;
        this.cancelled = false;
        this.handler = handler;
        this.containerId = containerId;
        this.startIndex = startIndex;
        this.requestCount = requestCount;
        this.udn = udn;
        this.parentId = parentId;
        this.filter = filter;
    }

    public ContainerInfo2 fetchContainer(String containerId, String udn, String parentId,
            int startIndex, int requestCount, String filter) throws InterruptedException {
        // Checked before the native call, so a task cancelled while still queued never reaches
        // getContainerInfo.
        if (this.cancelled)
            throw new InterruptedException();
        // Blocking native call; a null return is treated as an error below.
        ContainerInfo containerInfo = DLNAInterface.getInstance().getContainerInfo(containerId, udn,
                parentId, startIndex, requestCount, filter);
        // A cancel that arrived during the blocking call wins over its result, which is cleared
        // instead of being returned.
        if (this.cancelled) {
            if (containerInfo != null)
                containerInfo.clearData();
            throw new InterruptedException();
        }

        ContainerInfo2 containerInfo2 = null;
        // Null from the native side makes this method return null, which runTask reports as
        // message 263.
        if (null == containerInfo) {
            AppLogger.logError("Get serverlist error.");
            containerInfo2 = null;

        } else {
            containerInfo2 = this.buildResult(containerInfo);
            // Last check, after conversion: both the native source and the built copy are cleared,
            // so a cancelled browse hands nothing back.
            if (this.cancelled) {
                if (containerInfo != null)
                    containerInfo.clearData();
                if (containerInfo2 != null)
                    containerInfo2.clearAll();
                throw new InterruptedException();
            }
        }

        return containerInfo2;
    }

    @Override
    public void runTask() {
        // Reports start, then the result, an empty result or a failure to the handler
        try {
            this.handler.sendEmptyMessage(261);
            ContainerInfo2 containerInfo2 = fetchContainer(this.containerId, this.udn,
                    this.parentId, this.startIndex, this.requestCount, this.filter);
            // Null gives 263; a result with zero containers and zero items gives 264; anything
            // else gives 262. The last two carry the ContainerInfo2 as the message object.
            if (null == containerInfo2) {
                this.handler.sendEmptyMessage(263);
            } else if (containerInfo2.getContainerCount() == 0 && containerInfo2.getItemCount() == 0) {
                this.handler.sendMessage(this.handler.obtainMessage(264, containerInfo2));
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(262, containerInfo2));
            }

        } catch (Exception ex) {
            // Any exception, including the InterruptedException thrown on cancel, ends here with
            // 279 in place of 263, 264 or 262.
            this.handler.sendEmptyMessage(279);
        }
    }

    /**
     * Only sets the flag. A native call already in progress still runs to completion, and the task
     * stops at fetchContainer's next check.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onCancelTask() {
    }

    /**
     * Copies the top-level id, creator UDN, name and total count. It then adds one ContainerInfo2
     * per child container and one ItemInfo per file child, in native order. For example, a native
     * container with 2 folders and 3 files gives 2 addContainer and 3 addItem calls.
     */
    private ContainerInfo2 buildResult(ContainerInfo containerInfo) {
        ContainerInfo2 containerInfo2 = new ContainerInfo2();
        containerInfo2.objectId = containerInfo.objectid;
        containerInfo2.creator = containerInfo.udn;
        containerInfo2.name = containerInfo.name;
        // childCount comes from getTotalNum, not from the number of children copied below.
        containerInfo2.childCount = containerInfo.getTotalNum();
        for (int i = 0; i < containerInfo.getContainerChildenSize(); ++i) {
            ContainerInfo2 child = new ContainerInfo2();
            child.itemClass = containerInfo.getContainerChildenItem(i).itemClass;
            child.name = containerInfo.getContainerChildenItem(i).name;
            child.objectId = containerInfo.getContainerChildenItem(i).objectid;
            child.parentId = containerInfo.getContainerChildenItem(i).parentid;
            child.childCount = containerInfo.getContainerChildenItem(i).getTotalNum();
            child.creator = containerInfo.getContainerChildenItem(i).udn;
            containerInfo2.addContainer(child);
        }

        for (int j = 0; j < containerInfo.getFileChildenSize(); ++j) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.album = containerInfo.getFileChilenItem(j).album;
            itemInfo.albumUri = containerInfo.getFileChilenItem(j).albumUri;
            itemInfo.artist = containerInfo.getFileChilenItem(j).artist;
            itemInfo.date = containerInfo.getFileChilenItem(j).date;
            itemInfo.description = containerInfo.getFileChilenItem(j).description;
            itemInfo.duration = containerInfo.getFileChilenItem(j).duration;
            itemInfo.genre = containerInfo.getFileChilenItem(j).genre;
            itemInfo.itemClass = containerInfo.getFileChilenItem(j).itemClass;
            itemInfo.name = containerInfo.getFileChilenItem(j).name;
            itemInfo.objectId = containerInfo.getFileChilenItem(j).objectid;
            itemInfo.parentId = containerInfo.getFileChilenItem(j).parentid;
            itemInfo.protect = containerInfo.getFileChilenItem(j).protect;
            itemInfo.refId = containerInfo.getFileChilenItem(j).refid;
            itemInfo.track = containerInfo.getFileChilenItem(j).track;
            itemInfo.creator = containerInfo.getFileChilenItem(j).udn;
            itemInfo.protocolInfo = containerInfo.getFileChilenItem(j).getValidContentType();
            itemInfo.fileUrl = containerInfo.getFileChilenItem(j).getValidFileUrl();
            // 1: audio, 2: video, 3: image
            switch (MediaTypeUtil.getMediaType(itemInfo.itemClass)) {
                case 1:
                    itemInfo.thumbnailUrl = containerInfo.getFileChilenItem(j).getAudioThumbnailUrl();
                    break;

                case 2:
                    itemInfo.thumbnailUrl = containerInfo.getFileChilenItem(j).getVideoThumbnailUrl();
                    break;

                case 3:
                    itemInfo.thumbnailUrl = containerInfo.getFileChilenItem(j).getImageThumbnailUrl();
                    break;
            }

            containerInfo2.addItem(itemInfo);
        }

        return containerInfo2;
    }
}
