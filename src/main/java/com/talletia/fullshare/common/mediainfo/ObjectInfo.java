/*
 * Adds the fields that containers and items share; kind is 1 for a container and 2 for an item.
 */
package com.talletia.fullshare.common.mediainfo;

public class ObjectInfo extends NamedInfo
{
    public int kind; 
    public String objectId; 
    public String parentId;
    public ContainerInfo2 parent; 
    public String creator; 
    public String itemClass; 

    /**
     * 默认的ObjectInfo构造方法
     */
    public ObjectInfo()
    {
    }
}
