/*
 * Receives device events from DLNAInterface: servers and renderers are added or removed by hash
 * code, and renderers report integer status changes.
 */
package com.talletia.fullshare.interfaces;

public interface DLNACallback {
	public void addServerCallback(String hashcode, String name, String type, String cover, boolean isHosted);

	public void addRenderCallback(String hashcode, String name, String cover);

	public void delServerCallback(String hashcode);

	public void delRenderCallback(String hashcode);

	public void renderStatusCallback(String hashcode, int status);
}
