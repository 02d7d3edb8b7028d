/*
 * Dismiss button handler for CancelTransfer: it finishes the activity and closes its dialog
 * without cancelling the task.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class CancelTransferDismissListener implements android.view.View.OnClickListener{

	final CancelTransfer transfer;
	
	CancelTransferDismissListener(CancelTransfer cf){
		transfer = cf;
	}
	
	@Override
	public void onClick(View v) {
		transfer.finish();
		transfer.dialog.dismiss();
	}

}
