/*
 * Click handler that only finishes the Help activity it was built with.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class HelpFinishListener implements android.view.View.OnClickListener{

	final Help help;
	
	HelpFinishListener(Help hlp){
		help = hlp;
	}
	
	@Override
	public void onClick(View v) {
		help.finish();
	}

}
