/*
 * Base Android Handler that keeps a list of message ids registered by its subclass, so callers can
 * ask whether an id belongs to it.
 */
package com.talletia.fullshare.handler;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class BaseHandler extends Handler
{
    protected ArrayList messageIds = null;
    
    /**
     * 初始化，在构造时调用
     */
    protected abstract void setup();
    
    /**
     * The list is created before setup runs, so subclasses may call addMessageId from setup,
     * though their own field initializers have not run yet.
     */
    public BaseHandler(){
    	super();
    	messageIds = new ArrayList();
    	
    	setup();
    }
    
    public BaseHandler(Looper messageLoop){
    	super(messageLoop);
    	messageIds = new ArrayList();
    	
    	setup();
    }
    
    /**
     * 添加监听的消息ID
     * 
     * @param messageId
     */
    protected void addMessageId(int messageId)
    {
    	// Duplicate ids are skipped, so each id is stored once.
    	if (!messageIds.contains(messageId))
        {
            messageIds.add(Integer.valueOf(messageId));
        }
    }
    
    /**
     * 判断消息ID时候为当前所监听的消息
     * 
     * @param messageId 消息ID
     * @return 如果为当前所监听的消息，则返回true，否则返回false
     */
    public boolean containsMessageId(int messageId)
    {
        return messageIds.contains(Integer.valueOf(messageId));
    }
}
