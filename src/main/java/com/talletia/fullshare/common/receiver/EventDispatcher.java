/*
 * Process-wide registry of EventCallback listeners. Each listener's onEvent is called
 * synchronously on the dispatching thread while the dispatcher's lock is held. Adding and removing
 * take the same lock, and null or duplicate listeners are ignored.
 */
package com.talletia.fullshare.common.receiver;

import java.util.ArrayList;

/**
 * APP广播消息管理类
 * 
 */
public final class EventDispatcher {
	
	/**
	 * Created lazily in the synchronized getInstance, so every caller shares one list.
	 */
	private static EventDispatcher instance = null;

	private ArrayList listeners = new ArrayList();

	private EventDispatcher() {

	}

	/**
	 * 消息分发器实例获取方法
	 * 
	 * @return 获取消息分发器实例
	 */
	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	/**
	 * 添加消息接收对象
	 * @param listener 消息接收对象
	 */
	public synchronized void addListener(EventCallback listener) {
		if ((listener == null) || (this.listeners == null)) {
			return;
		}

		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * 消息分发方法
	 * @param msg 消息内容
	 * @param event 消息ID
	 */
	public void dispatch(Object msg, int event) {
		synchronized (this) {
			// The loop walks from the end, so the most recently added listener is called first. A
			// listener that removes itself inside onEvent (the lock is reentrant) does not shift
			// the entries still to be visited, and listeners added during dispatch land beyond the
			// index and are skipped.
			for (int i = this.listeners.size() - 1; i >= 0; --i) {
				((EventCallback) this.listeners.get(i)).onEvent(msg, event);
			}
		}
	}

	/**
	 * 移除消息接收对象
	 * @param listener 消息接收对象
	 */
	public synchronized void removeListener(EventCallback listener) {
		if ((listener == null) || (this.listeners == null)
				|| (this.listeners.isEmpty())) {
			return;
		}

		if (this.listeners.contains(listener))
			this.listeners.remove(listener);
	}
}
