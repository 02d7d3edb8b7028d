/*
 * A row with a title, a summary and a tick image that toggles on click while enabled. The
 * constructor only reads three texts from the layout attributes. The child views exist only after
 * onFinishInflate inflates custom_share_view into this layout. refreshState keeps the views in
 * step with the checked and enabled flags: the summary swaps between the checked and unchecked
 * texts, the title follows enabled, and the image switches between the on and off marks.
 * setChecked and setEnabled both end in refreshState.
 */
package com.talletia.fullshare.dms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.fullshare.CustomCheckBoxStyleable;
import com.talletia.fullshare.R;

public class CustomCheckBox extends LinearLayout {
	private TextView titleView = null;
	private TextView summaryView = null;
	private ImageView checkImage = null;
	/**
	 * Package-visible so CustomCheckBoxClickListener can read it when toggling.
	 */
	boolean checked = false;
	private CharSequence title = null;
	private CharSequence checkedSummary = null;
	private CharSequence uncheckedSummary = null;

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				CustomCheckBoxStyleable.CustomCheckBox);
		// Attribute indexes 0, 1 and 2 map to the title, the checked summary and the unchecked
		// summary, in the styleable's order.
		this.title = a.getText(0);
		this.checkedSummary = a.getText(1);
		this.uncheckedSummary = a.getText(2);
		a.recycle();
	}

	/**
	 * Uses titleView and summaryView without a null check, so it must not run before
	 * onFinishInflate; a setChecked or setEnabled call before then would throw.
	 */
	private void refreshState() {

		int checkResId = R.drawable.btn_mark_on;

		if (this.isChecked()) {
			if (this.isEnabled()) {
				this.titleView.setEnabled(true);
			} else {
				this.titleView.setEnabled(false);
			}

			this.summaryView.setText(this.checkedSummary);
		} else {

			if (this.isEnabled()) {
				this.titleView.setEnabled(true);
			} else {
				this.titleView.setEnabled(false);
			}
			this.summaryView.setText(this.uncheckedSummary);
			checkResId = R.drawable.btn_mark_off;
		}

		if (checkImage != null) {
			this.checkImage.setBackgroundResource(checkResId);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.custom_share_view,
				this, true);
		this.titleView = ((TextView) this.findViewById(R.id.custom_title));
		this.summaryView = ((TextView) this.findViewById(R.id.custom_summary));
		this.checkImage = ((ImageView) this.findViewById(R.id.custom_checkbox));
		this.titleView.setText(this.title);
		this.summaryView.setText(this.checkedSummary);
		this.refreshState();
		this.setOnClickListener(new CustomCheckBoxClickListener(this));
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		this.refreshState();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.refreshState();
	}

	public void setSummary(int summaryResId) {
		if (this.summaryView != null) {
			this.summaryView.setText(summaryResId);
		}
	}

	public void setSummary(String summary) {
		if (this.summaryView != null) {
			this.summaryView.setText(summary);
		}
	}

	public void setTitle(int titleResId) {
		if (this.titleView != null) {
			this.titleView.setText(titleResId);
		}
	}

	public void setTitle(String title) {
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}
}
