/*
 * Click handler for the fourth help page: it starts MainPage from that activity and then finishes
 * the help activity.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Intent;
import android.view.View;

class AppHelpFourthNextListener implements android.view.View.OnClickListener{

	final AppHelpFourth fourthPage;
	
	AppHelpFourthNextListener(AppHelpFourth fth) {
		fourthPage = fth;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fourthPage, MainPage.class);
		fourthPage.startActivity(intent);
		// Finishing after the start means back from MainPage does not return here.
		fourthPage.finish();
	}

}
