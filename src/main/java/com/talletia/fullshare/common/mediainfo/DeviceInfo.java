/*
 * Holds the fields of one UPnP device description, renders them as an HTML fragment, and fetches
 * the device icon in the background. loadIcon wraps this object in a DeviceHandler and submits a
 * ConnectionTask for iconUrl to TaskManager, and the handler receives the reply. needsIconLoad
 * gates that path, so while loadingIcon is set no second request starts. ServerChoiceAdapter reads
 * online and enabled to decide whether a row is clickable and grey, and it overwrites enabled
 * itself.
 */
package com.talletia.fullshare.common.mediainfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.dmc.logic.TaskManager;

/**
 * UPnP device description fields plus a lazily loaded icon; enabled defaults to true.
 */
public class DeviceInfo
{

    /**
     * ServerChoiceAdapter.getItem overwrites this on every fetch, comparing udn with
     * AppConfig.selectedServerUdn, so a value set elsewhere does not last past the next list
     * redraw.
     */
    public boolean enabled = true;

    public String friendlyName;
    public String modelName;
    public String modelDescription;
    public String modelNumber;
    public String modelUrl;
    public String manufacturer;
    public String manufacturerUrl;
    public String deviceType;
    public String serialNumber;
    public String upc;
    public String dlnaDoc;
    public String dlnaCap;
    public String aggregationFlags;
    public String presentationUrl;
    /**
     * May be null. When it is, ServerChoiceAdapter compares AppConfig.dmsServerUdn with the
     * selected server instead.
     */
    public String udn;
    public String iconUrl;
    /**
     * Holds the DeviceHandler built for the most recent icon request.
     */
    private Handler iconHandler;
    /**
     * Null until an icon arrives. While it is non-null, needsIconLoad returns false and no further
     * request is made.
     */
    public Bitmap icon;
    public String location;
    /**
     * Set by the five-argument constructor and false by default. ServerChoiceAdapter greys out and
     * disables rows where it is false.
     */
    public boolean online;
    /**
     * Package-private so DeviceHandler can reset it when the icon request answers.
     */
    boolean loadingIcon = false;

    /**
     * 默认的DeviceInfo构造方法
     */
    public DeviceInfo()
    {
        
    }

    /**
     * DeviceInfo构造方法
     * @param udn UDN
     * @param friendlyName friendly name
     * @param iconURl icon URL
     * @param location dev path
     * @param isOnline online
     */
    public DeviceInfo(String udn,String friendlyName,String iconURl,String location,boolean isOnline)
    {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.iconUrl = iconURl;
        this.location = location;
        this.online = isOnline;
    }

    /**
     * 载入Icon
     */
    public void loadIcon()
    {
        // Only one request at a time: loadingIcon is set before submit, so calls made while it
        // runs do nothing.
        if (needsIconLoad())
        {
            // A new handler is built for every request, so each reply is routed back to this
            // DeviceInfo.
            this.iconHandler = new DeviceHandler(this);
            this.loadingIcon = true;
            // Goes to the same TaskManager queue that ItemInfo submits to.
            ConnectionTask work = new ConnectionTask(this.iconHandler, this.iconUrl, 50, false);
            TaskManager.getInstance().submit(work);
        }
    }

    /**
     * 判断是否需要Icon载入
     * @return 需要的话返回true
     */
    public boolean needsIconLoad()
    {
        // A null or empty URL, an icon already present, or a request in flight all mean no load. A
        // failed request leaves icon null, so a later call tries again.
        if ((this.iconUrl == null) ||
                (this.iconUrl.length() == 0) ||
                (this.icon != null) ||
                (this.loadingIcon))
        {
            return false;
        }
        return true;
    }

    /**
     * 设备信息转换为String
     * @return 转换后的String
     */
    @Override
    public String toString()
    {
        // Same HTML layout as ItemInfo.toString: escaped fields, each ending in <br>.
        StringBuffer result = new StringBuffer();
        // Null fields are skipped entirely. An empty string still produces its label with nothing
        // after it.
        if(friendlyName != null)
        {
            // htmlEncode turns characters such as < and & into entities, so a name containing
            // "<b>" shows as text instead of becoming markup.
            result.append("Friendly Name: " + TextUtils.htmlEncode(friendlyName) + "<br>");
        }
        if(udn != null)
        {
            result.append("UDN: " + TextUtils.htmlEncode(udn) + "<br>");
        }
        if(deviceType != null)
        {
            result.append("Device Type: "+TextUtils.htmlEncode(deviceType)+"<br>");
        }
        if(manufacturer != null)
        {
            result.append("Manufacture: " + TextUtils.htmlEncode(manufacturer) + "<br>");
        }
        if(manufacturerUrl != null)
        {
            result.append("Manufacture URL: " + TextUtils.htmlEncode(manufacturerUrl) + "<br>");
        }
        if(modelName != null)
        {
            result.append("Model Name: " + TextUtils.htmlEncode(modelName) + "<br>");
        }
        if(modelNumber != null)
        {
            result.append("Model Number: " + TextUtils.htmlEncode(modelNumber) + "<br>");
        }
        if(modelUrl != null)
        {
            result.append("Model URL: " + TextUtils.htmlEncode(modelUrl) + "<br>");
        }
        if(modelDescription != null)
        {
            result.append("Model Description: " + TextUtils.htmlEncode(modelDescription) + "<br>");
        }
        if(presentationUrl != null)
        {
            // Encoded once and used as both the href and the link text.
            String encodedUrl = TextUtils.htmlEncode(presentationUrl);
            result.append("Presentation URL: <a href=\"" + encodedUrl + "\">" + encodedUrl + "</a><br>");
        }
        if(serialNumber != null)
        {
            result.append("Serial Number: " + TextUtils.htmlEncode(serialNumber) + "<br>");
        }
        if(upc != null)
        {
            result.append("UPC: " + TextUtils.htmlEncode(upc) + "<br>");
        }
        if(dlnaDoc != null)
        {
            result.append("DlnaDoc: " + TextUtils.htmlEncode(dlnaDoc) + "<br>");
        }
        if(dlnaCap != null)
        {
            result.append("DlnaCap: " + TextUtils.htmlEncode(dlnaCap) + "<br>");
        }
        if(aggregationFlags != null)
        {
            result.append("AggregationFlags: " + TextUtils.htmlEncode(aggregationFlags) + "<br>");
        }

        // Example: with only friendlyName set to "TV", the buffer holds "Friendly Name: TV<br>"
        // and the method returns "Friendly Name: TV".
        String ret = result.toString();
        // When every field is null the buffer is empty. Nothing is trimmed then, which avoids a
        // negative substring end.
        if(ret.length() > 0)
        {
            // Drops the trailing "<br>" (4 characters) that every entry ends with.
            ret = ret.substring(0, ret.length() - 4);
        }

        return ret;
    }
}
