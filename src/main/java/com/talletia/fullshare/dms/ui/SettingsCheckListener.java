/*
 * Forwards each switch's new checked state to the activity's applyShareConfig. While the
 * activity's suppressListener flag is set, the change is ignored, which lets the activity flip
 * switches without applying config.
 */
package com.talletia.fullshare.dms.ui;

import android.widget.CompoundButton;

/**
 * 开关状态变化事件处理
 */
class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener{
	
	final SettingsActivity activity;
	
	SettingsCheckListener(SettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(activity.suppressListener){
			return;
		}
		
		activity.applyShareConfig(isChecked);
	}	
}
