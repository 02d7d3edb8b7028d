/*
 * Holds one node of a browse tree: a container (kind 1) that keeps child containers and items in
 * two lists, each created on its first add. The count and getter methods treat a list that was
 * never created as empty, so they return 0 or null instead of throwing. clearAll empties both
 * lists, and for each item it first cancels the thumbnail task and drops the bitmap. Call it
 * before the container is thrown away or filled again.
 */
package com.talletia.fullshare.common.mediainfo;

import java.util.ArrayList;

import com.talletia.fullshare.common.log.AppLogger;

public class ContainerInfo2 extends ObjectInfo
{
    public int childCount;
    private ArrayList subContainers;
    private ArrayList items;

    /**
     * 默认的ContainerInfo构造方法
     */
    public ContainerInfo2()
    {
        kind = 1;
    }

    public int getContainerCount()
    {
        return subContainers == null ? 0 : subContainers.size();
    }

    public ContainerInfo2 getSubContainer(int i)
    {
        // Only the upper bound is checked; an index past the end returns null.
        if((subContainers != null) && (i <= subContainers.size() - 1))
        {
            return (ContainerInfo2)subContainers.get(i);
        }
        else
        {
            return null;
        }
    }

    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    public ItemInfo getItem(int index)
    {
        ItemInfo ret = null;
        // Both failure cases log an error and return null, so callers must check the result.
        if (items == null) {
            AppLogger.logError("ContainerInfo.java getItemInfo fileChilden == null.");
        }
        else if (index > items.size() - 1)  {
            AppLogger.logError("ContainerInfo.java getItemInfo location > fileChilden.size() - 1.");
        }
        else {
            ret = (ItemInfo)items.get(index);
        }
        return ret;
    }

    /**
     * 清除所有子元素
     */
    public void clearAll()
    {
        if (subContainers != null) {
            // Removing from the back means no remaining element has to shift.
            for(int index = subContainers.size() - 1; index >= 0; index--) {
                subContainers.remove(index);
            }
        }

        if (items != null)
        {
            for (int j = items.size() - 1; j >= 0; j--)
            {
                ItemInfo info = (ItemInfo)items.get(j);

                //清理缩略图相关资源
                info.cancelThumbnailLoad();
                info.releaseThumbnail();

                items.remove(j);
            }
        }
    }

    /**
     * 添加容器
     * @param c ContainerInfo2对象
     */
    public void addContainer(ContainerInfo2 c)
    {
        if(subContainers == null)
        {
            subContainers = new ArrayList();
        }
        subContainers.add(c);
    }

    /**
     * 添加ItemInfo对象
     * @param i ItemInfo对象
     */
    public void addItem(ItemInfo i)
    {
        if(items == null)
        {
            items = new ArrayList();
        }
        items.add(i);
    }
}
