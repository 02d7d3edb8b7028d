/*
 * Callback that receives the zero-based position of the tapped PopupMenu item.
 */
package com.talletia.fullshare.common.ui;

public interface PopupMenuListener {
	public void onItemSelected(int itemIndex);
}
