/*
 * Base of the media info types; it holds only a display name.
 */
package com.talletia.fullshare.common.mediainfo;

public class NamedInfo
{
    public String name; 

    /**
     * 默认的NamedInfo构造方法
     */
    public NamedInfo()
    {
    }
}
