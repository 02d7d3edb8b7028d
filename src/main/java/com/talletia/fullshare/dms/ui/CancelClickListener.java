/*
 * Dismisses the activity's open name dialog and clears the reference, so a click with no dialog
 * open does nothing.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
	
	final SettingsActivity activity;
	CancelClickListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.nameDialog != null){
			activity.nameDialog.dismiss();
			activity.nameDialog = null;
		}
	}
}
