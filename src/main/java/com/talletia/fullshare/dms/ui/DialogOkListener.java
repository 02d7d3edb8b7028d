/*
 * Closes the Wi-Fi notice on OK and clears the field so isDialogShowing reports false. It then
 * starts the timed exit sequence.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class DialogOkListener implements View.OnClickListener {
	final WaitDialogController controller;

	DialogOkListener(WaitDialogController d) {
		this.controller = d;
	}

	public void onClick(View v) {
		if (this.controller.dialog != null) {
			this.controller.dialog.dismiss();
			this.controller.dialog = null;
		}
		controller.startTimeout();
	}

}
