/*
 * Keeps one lazily created manager that holds three kinds of shared state. The first is a browse
 * stack of containers, chained through parent, with a name history beside it. The second is three
 * play-list groups keyed by media type 1 audio, 2 video and 3 image, which hold copies of browsed
 * items. The third is the server and renderer lists, filled by native callbacks once init has run.
 * Changes reach listeners through sendEvent. For device add and remove, the manager updates its
 * own list only when no listener declares the event id. The groups are built on first use and stay
 * empty if AppConfig.currentActivity is null at that moment.
 */
package com.talletia.fullshare.dmc.logic;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.mediainfo.ContainerInfo2;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.mediainfo.ObjectInfo;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.handler.BaseHandler;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 类描述：DLNA管理对象
 */
public final class DlnaManager
{
	private DlnaManager()
	{
		history = null;
	}

	private static DlnaManager instance;
	/**
	 * Top of the browse stack. Each pushed container's parent is the one shown before it, so
	 * following parent walks back toward the root.
	 */
	private ContainerInfo2 playListTree;
	/**
	 * Null until initPlayLists runs. After that it is never null again, even when it was built
	 * with no groups.
	 */
	private ArrayList playListGroups;
	/**
	 * One name for each push made while a container was already shown. The root container
	 * therefore gets no entry, and popPlayList drops the last one.
	 */
	private Vector history;

	/*
	 * 返回管理对象实例
	 */
	public static DlnaManager getInstance()
	{
		if (instance == null)
		{
			instance = new DlnaManager();
		}

		return instance;
	}

	/*
	 * 初始化播放列表（1:音频, 2:视频, 3:图片）
	 */
	private void initPlayLists()
	{
		if (playListGroups == null)
		{
			playListGroups = new ArrayList();
			// Without a current activity the labels cannot be loaded, so the list stays empty and
			// findGroup returns null from then on.
			if (playListGroups != null && AppConfig.currentActivity != null)
			{
				playListGroups.add(new MediaItemList(AppConfig.currentActivity.getString(R.string.p_audio), 1));
				playListGroups.add(new MediaItemList(AppConfig.currentActivity.getString(R.string.p_video), 2));
				playListGroups.add(new MediaItemList(AppConfig.currentActivity.getString(R.string.p_image), 3));
			}
		}
	}

	/*
	 * 清空播放列表
	 */

	public void clearPlayLists()
	{
		clearHistory();

		if (playListTree != null)
		{
			// Clears every container down the chain and ends with playListTree null. The stack is
			// emptied completely, not just back to the root.
			while (playListTree != null)
			{
				playListTree.clearAll();
				playListTree = playListTree.parent;
			}
		}
	}

	/*
	 * 将播放列表插入视图队列
	 */
	public void pushPlayList(ContainerInfo2 pi)
	{
		if (playListTree != null)
		{
			// The first push records no name. The name falls back to the matching subcontainer of
			// the current top, and to "" when there is none.
			pushHistory(pi.name != null ? pi.name : getNodeName(pi.objectId));
		}

		pi.parent = playListTree;
		playListTree = pi;
	}

	/*
	 * 弹出播放列表
	 */
	public void popPlayList()
	{
		if (playListTree != null)
		{
			ContainerInfo2 pli = playListTree.parent;
			// The popped container is cleared before the previous one becomes current again, and
			// then event 258 goes to listeners.
			playListTree.clearAll();
			playListTree = pli;
			popHistory();
			sendEvent(258, 0, 0, null);
		}
	}

	/*
	 * 获取播放列表类型集合
	 */
	private MediaItemList findGroup(int mediaType)
	{
		if (playListGroups == null)
		{
			initPlayLists();
		}

		MediaItemList group = null;
		// Returns the group whose mediaType matches. If none matches it returns the last group
		// scanned, and it returns null only when no groups exist.
		for (int i = 0; i < playListGroups.size(); i++)
		{
			group = (MediaItemList) playListGroups.get(i);
			if (group.mediaType == mediaType)
			{
				break;
			}
		}

		return group;
	}

	/*
	 * 向playlist组中添加条目的副本
	 * 
	 * @param item 要添加的对象
	 * 
	 * @param mediaType 播放列表的媒体类型
	 * 
	 * @throws InvalidParameterException 当媒体类型索引越界会导致该异常抛出
	 */
	public void addPlayListItem(ItemInfo item, int mediaType)
	{
		if (mediaType != 1 && mediaType != 2 && mediaType != 3)
		{
			AppLogger.logError("notifyAddPlayList() the parameter is invalidate.");
			throw new InvalidParameterException();
		}

		if (playListGroups == null)
		{
			initPlayLists();
		}

		MediaItemList group = findGroup(mediaType);

		// A duplicate is detected by objectId together with creator. The group stores a separate
		// ItemInfo with only these seven fields copied, so toggling selected on the browsed item
		// never changes the stored copy.
		if (!group.containsItem(item.objectId, item.creator))
		{
			ItemInfo info = new ItemInfo();
			info.objectId = item.objectId;
			info.name = item.name;
			info.creator = item.creator;
			info.protocolInfo = item.protocolInfo;
			info.fileUrl = item.fileUrl;
			info.itemClass = item.itemClass;
			info.thumbnail = item.thumbnail;
			group.addItem(info);
		}
	}

    /**
     * Searches every group, newest entries first, by creator and objectId; a null argument or no
     * match returns null.
     */
    public ItemInfo findItem(String creator, String objectID)
    {
        if(creator == null || objectID==null)
        {
            return null;
        }
        ItemInfo item = null;
        for (int i = 0; i < playListGroups.size(); i++)
        {
            MediaItemList group = (MediaItemList) playListGroups.get(i);
            for(int j=group.size()-1;j>=0;j--)
            {
                item = group.getItemAt(j);
                if (creator.equals(item.creator) && objectID.equals(item.objectId) )
                {
                    return item;
                }
            }
        }
        return null;
    }
	
	/*
	 * 从playlist组中删除条目
	 * 
	 * @param item 要删除的对象
	 * 
	 * @param mediaType 播放列表的媒体类型
	 */
	public synchronized void removePlayListItem(ItemInfo item, int mediaType)
	{
		if (mediaType != 1 && mediaType != 2 && mediaType != 3)
		{
			AppLogger.logError("notifyDelPlayList() the parameter is invalidate.");
			return;
		}

		// Groups built here are new and empty, so there is nothing to remove and the method
		// returns.
		if (playListGroups == null)
		{
			initPlayLists();
			return;
		}

		MediaItemList group = findGroup(mediaType);
		if (group != null)
		{
			group.removeItem(item.objectId, item.creator);
		}
	}

	/*
	 * 移除库中选中的所有条目
	 */
	public void clearMarked(int mediaType)
	{
		if (mediaType != 1 && mediaType != 2 && mediaType != 3)
		{
			AppLogger.logError("delAllMarkedPlayList() the parameter is invalidate.");
			return;
		}

		if (playListGroups == null)
		{
			initPlayLists();
			return;
		}

		MediaItemList group = findGroup(mediaType);
		int groupSize = group.size();
		// Walks backward so a removal cannot shift positions not yet visited. Selection comes from
		// NewPlayList.selectedItems, keyed by position in the group, not from item.selected.
		for (int i = groupSize - 1; i >= 0; i--)
		{
			ItemInfo item = group.getItemAt(i);
			if (NewPlayList.selectedItems.containsKey(i))
			{
				// 删除的是当前播放的条目时发送通知
				if (item.objectId.equals(NewPlayList.musicObjId))
				{
					sendEvent(341, 0, 0, null);
					PlayState.getInstance().dispatchMessage(4102, 0, 0, null);
				}
				if (item.objectId.equals(NewPlayList.videoObjId))
				{
					sendEvent(342, 0, 0, null);
					PlayState.getInstance().dispatchMessage(4102, 0, 0, null);
				}
				if (item.objectId.equals(NewPlayList.imageObjId))
				{
					sendEvent(343, 0, 0, null);
					PlayState.getInstance().dispatchMessage(4102, 0, 0, null);
				}
				removePlayListItem(item, mediaType);
			}
		}
	}

	/*
	 * 清空主要媒体类型的组，并加入选中的条目
	 */
	public synchronized void playDominant()
	{
		if (playListTree == null)
		{
			return;
		}

		// Empties the dominant type's group and refills it with copies of the selected browse
		// items, in browse order, whatever their own type. For example, with 5 audio and 2 video
		// among the first items, every selected item lands in the audio group. When the result is
		// -1 nothing changes, but event 258 is still sent.
		int dominant = getDominantType();
		switch (dominant)
		{
		case 1:
			findGroup(dominant).clear();
			for (int i = 0, len = getItemCount(); i < len; i++)
			{
				ItemInfo item = getPlayItem(i);
				if (item != null && item.selected)
				{
					toggleItem(dominant, getPlayItem(i));
				}
			}
			break;
		case 2:
			findGroup(dominant).clear();
			for (int i = 0, len = getItemCount(); i < len; i++)
			{
				ItemInfo item = getPlayItem(i);
				if (item != null && item.selected)
				{
					toggleItem(dominant, getPlayItem(i));
				}
			}
			break;
		case 3:
			findGroup(dominant).clear();
			for (int i = 0, len = getItemCount(); i < len; i++)
			{
				ItemInfo item = getPlayItem(i);
				if (item != null && item.selected)
				{
					toggleItem(dominant, getPlayItem(i));
				}
			}
			break;
		}

		sendEvent(258, 0, 0, null);
	}

	/*
	 * 发送信息
	 * 
	 * @param what 信息ID
	 * 
	 * @param arg1 若有多参数，则为参数1
	 * 
	 * @param arg2 若有多参数，则为参数2
	 * 
	 * @param obj 若有多参数，则为参数3，否则传递集合
	 * 
	 * @return 有监听器处理该信息时返回true
	 */
	public boolean sendEvent(int what, int arg1, int arg2, Object obj)
	{
		boolean	result = false;
		if (listeners != null)
		{
			synchronized (listeners)
			{
				if (listeners.size() != 0)
				{
					// Walks from the newest listener to the oldest and posts to every handler that
					// declares the id, not only the first. Returns true if at least one handler
					// received the message.
					for (int i = listeners.size() - 1; i >= 0; i--)
					{
						// BaseHandler 基于handler实现
						BaseHandler handler = (BaseHandler) listeners.get(i);

						if (handler != null && handler.containsMessageId(what))
						{
							handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	/*
	 * 切换playList列表条目
	 * 
	 * @param mediaType 播放列表的媒体类型
	 * 
	 * @param item 对象条目
	 */
	public synchronized void toggleItem(int mediaType, ItemInfo item)
	{
		// For types 1–3 this only adds a copy, and never removes one, so calling it twice does not
		// undo the first call. Any other type flips the item's own selected flag instead.
		switch (mediaType)
		{
		default:
			item.selected = !item.selected;
			break;

		case 1:
		case 2:
		case 3:
			addPlayListItem(item, mediaType);
			break;
		}
	}

	/*
	 * 获取对象列表中的条目数
	 * 
	 * @param mediaType 对象所属列表的媒体类型
	 * 
	 * @return 列表中条目个数
	 */
	public int getGroupItemCount(int mediaType)
	{
		if (mediaType != 1 && mediaType != 2 && mediaType != 3)
		{
			AppLogger.logError("getPlayListItemInfoCount() the parameter is invalidate.");
			throw new InvalidParameterException();
		}

		// On the first call this only builds the groups and reports 0.
		if (playListGroups == null)
		{
			initPlayLists();
		}
		else
		{
			MediaItemList group = findGroup(mediaType);

			return group != null ? group.size() : 0;
		}

		return 0;
	}

	/*
	 * 获取对象列表中的条目信息
	 * 
	 * @param mediaType 媒体类型
	 * 
	 * @param index 列表中的索引
	 * 
	 * @return 列表中的对象条目信息
	 */
	public ItemInfo getPlayListItem(int index, int mediaType)
	{
		if (mediaType != 1 && mediaType != 2 && mediaType != 3)
		{
			AppLogger.logError("getPlayListItemInfoCount() the parameter is invalidate.");
			throw new InvalidParameterException();
		}

		if (playListGroups == null)
		{
			// As with the count, the first call builds the groups and returns null instead of an
			// item.
			initPlayLists();
			return null;
		}
		else
		{
			MediaItemList group = findGroup(mediaType);
			return group.getItemAt(index);
		}
	}

	/*
	 * 获取列表中所有的条目
	 * 
	 * @param mediaType 媒体类型
	 * 
	 * @return 列表的全部对象
	 */
	public ArrayList getPlayListItems(int mediaType)
	{
		if ((mediaType != 1) && (mediaType != 2) && (mediaType != 3))
		{
			AppLogger.logError("getPlayListInfo() the parameter is invalidate.");
			throw new InvalidParameterException();
		}

		if (playListGroups == null)
		{
			initPlayLists();
		}

		MediaItemList group = findGroup(mediaType);
		return group.getItems();
	}

	/*
	 * 获取当前播放列表中的子容器
	 * 
	 * @param index 子容器索引
	 */
	public ContainerInfo2 getSubList(int index)
	{
		return playListTree == null ? null : playListTree.getSubContainer(index);
	}

	/*
	 * 获取显示项，先为子容器，后为对象条目
	 * 
	 * @param index 显示项索引
	 */
	public ObjectInfo getItemAt(int index)
	{
		int subCount = getSubListCount();
		int itemCount = getItemCount();
		// Subcontainers come first in display order, then items. With 2 subcontainers and 3 items,
		// index 0–1 map to getSubList(0–1), index 2–4 map to getPlayItem(0–2), and any other
		// index, or no tree, gives null.
		return playListTree != null && index >= 0 && index <= subCount + itemCount - 1 ? index >= subCount ? getPlayItem(index
				- subCount)
				: getSubList(index)
				: null;
	}	

	/*
	 * 获取播放列表对象条目
	 */
	public ItemInfo getPlayItem(int index)
	{
		return playListTree == null ? null : playListTree.getItem(index);
	}

	/*
	 * 根据对象ID获取子容器名称
	 * 
	 * @param objectId 对象ID
	 */
	public String getNodeName(String objectId)
	{
		if (objectId == null)
		{
			return "";
		}

		String result = null;
		// Looks only at direct subcontainers of the current top and needs a non-null playListTree.
		// pushPlayList calls it only when a tree exists.
		for (int i = 0, len = playListTree.getContainerCount(); i < len; i++)
		{
			ContainerInfo2 pi = playListTree.getSubContainer(i);
			if (pi != null && objectId.equals(pi.objectId))
			{
				result = pi.name;
				break;
			}
		}

		return result == null ? "" : result;
	}

	/*
	 * 将全部条目设为选择状态
	 */
	public void setAllMarked(boolean selected)
	{
		if (playListTree != null)
		{
			// Changes only the browse items. Copies already stored in the play-list groups keep
			// their own flags.
			for (int i = 0, len = getItemCount(); i < len; i++)
			{
				ItemInfo item = getPlayItem(i);
				if (item != null)
				{
					item.selected = selected;
				}
			}

			sendEvent(258, 0, 0, null);
		}
	}

	/*
	 * 将选中的条目加入对应媒体类型的播放列表
	 */
	public void playMarked()
	{
		if (playListTree != null)
		{
			for (int i = 0, len = getItemCount(); i < len; i++)
			{
				ItemInfo item = getPlayItem(i);
				if (item == null || !item.selected)
				{
					continue;
				}

				// Unlike playDominant, each selected item goes to the group chosen by its own item
				// class. Classes outside 1–3 are skipped, and an item already in its group by
				// objectId and creator is not added twice.
				int mediaType = MediaTypeUtil.getMediaType(item.itemClass);
				if (mediaType == 1 || mediaType == 2 || mediaType == 3)
				{
					toggleItem(mediaType, item);
				}
			}

			sendEvent(258, 0, 0, null);
		}
	}

	/*
	 * 统计播放列表前30个条目的媒体类型
	 * 
	 * return：数量最多的媒体类型(1:音频, 2:视频, 3:图片)；
	 *         数量并列或播放列表为空时返回-1
	 */
	public int getDominantType()
	{
		if (!hasPlayList())
		{
			return -1;
		}

		// Only the first 30 browse items are sampled. The byte cast cannot overflow, because count
		// is lowered only to an item count below 30.
		byte count = 30;
		int imageNum = 0;
		int audioNum = 0;
		int videoNum = 0;
		int pmax = 0;

		if (count > getItemCount())
		{
			count = (byte) getItemCount();
		}

		for (int i = 0; i < count; i++)
		{
			switch (MediaTypeUtil.getMediaType(getPlayItem(i).itemClass))
			{
			case 1:
				audioNum++;
				break;

			case 3:
				imageNum++;
				break;

			case 2:
				videoNum++;
				break;
			}
		}

		// Example: 4 audio, 4 video and 1 image give pmax 4, two types reach it, so the result is
		// -1. 5 audio and 4 video give 1. Items that map to none of the three types are not
		// counted, and if none is counted all three tie at 0, giving -1.
		pmax = audioNum > videoNum ? audioNum : videoNum;
		pmax = pmax > imageNum ? pmax : imageNum;

		int result = -1;
		int length = 0;
		if (pmax == audioNum)
		{
			length++;
			result = 1;
		}

		if (pmax == videoNum)
		{
			length++;
			result = 2;
		}

		if (pmax == imageNum)
		{
			length++;
			result = 3;
		}

		if (length > 1)
		{
			result = -1;
		}

		return result;
	}

	/*
	 * 获取服务器列表对象
	 */
	public DeviceInfo getServer(int index)
	{
		DeviceInfo info = null;
		if (servers != null)
		{
			synchronized (servers)
			{
				// Returns null before init or for an index outside 0 to size-1.
				if (servers.size() != 0 && index <= servers.size() - 1 && index >= 0)
				{
					info = (DeviceInfo) servers.get(index);
				}
			}
		}

		return info;
	}

	/*
	 * 获取服务器中设备信息
	 */
	public DeviceInfo findServer(String udn)
	{
		DeviceInfo result = null;
		if (udn != null && servers != null)
		{
			synchronized (servers)
			{
				for (int i = 0; i < servers.size(); i++)
				{
					DeviceInfo info = (DeviceInfo) servers.get(i);
					if (udn.equals(info.udn))
					{
						result = info;
						break;
					}
				}
			}
		}

		return result;
	}

	/*
	 * 为需要的服务器加载图标
	 */
	public void refreshServers()
	{
		if (servers != null)
		{
			synchronized (servers)
			{
				for (int i = 0; i < servers.size(); i++)
				{
					DeviceInfo info = (DeviceInfo) servers.get(i);
					// Each loadIcon call is made while the servers lock is held, so other
					// server-list calls wait until the loop finishes.
					if (info.needsIconLoad())
					{
						info.loadIcon();
					}
				}
			}
		}
	}

	/*
	 * 获取渲染列表对象
	 * 
	 * @index index 列表中的索引
	 */
	public RendererInfo getRenderer(int index)
	{
		RendererInfo renderer = null;
		if (renderers != null)
		{
			synchronized (renderers)
			{
				if (index <= renderers.size() - 1 && index >= 0)
				{
					renderer = (RendererInfo) renderers.get(index);
				}
			}
		}

		return renderer;
	}

	/*
	 * 更新渲染状态信息到UI
	 * 
	 * @udn 设备信息
	 * 
	 * @status 状态参数
	 */
	private void updateRenderStatus(String udn, int status)
	{
		if (renderers == null || udn == null)
		{
			return;
		}

		synchronized (renderers)
		{
			for (int i = 0; i < renderers.size(); i++)
			{
				RendererInfo renderer = (RendererInfo) renderers.get(i);
				// Renderers are matched by comparing udn with the renderer's udn field. Only the
				// first match is updated, and event 345 is sent while the renderers lock is held.
				if (renderer == null || !udn.equals(renderer.udn))
				{
					continue;
				}

				renderer.setState(status);
				sendEvent(345, status, 0, udn);
				break;
			}
		}
	}

	/*
	 * 处理渲染设备状态回调
	 * 
	 * @udn 设备信息
	 * 
	 * @status 状态参数
	 */
	void dispatchStatus(String udn, int status)
	{
		if (udn == null)
		{
			return;
		}

		// Statuses 0, 1 and 3 are stored on the matching renderer and announced as event 345.
		// Status 6 only raises AppConfig.forceUpdate, and every other code is dropped.
		switch (status)
		{
		case 0:
			updateRenderStatus(udn, status);
			break;
		case 1:
			updateRenderStatus(udn, status);
			break;
		case 3:
			updateRenderStatus(udn, status);
			break;
		case 6:
			// 状态6只标记当前渲染设备
			if (udn.equals(AppConfig.currentRendererUdn))
			{
				AppConfig.forceUpdate = true;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 查找渲染列表中的设备信息
	 * 
	 * @param 设备信息
	 */
	public RendererInfo findRenderer(String udn)
	{
		RendererInfo result = null;
		if (udn == null || renderers == null)
		{
			return null;
		}

		synchronized (renderers)
		{
			for (int i = 0; i < renderers.size(); i++)
			{
				RendererInfo renderer = (RendererInfo) renderers.get(i);
				if (udn.equals(renderer.udn))
				{
					result = renderer;
					break;
				}
			}
		}

		return result;
	}

	/*
	 * 检查渲染缩略图信息是否完整
	 */
	public void checkRenderers()
	{
		if (renderers != null)
		{
			synchronized (renderers)
			{
				for (int i = 0; i < renderers.size(); i++)
				{
					RendererInfo renderer = (RendererInfo) renderers.get(i);
					// Like refreshServers, every load call runs under the renderers lock.
					if (renderer.needsLoad())
					{
						renderer.load();
					}
				}
			}
		}
	}

	/*
	 * 获取渲染列表中渲染设备状态信息
	 * 
	 * @param 设备信息
	 */
	public int getRendererStatus(String udn)
	{
		// Stays -1 before init, for a null udn, or when no renderer has that udn.
		int result = -1;
		if (renderers != null && udn != null)
		{
			synchronized (renderers)
			{
				for (int i = 0; i < renderers.size(); i++)
				{
					RendererInfo renderer = (RendererInfo) renderers.get(i);
					if (renderer != null && udn.equals(renderer.udn))
					{
						result = renderer.getState();
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Both lists stay null until init, and the device methods below return null, 0, false or -1
	 * until then. Each list is guarded by synchronizing on the list itself.
	 */
	private ArrayList servers;
	private ArrayList renderers;
	/**
	 * Created by the first addListener call. sendEvent treats a null list as having no listeners.
	 */
	private List listeners;

	/*
	 * 初始化设备列表并注册DLNA回调
	 */
	public void init()
	{
		// The lists are created before the native layer starts and the callback is registered.
		// This way addRenderer and addServer do not return early for a device reported right after
		// registration.
		initRenderers();
		initServers();
		DLNAInterface.getInstance().dlnaInterfaceInit();
		DlnaCallbackHandler dlnaCallbackHandler = new DlnaCallbackHandler(this);
		DLNAInterface.getInstance().registerCallback(dlnaCallbackHandler);
	}

	/*
	 * 增加渲染设备信息到渲染列表
	 * 
	 * @param 设备信息
	 */
	final void addRenderer(String udn, String friendlyName, String iconUrl)
	{
		if (udn == null || renderers == null)
		{
			return;
		}

		RendererInfo info = new RendererInfo(udn, friendlyName, iconUrl);
		// Event 353 offers the new renderer to listeners first. It is added to the list here only
		// when no listener declares that id; otherwise this method leaves the list unchanged.
		if (!sendEvent(353, 0, 0, info))
		{
			addRenderItem(info);
		}
	}

	/*
	 * 增加服务器信息到服务器列表
	 * 
	 * @param 设备信息
	 */
	final void addServer(String udn, String friendly_name, String icon_url, String location,
			boolean hosted)
	{
		if (udn == null)
		{
			return;
		}

		DeviceInfo info = new DeviceInfo(udn, friendly_name, icon_url, location, hosted);
		// Same pattern as addRenderer, with event 328. If init has not run, addServerItem ignores
		// the entry.
		if (!sendEvent(328, 0, 0, info))
		{
			addServerItem(info);
		}
	}

	/*
	 * 根据服务器信息找到相应的服务器列表
	 * 
	 * @param 设备信息
	 */
	public boolean hasServer(String udn)
	{
		if (udn == null || servers == null)
		{
			return false;
		}

		// addServerItem already holds this lock when it calls here, which Java's reentrant
		// monitors allow.
		synchronized (servers)
		{
			for (int i = 0; i < servers.size(); i++)
			{
				DeviceInfo info = (DeviceInfo) servers.get(i);
				if (udn.equals(info.udn))
				{
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * 根据渲染信息找到相应的渲染列表
	 * 
	 * @param 设备信息
	 */
	public boolean hasRenderer(String udn)
	{
		// A null udn counts as present, so addRenderItem never adds another entry with a null
		// udn.
		if (udn == null)
		{
			return true;
		}
		if (renderers != null)
		{
			synchronized (renderers)
			{
				for (int i = 0; i < renderers.size(); i++)
				{
					if (udn.equals(((RendererInfo) renderers.get(i)).udn))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/*
	 * 删除某个渲染信息并发送相应命令
	 */
	final void removeRenderer(String udn)
	{
		if (udn == null || renderers == null)
		{
			return;
		}

		RendererInfo info = findRenderer(udn);
		// Same pattern as addRenderer, with event 354. An unknown udn sends no event.
		if (info != null && !sendEvent(354, 0, 0, info))
		{
			removeRenderItem(info);
		}
	}

	/*
	 * 删除服务器列表
	 */
	final void removeServer(String udn)
	{
		if (udn != null)
		{
			DeviceInfo item = findServer(udn);
			if (item != null && !sendEvent(329, 0, 0, item))
			{
				removeServerItem(item);
			}

			// Play-list copies from this server are purged whether or not a listener took event
			// 329, and even when the server was never listed.
			removeItemsOf(udn);
		}
	}

	/*
	 * 更新播放列表标志
	 */
	private void removeItemsOf(String udn)
	{
		if (udn != null)
		{
			if (playListGroups == null)
			{
				initPlayLists();
			}
			else
			{
				for (int i = 0; i < playListGroups.size(); i++)
				{
					MediaItemList group = (MediaItemList) playListGroups.get(i);
					// Walks backward so that removing an entry does not skip the next one. Items
					// are matched by creator against the server udn.
					for (int j = group.size() - 1; j >= 0; j--)
					{
						ItemInfo item = group.getItemAt(j);
						if (udn.equals(item.creator))
						{
							item.selected = !item.selected;
							group.removeItem(item.objectId, item.creator);
						}
					}
				}
			}
		}
	}

	/*
	 * 获取列表中的渲染设备数
	 */
	public int getRendererCount()
	{
		// The count includes the placeholder renderer added by initRenderers, so it is 1 right
		// after init when no devices have been found.
		int result;

		if (renderers == null)
			result = 0;
		else
			synchronized (renderers)
			{
				result = renderers.size();
			}
		return result;
	}

	/*
	 * 获取列表中的服务器数
	 */
	public int getServerCount()
	{
		if (servers == null)
		{
			return 0;
		}
		else
			synchronized (servers)
			{
				return servers.size();
			}
	}

	/*
	 * 整合播放列表
	 */
	public void mergePlayList(ContainerInfo2 container)
	{
		if (playListTree == null)
		{
			playListTree = new ContainerInfo2();
		}

		// Appends the container's subcontainers and items into the current top, creating an empty
		// root if there is none. No history entry is added and no event is sent.
		for (int index = 0; index < container.getContainerCount(); index++)
		{
			ContainerInfo2 pi = container.getSubContainer(index);
			playListTree.addContainer(pi);
		}

		for (int index = 0; index < container.getItemCount(); index++)
		{
			ItemInfo item = container.getItem(index);
			playListTree.addItem(item);
		}
	}

	/*
	 * 获取显示项的数目
	 */
	public int getTotalCount()
	{
		return playListTree == null ? 0 : getItemCount() + getSubListCount();
	}

	/*
	 * 刷新对象缩略图
	 * 
	 * @param 对象项
	 * 
	 * @param 媒体类型
	 */
	public void refreshPlayListBitmap(ItemInfo temp, int type)
	{
		if (type != 1 && type != 2 && type != 3)
		{
			AppLogger.logError("refreshPlayListBitmap() the parameter is invalidate.");
			throw new InvalidParameterException();
		}

		// Writes the thumbnail onto the stored play-list copy, which is a separate object from the
		// browsed item passed in.
		ItemInfo item = findGroup(type).findItem(temp.objectId, temp.creator);
		if (item != null)
		{
			item.thumbnail = temp.thumbnail;
		}
	}

	/*
	 * 获取对象列表项中第一个被选中的项
	 */
	public ItemInfo getFirstMarked()
	{
		ItemInfo item = null;
		if (playListTree == null)
		{
			return item;
		}
		for (int index = 0, len = getItemCount(); index < len; index++)
		{
			item = getPlayItem(index);
			if (item != null && item.selected)
			{
				return item;
			}
		}
		return null;
	}

	/*
	 * 获取对象列表项中指定对象ID的项的索引
	 */
	public int indexOfItem(ArrayList items, String objectId)
	{
		// Returns 0 for a match at position 0 and also for no match, a null list or a null
		// objectId, so callers cannot tell these cases apart.
		int result = 0;
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				if (objectId != null && objectId.equals(((ItemInfo) items.get(i)).objectId))
				{
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/*
	 * 增加渲染项
	 * 
	 * @param 渲染项
	 */
	public void addRenderItem(RendererInfo info)
	{
		if (renderers == null || info == null)
		{
			return;
		}

		synchronized (renderers)
		{
			// A udn already in the list is skipped, and a null udn always counts as present.
			// hasRenderer reenters the same lock.
			if (!hasRenderer(info.udn))
			{
				renderers.add(info);
			}
		}
	}

	/*
	 * 增加服务器项
	 * 
	 * @param 服务器项
	 */
	public void addServerItem(DeviceInfo item)
	{
		if (servers == null || item == null)
		{
			return;
		}

		synchronized (servers)
		{
			if (!hasServer(item.udn))
			{
				servers.add(item);

			}
		}
	}

	/*
	 * 增加广播消息监听器
	 * 
	 * @param listener 监听器
	 */
	public void addListener(BaseHandler listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList();
		}

		// Null is ignored, but the same handler can be added more than once and then receives each
		// event once per registration. removeListener drops one registration per call.
		if (listener != null)
		{
			synchronized (listeners)
			{
				listeners.add(listener);
			}
		}
	}

	/*
	 * 移除广播消息监听器
	 * 
	 * @param listener 监听器
	 */
	public void removeListener(BaseHandler listener)
	{
		if (listeners == null || listener == null)
		{
			return;
		}

		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/*
	 * 将服务器项从广播列表中删除
	 * 
	 * @param item 广播设备项
	 */
	public void removeServerItem(DeviceInfo item)
	{
		if (servers == null || item == null)
		{
			return;
		}

		synchronized (servers)
		{
			if (servers.contains(item))
			{
				servers.remove(item);
			}
		}
	}

	/*
	 * 将渲染项从广播列表中删除
	 * 
	 * @param item 广播渲染项
	 */
	public void removeRenderItem(RendererInfo item)
	{
		if (renderers == null || item == null)
		{
			return;
		}

		synchronized (renderers)
		{
			if (renderers.contains(item))
			{
				renderers.remove(item);
			}
		}
	}

	/*
	 * 添加无效的渲染设备项
	 */
	private void initRenderers()
	{
		if (renderers == null)
		{
			renderers = new ArrayList();

			// Seeds the list with one renderer whose udn, name and icon are null, so
			// getRenderer(0) returns it and discovered renderers start at index 1 while it
			// remains.
			RendererInfo invalidItem = new RendererInfo(null, null, null);
			renderers.add(invalidItem);
		}
	}

	/*
	 * 初始化用于广播的服务器集合
	 */
	private void initServers()
	{
		if (servers == null)
		{
			servers = new ArrayList();
		}
	}

	/*
	 * 获取播放列表中的列表项个数
	 */
	public int getSubListCount()
	{
		return playListTree == null ? 0 : playListTree.getContainerCount();
	}

	/*
	 * 获取播放列表中的对象数
	 */
	public int getItemCount()
	{
		return playListTree == null ? 0 : playListTree.getItemCount();
	}

	/*
	 * 判断播放列表中是否有对象
	 */
	public boolean hasPlayList()
	{
		return playListTree != null && playListTree.getItemCount() > 0;
	}

	/*
	 * 获取当前容器的子项总数
	 */
	public int getChildCount()
	{
		return playListTree == null ? 0 : playListTree.childCount;
	}

	/*
	 * 判断是否为跟目录下
	 */
	public boolean isRoot()
	{
		// Also true when nothing is being browsed.
		return playListTree == null || playListTree.parent == null;
	}

	/*
	 * 将历史播放状态放在播放列表中
	 * 
	 * @param name 历史播放容器名称
	 */
	private void pushHistory(String name)
	{
		if (history == null)
		{
			history = new Vector();
		}

		history.add(name == null ? "" : name);
	}

	/*
	 * 弹出历史播放列表
	 */
	private void popHistory()
	{
		if (history == null)
		{
			history = new Vector();
		}

		// Popping with no history does nothing, which matches the missing entry for the root
		// container.
		int length = history.size();
		if (length != 0)
			history.remove(length - 1);
	}

	/*
	 * 清除历史播放列表
	 */
	private void clearHistory()
	{
		if (history != null)
		{
			history.removeAllElements();
		}
	}

	/*
	 * 获取播放列表组
	 */
	public MediaItemList getGroup(int index)
	{
		if (playListGroups == null)
		{
			initPlayLists();
		}

		// An index outside the built groups throws IndexOutOfBoundsException, and so does any
		// index when the groups were built empty.
		return (MediaItemList) playListGroups.get(index);
	}

	/*
	 * 获取播放列表组的个数
	 */
	public int getGroupCount()
	{
		if (playListGroups == null)
		{
			initPlayLists();
		}

		return playListGroups.size();
	}
}
