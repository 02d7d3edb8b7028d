package com.talletia.fullshare.common.receiver;

/**
 * APP消息接收接口
 * 
 *
 */
public interface EventCallback {
	/**
	 * 消息接收方法
	 * @param msg 消息内容
	 * @param event 消息ID
	 */
	public void onEvent(Object msg, int event);
}
