/*
 * Adapts native DLNA discovery callbacks to the manager. Each renderer or server that appears or
 * disappears is logged with its udn and passed to the matching DlnaManager method, and renderer
 * status changes are passed on unlogged to dispatchStatus.
 */
package com.talletia.fullshare.dmc.logic;

import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.interfaces.DLNACallback;

class DlnaCallbackHandler implements DLNACallback {
	
	final DlnaManager manager;
	
	DlnaCallbackHandler(DlnaManager manager){
    	this.manager = manager;
	}
	
	@Override
    public void addRenderCallback(String udn, String friendly_name, String icon_url) {
    	AppLogger.log("add dmr udn=" + udn, 1);
		manager.addRenderer(udn, friendly_name, icon_url);
    }
    
    @Override
    public void addServerCallback(String udn, String friendly_name,
            String icon_url, String location, boolean hosted) {
    	AppLogger.log("add dms udn=" + udn, 1);
        manager.addServer(udn, friendly_name, icon_url, location,
                hosted);
    }

    @Override
    public void delRenderCallback(String udn) {
    	AppLogger.log("del dmr udn=" + udn, 1);
    	manager.removeRenderer(udn);
    }

    @Override
    public void delServerCallback(String udn) {
    	AppLogger.log("del dms udn=" + udn, 1);
    	manager.removeServer(udn);
    }

    @Override
    public void renderStatusCallback(String udn, int status) {
    	// Nothing is logged here; dispatchStatus drops a null udn and ignores every status except
    	// 0, 1, 3 and 6.
    	manager.dispatchStatus(udn, status);
    }
}
