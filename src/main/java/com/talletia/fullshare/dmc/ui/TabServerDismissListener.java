/*
 * Closes TabServer's search dialog when one exists. When the dialog is null, the click does
 * nothing.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class TabServerDismissListener implements android.view.View.OnClickListener{

	final TabServer server;
	
	TabServerDismissListener(TabServer ts){
		server = ts;
	}
	
	@Override
	public void onClick(View v) {
		if(server.searchDialog != null) {
			server.searchDialog.dismiss();
		}
	}
}
