/*
 * Handles messages for MainPage on the handler's thread: message 17 shows the exit toast and
 * message 18 resets backPressCount to zero.
 */
package com.talletia.fullshare.dmc.ui;

import android.os.Handler;
import android.os.Message;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.MessageToast;

class MainPageHandler extends Handler {
	final MainPage page;
	
	MainPageHandler(MainPage mp){
		page = mp;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other message code is ignored.
		switch(msg.what){
		case 17://menu-exit
			MessageToast toast = new MessageToast(page.getApplicationContext(), R.string.exit_info);
			toast.show();
			break;
		case 18:
			page.backPressCount = 0;
			break;
		}
	}

}
