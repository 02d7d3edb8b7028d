/*
 * Back key handler for the CancelTransfer dialog that closes both the activity and the dialog.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelTransferKeyListener implements DialogInterface.OnKeyListener{

	final CancelTransfer transfer;
	
	CancelTransferKeyListener(CancelTransfer cf){
		transfer = cf;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			transfer.finish();
			dialog.dismiss();
		}
		// Returning false leaves every key, back included, unconsumed.
		return false;
	}

}
