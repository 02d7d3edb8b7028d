/*
 * Shows a dialog with one text field for a search keyword and a set of action buttons. In onCreate
 * it chooses between the alert's own frame and a custom layout from a theme check in
 * ThemeResourceUtil. Callers set the keyword and add buttons before the dialog is created;
 * setSearchText also updates the field if it already exists. getSearchText reads the field and
 * returns null before onCreate. Both paths end by asking the input method to show the keyboard for
 * the field.
 */
package com.talletia.fullshare.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.ThemeResourceUtil;
import com.talletia.fullshare.dms.logic.DlnaManager;

import java.util.ArrayList;

public class SearchDialog extends AlertDialog {
	
	Context context;
	String title;
	TextView titleView;
	EditText searchEdit;

	/**
	 * Holds the text until searchEdit exists, so setSearchText works before onCreate.
	 */
	private String searchKeyword;
	/**
	 * DialogButton entries in the order they were added. The list is created lazily, so null means
	 * no button was added.
	 */
	private ArrayList buttons;
	
	public SearchDialog(Context context, String title) {
		super(context);

		this.context = context;
		this.title = title;
	}

    /**
     * Maps the list index to AlertDialog's first, second and third button slots. A null entry or
     * an index past 2 adds nothing, so the themed path shows at most three buttons.
     */
    private void addButtonView(DialogButton dialogbutton, int i) {
        if(dialogbutton != null) {
            switch (i) {
                case 0:
                    setButton(dialogbutton.getText(), new SearchFirstButtonListener(this, dialogbutton));
                    break;
                case 1:
                    setButton2(dialogbutton.getText(), new SearchSecondButtonListener(this, dialogbutton));
                    break;
                case 2:
                    setButton3(dialogbutton.getText(), new SearchThirdButtonListener(this, dialogbutton));
                    break;
            }
        }
    }

    public String getSearchText() {
        return searchEdit != null ?
                (searchEdit.getText() != null ? searchEdit.getText().toString() : null) :
                null;

    }

    public void setSearchText(String searchText) {
        searchKeyword = searchText;

        if(searchEdit != null) {
            searchEdit.setText(searchKeyword);
        }
    }

    /**
     * Buttons are read only in onCreate, so they must be added before the dialog is created; ones
     * added later are not shown.
     */
    public void addButton(String s, android.view.View.OnClickListener onclicklistener) {
        if(buttons == null) {
            buttons = new ArrayList();
        }
        DialogButton dialogbutton = new DialogButton(s, onclicklistener);
        buttons.add(dialogbutton);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // In the themed path setView and the buttons come before super.onCreate, so the alert
        // builds its frame with them.
        if(ThemeResourceUtil.isZteThemeEnabled(context)) {
            setTitle(title);
            View view = LayoutInflater.from(context).inflate(R.layout.searchalert, null);
            searchEdit = (EditText)view.findViewById(R.id.search_text);
            if(searchKeyword != null) {
                searchEdit.setText(searchKeyword);
            }
            setView(view);
            if(buttons != null) {
                for(int i = 0; i < buttons.size(); i++) {
                    DialogButton dialogbutton = (DialogButton)buttons.get(i);
                    addButtonView(dialogbutton, i);
                }

            }
            super.onCreate(bundle);
        } else {
            // The custom path needs the window created by super.onCreate before setContentView and
            // findViewById can work.
            super.onCreate(bundle);
            setContentView(R.layout.searchdialog);
            titleView = (TextView)findViewById(R.id.set_title);
            titleView.setText(title != null ? title : "");
            searchEdit = (EditText)findViewById(R.id.search_text);
            if (searchKeyword != null) {
                searchEdit.setText(searchKeyword);
            }
            // A transparent window background leaves only the custom layout's own background
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (buttons != null) {
                for (Object item : buttons) {
                    DialogButton dialogbutton = (DialogButton) item;
                    // Each button is built by hand and added to searchdialog_buttons, with weight
                    // 1.0 and 2-pixel side margins so the buttons share the row evenly.
                    Button button = new Button(context);
                    button.setText(dialogbutton.getText());

                    // If scaleFactor is still 0, DlnaManager.initDeviceInfo is called first. If it
                    // stays 0, the height falls back to a factor of 2, giving 48*2 = 96 pixels.
                    if (AppConfig.scaleFactor == 0) {
                        DlnaManager.getInstance().initDeviceInfo();
                    }

                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) (48 * (0 != AppConfig.scaleFactor ? AppConfig.scaleFactor : 2)), 1.0f);


                    layoutparams.leftMargin = 2;
                    layoutparams.rightMargin = 2;
                    button.setLayoutParams(layoutparams);
                    button.setOnClickListener(dialogbutton.getListener());
                    button.setTextColor(context.getResources().getColor(R.color.white));
                    button.setBackgroundResource(R.drawable.btn_holo_selector);
                    ((LinearLayout) this.findViewById(R.id.searchdialog_buttons)).addView(button);
                }

            }
        }

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the search field take the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.showSoftInput(searchEdit, 0);
        inputmethodmanager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        setCanceledOnTouchOutside(false);
    }
}
