package com.talletia.fullshare.common.ui;

public abstract interface PopupMenuListener {
	/**
	 * itemIndex is the zero-based position of the item in the order it was added.
	 */
	public abstract void onItemSelected(int itemIndex);
}
