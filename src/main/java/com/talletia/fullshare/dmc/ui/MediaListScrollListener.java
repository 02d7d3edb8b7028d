/*
 * Loads thumbnails for the visible rows once list scrolling stops, so no loading happens during a
 * scroll.
 */
package com.talletia.fullshare.dmc.ui;

import android.widget.AbsListView;

import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.mediainfo.ObjectInfo;

class MediaListScrollListener implements AbsListView.OnScrollListener {

	final MediaList list;
	
	MediaListScrollListener(MediaList ml) {
		list = ml;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://若停止滚动
			{
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				
				for(int i = 0; i < count; ++ i) {
					// Visible child i maps to adapter position first+i; for example, rows 10 to 14
					// when first is 10 and five children are shown. Only entries of kind 2 are
					// cast to ItemInfo.
					ObjectInfo info = (ObjectInfo)list.mediaAdapter.getItem(first + i);
					if(info != null && info.kind == 2) {
						((ItemInfo)info).loadThumbnail();
					}
				}	
			}
				
				break;
			default:
				break;
		}
	}

}
