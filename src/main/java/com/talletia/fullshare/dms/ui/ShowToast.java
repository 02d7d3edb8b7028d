/*
 * Shows the cancel layout. On each resume it schedules a ToastHideTask on a new Timer, which runs
 * it about 1 ms later on the timer's background thread.
 */
package com.talletia.fullshare.dms.ui;

import android.os.Bundle;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.BasicActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ShowToast extends BasicActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cancel);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Timer completeTimer = new Timer();
		TimerTask closeDialogTask = new ToastHideTask(this);
		completeTimer.schedule(closeDialogTask, 1l);
	}

}
