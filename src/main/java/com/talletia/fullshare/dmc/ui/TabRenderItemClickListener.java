/*
 * Decides what a tap on a renderer row in TabRender does. Tapping the renderer held in
 * AppConfig.currentRendererUdn opens MusicActivity when both udns are null. For any other current
 * renderer it opens MediaControlActivity from that renderer's reported media info. Tapping any
 * other renderer moves the current play item there: TabRender.buildIntent builds the launch
 * intent, and playback state is reset before the target switches. Most paths that cannot go on end
 * with the render_error toast.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.model.CurrPlayInfo;

class TabRenderItemClickListener implements AdapterView.OnItemClickListener {
    final TabRender tabRender;

    TabRenderItemClickListener(TabRender tabRender) {
        this.tabRender = tabRender;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes DlnaManager's renderer list directly.
        RendererInfo renderItem = DlnaManager.getInstance().getRenderer(position);
        // This Intent is filled only in the same-renderer branch. A switch replaces it with the
        // result of buildIntent.
        Intent intent = new Intent();
        PlayState playState = PlayState.getInstance();
        // TextUtils.equals treats two nulls as equal, so a null row udn matches a null
        // currentRendererUdn and takes this branch.
        if (TextUtils.equals(AppConfig.currentRendererUdn, renderItem.udn)) {
            //点击的是当前正在使用的渲染器
            if (renderItem.udn == null) {
                // When both udn and currentRendererUdn are null, MusicActivity opens with the current item,
                // but only if sourceState is 1. Its position is looked up by objId in play list 1.
                if (playState.getSourceState() == 1) {
                    CurrPlayItem currPlayItem = playState.getCurrPlayItem();
                    intent.putExtra("name", currPlayItem.name);
                    intent.putExtra("path", currPlayItem.path);
                    intent.putExtra("objId", currPlayItem.objectId);
                    intent.putExtra("sUdn", currPlayItem.serverUdn);
                    //当前条目在播放列表中的位置
                    intent.putExtra("position", DlnaManager.getInstance().indexOfItem(DlnaManager.getInstance().getPlayListItems(1),
                            currPlayItem.objectId));
                    intent.putExtra("isTab", true);
                    intent.setClass(this.tabRender, MusicActivity.class);
                    this.tabRender.startActivity(intent);
                    return;
                } else {
                    this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                    return;
                }
            } else if (DlnaManager.getInstance().getRendererStatus(renderItem.udn) != 1) {
                this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                return;
            } else {
                // Media info is fetched through DLNAInterface for this renderer. A null result
                // shows the error toast.
                CurrPlayInfo currPlayInfo = DLNAInterface.getInstance().dmcGetMediaInfo(renderItem.udn);
                if (currPlayInfo == null) {
                    this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                    return;
                }

                //根据媒体的itemClass获取媒体类型
                int mediaType = MediaTypeUtil.getMediaType(currPlayInfo.itemClass);
                // An itemClass that MediaTypeUtil maps to -1 ends without a toast or an activity,
                // so the tap does nothing visible.
                if (mediaType != -1) {
                    intent.putExtra("type", mediaType);
                    intent.putExtra("name", currPlayInfo.name);
                    intent.putExtra("rUdn", renderItem.udn);
                    intent.putExtra("isTab", true);
                    intent.setClass(this.tabRender, MediaControlActivity.class);
                    this.tabRender.startActivity(intent);
                    return;
                }
            }
            return;
        } else {
            //切换到其他渲染器播放
            CurrPlayItem currPlayItem = playState.getCurrPlayItem();
            // Without a current play item there is nothing to move to the new renderer.
            if (currPlayItem == null) {
                this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                return;
            } else {
                intent = this.tabRender.buildIntent(currPlayItem, renderItem.udn);
                // A null from buildIntent ends with the error toast, and the target stays
                // unchanged.
                if (intent == null) {
                    this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                    return;
                } else if (AppConfig.currentRendererUdn == null) {
                    if (playState.getSourceState() == 1) {
                        // notifyServices and clearHistory run while currentRendererUdn still holds the old
                        // target. Only then is currentRendererUdn switched and the activity started.
                        playState.notifyServices();
                        playState.clearHistory();
                        AppConfig.currentRendererUdn = renderItem.udn;
                        this.tabRender.startActivity(intent);
                        return;
                    } else {
                        this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                        return;
                    }
                } else if (DlnaManager.getInstance().getRendererStatus(AppConfig.currentRendererUdn) == 1) {
                    playState.notifyServices();
                    playState.clearHistory();
                    AppConfig.currentRendererUdn = renderItem.udn;
                    this.tabRender.startActivity(intent);
                    return;
                } else {
                    this.tabRender.showToast(this.tabRender.getString(R.string.render_error));
                    return;
                }
            }
        }
    }
}
