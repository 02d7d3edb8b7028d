/*
 * Toggles the check box on click only while it is enabled, so a disabled box ignores taps.
 */
package com.talletia.fullshare.dms.ui;

import android.view.View;

class CustomCheckBoxClickListener implements View.OnClickListener {
	final CustomCheckBox checkBox;

	CustomCheckBoxClickListener(CustomCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public void onClick(View v) {
		if (this.checkBox.isEnabled()) {
			this.checkBox.setChecked(!this.checkBox.checked);
		}
	}
}
