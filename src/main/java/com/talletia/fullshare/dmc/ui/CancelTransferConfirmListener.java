/*
 * Confirm button handler for the CancelTransfer dialog: it finishes the activity, dismisses its
 * dialog and then cancels the task.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class CancelTransferConfirmListener  implements android.view.View.OnClickListener{

	final CancelTransfer transfer;
	
	CancelTransferConfirmListener(CancelTransfer cf){
		transfer = cf;
	}
	
	/**
	 * Unlike the dismiss listener, confirming also calls cancelTask.
	 */
	@Override
	public void onClick(View v) {
		transfer.finish();
		transfer.dialog.dismiss();
		transfer.cancelTask();		
	}

}
