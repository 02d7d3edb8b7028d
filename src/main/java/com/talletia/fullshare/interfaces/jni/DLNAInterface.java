/*
 * Java-side entry point to a native DLNA library, kept as a single lazily created instance. The
 * native methods start and stop UPnP, the web server and the media server, set sharing options,
 * browse containers, and control remote renderers addressed by hash code. dlnaInterfaceInit hands
 * this instance to the native side once, and registerCallback stores the single DLNACallback that
 * the protected relay methods forward device events to. Each relay method dereferences callback
 * without a check, so a listener must be registered before any of them runs.
 */
package com.talletia.fullshare.interfaces.jni;

import com.talletia.fullshare.interfaces.DLNACallback;
import com.talletia.fullshare.interfaces.model.ContainerInfo;
import com.talletia.fullshare.interfaces.model.CurrPlayInfo;
import com.talletia.fullshare.interfaces.model.DeviceInfo;

/**
 * dlna接口，创建服务、注销服务，dlna初始化。
 */
public final class DLNAInterface {

	/** 单实例对象 */
	private static DLNAInterface instance = null;
	/** 是否执行过dlnaInterfaceInit方法的标志 */
	private boolean isInit = false;
	/** 接口回调实例 */
	private DLNACallback callback = null;

	/**
	 * DLNAInterface默认构造函数
	 */
	private DLNAInterface() {
	}

	/**
	 * 单例化
	 * @return 响应的单例对象
	 */
	public static DLNAInterface getInstance() {
		// Created on the first call; every later call returns the same object, so isInit and
		// callback are shared by all callers.
		if(null == instance) {
			instance = new DLNAInterface();
		}
		return instance;
	}
	
	/**
	 * Passes the given object to the native library; dlnaInterfaceInit is its only caller here,
	 * and it passes this instance.
	 */
	private native void regDlnaCallBack(Object obj);
	public native void stopServer();
	
	public native int startUpnp(String jcp);
	public native int stopUpnp();
	public native void setLanguage(String language);
	

	public native void setServerName(String server_name);
	public native int startWebserver();
	public native int stopWebserver();	
	public native int startServer();	
	

	public native void setMediaShared(int mediaType, int shared, int Length);
	public native void setShareTypeName(String shareDeviceHash, String shareType, String shareText);
	
	public native void setDownloadPath(String downloadPath);
	public native void setScanPath(String scanPath);
    public native int getObjIdByPath(String path);
    public native void dmcRefreshServiceList();
    public native String getComPileData();
    
    
    public native int dmcDeleteResource(String deviceId, String objectId);
    /**
     * This is the only synchronized native method, so concurrent dmcCreateObject calls on the
     * singleton run one at a time, while other native calls are not serialized with them.
     */
    public synchronized native int dmcCreateObject(String deviceId, String objectId, String objectName,
            String objectType, Object MediaFactoryClass);
    public native int dmcDestroyObject(String deviceId, String objectId);  
    public native int dmcImportResource(String deviceId, String resourceUrl, String objectId,int[] taskId);
    public native int dmcStopTransferResource(String deviceId, int taskId);
    
    
	//客户端播放控制方法
	public native int dmcSetAvtUri(String hashCode, String url, String name);
	public native int dmcSetNextAvtUri(String hashCode, String url, String name); 
	public native int dmcGetTransportInfo(String hashCode, int []state);
    public native int dmcPlay(String hashCode);
    public native int dmcStop(String hashCode);
    public native int dmcPause(String hashCode);
    public native int dmcNext(String hashCode);
    public native int dmcPrevious(String hashCode);
    public native int dmcSetVolume(String hashCode, int vol);
    public native int dmcGetVolume(String hashCode, int []vol);
    public native int dmcSeek(String hashCode, int offset);
    public native int dmcGetPlayPos(String hashCode, int []pos);
    public native int dmcGetTransferProgress(String hashCode, int taskId, int []progress);
    public native int dmcMute(String hashCode);
    public native int dmcUnMute(String hashCode);
    public native int dmcGetPlayMode(String hashCode, int []playmode);
    
	
	public native ContainerInfo getContainerInfo(String objectId, String targetDeviceId, String filter, int StartingIndex, int RequestedCount, String SortCriteria);
	public native DeviceInfo getMediaServerInfo(String deviceid);
	public native CurrPlayInfo  dmcGetMediaInfo(String hashCode);
	//客户端初始化与反初始化
	public native int dmcInit();
	public native void dmcDeinit();


	/**
	 * dlna接口初始化接口。
	 */
	public void dlnaInterfaceInit() {
		// The isInit flag makes repeated calls harmless: only the first call registers this
		// instance with the native side.
		if (!isInit) {
			regDlnaCallBack(this);
			isInit = true;
		}
	}
	
	public void registerCallback(DLNACallback listener) {
		// Holds one listener only; a later call replaces the earlier one, and each relay method
		// uses whichever listener is set when it runs.
		callback = listener;
	}

	/**
	 * 功能说明：添加服务器信息。
	 * 
	 * @param hashcode
	 *            服务器哈希值
	 * @param name
	 *            服务器名称
	 * @param type
	 *            服务器类型
	 * @param cover
	 *            服务器图标
	 * @param isHosted
	 *            是否托管，非0表示是
	 */
	protected void addServerList(String hashcode, String name, String type, String cover, int isHosted) {
		// The native int flag becomes a boolean by testing for non-zero, so 1 and -1 both give
		// true and only 0 gives false.
		callback.addServerCallback(hashcode, name, type, cover, (isHosted != 0));
	}
	
	/**
	 * 功能说明：添加渲染器信息。
	 * 
	 * @param hashcode
	 *            渲染器哈希值
	 * @param name
	 *            渲染器名称
	 * @param cover
	 *            渲染器图标
	 */
	protected void addRenderList(String hashcode, String name, String cover) {
		callback.addRenderCallback(hashcode, name, cover);
	}
	
	/**
	 * 功能说明：删除服务器信息。 
	 * 
	 * @param hashcode
	 *            服务器哈希值
	 */
	protected void delServerList(String hashcode) {
		callback.delServerCallback(hashcode);
	}
	

	/**
	 * 功能说明：删除渲染器信息。
	 * 
	 * @param hashcode
	 *            渲染器哈希值
	 */
	protected void delRenderList(String hashcode) {
		callback.delRenderCallback(hashcode);
	}

	/**
	 * 功能说明：通知渲染器状态。
	 * 
	 * @param hashcode 渲染器哈希值
	 * @param status   渲染器状态
	 */
	protected void notifyRenderStatus(String hashcode, int status) {
		// The status value is passed through unchanged; this class gives it no meaning.
		callback.renderStatusCallback(hashcode, status);
	}

}
