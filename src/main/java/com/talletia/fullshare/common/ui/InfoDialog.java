/*
 * Alert dialog built from a title, an HTML message and buttons that addButton collects before the
 * first show, since onCreate reads them only once. When the platform theme flag is set, it uses
 * AlertDialog's own title, message and button slots. Otherwise it inflates the infodialog layout
 * and adds one equally weighted button per entry. In both cases a touch outside never cancels it.
 */
package com.talletia.fullshare.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.ThemeResourceUtil;
import com.talletia.fullshare.dms.logic.DlnaManager;

import java.util.ArrayList;

/**
 * 对话框控制类
 * 
 *
 */
public class InfoDialog extends AlertDialog {
	/**
	 * 上下文
	 */
	Context context = null;
	/**
	 * 对话框标题
	 */
	String title = null;
	/**
	 * 对话框提示信息
	 */
	String message = null;

	TextView titleView = null;

	TextView messageView = null;

	// 对话框按钮列表
	private ArrayList buttons = null;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param title 对话框标题
	 * @param message 对话框提示信息
	 */
	public InfoDialog(Context context, String title, String message) {
		super(context);
		this.context = context;
		this.title = title;
		this.message = message;
	}

	/**
	 * The mode is the button's position in the list: 0, 1 and 2 go to the first, second and third
	 * slots. A fourth or later button falls to default and is not shown.
	 */
	private void setDialogButton(DialogButton btn, int mode) {
		if (btn != null) {
			switch (mode) {
			case 0:
				setButton(btn.getText(), new FirstButtonListener(this, btn));
				break;
			case 1:
				setButton2(btn.getText(), new SecondButtonListener(this, btn));
				break;
			case 2:
				setButton3(btn.getText(), new ThirdButtonListener(this, btn));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 添加按钮
	 * @param buttonText 按钮的显示文字
	 * @param listener 按钮的响应动作
	 */
	public void addButton(String buttonText, View.OnClickListener listener) {
		// Buttons added after onCreate has run are not shown, because the list is read only there.
		if (buttons == null) {
			buttons = new ArrayList();
		}

		DialogButton button = new DialogButton(buttonText, listener);
		buttons.add(button);
	}

	/**
	 * 创建对话框
	 * @param savedInstanceState 上次对话框的状态数据，若为第一次显示，则为空
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title, message and buttons are set before super.onCreate, so they are in place when
		// AlertDialog lays out its content.
		if (ThemeResourceUtil.isZteThemeEnabled(this.context)) {
			setTitle(title);
			setMessage(message);
			if (buttons != null) {
				for (int i = 0; i < buttons.size(); i++) {
					setDialogButton((DialogButton) buttons.get(i), i);
				}
			}
			
			setCanceledOnTouchOutside(false);

			super.onCreate(savedInstanceState);
		} else {
			
			// Here super.onCreate runs first, and setContentView then replaces the content with
			// the custom layout.
			super.onCreate(savedInstanceState);

			setCanceledOnTouchOutside(false);
			
			setContentView(R.layout.infodialog);
			
			titleView = (TextView) findViewById(R.id.set_title);
			titleView.setText(title == null ? "" : title);

			messageView = (TextView) findViewById(R.id.alert_info_txt);
			// The message is parsed as HTML, and LinkMovementMethod makes its links respond to
			// taps.
			CharSequence charSequence = Html.fromHtml(message == null ? "" : message);
			messageView.setText(charSequence == null ? "" : charSequence);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());

			if (buttons != null) {
				for (DialogButton btn : (ArrayList<DialogButton>) buttons) {
					Button button = new Button(this.context);
					button.setText(btn.getText());
					// If scaleFactor is still 0, initDeviceInfo is asked to fill it in. If it
					// stays 0, the height falls back to 96 px; with a scaleFactor of 1.5 the
					// button is 72 px high.
					if(AppConfig.scaleFactor == 0) {
						DlnaManager.getInstance().initDeviceInfo();
					}					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							AppConfig.scaleFactor == 0 ? (int) (48.0F * 2) : (int) (48.0F * AppConfig.scaleFactor),
							1.0F);
					layoutParams.leftMargin = 2;
					layoutParams.rightMargin = 2;
					button.setLayoutParams(layoutParams);

					// In this branch the listener receives the clicked Button as its view, unlike
					// the slot listeners, which pass null.
					button.setOnClickListener(btn.getListener());
					button.setTextColor(this.context.getResources().getColor(
							R.color.white));
					button.setBackgroundResource(R.drawable.btn_holo_selector);

					((LinearLayout) findViewById(R.id.infodialog_buttons))
							.addView(button);
				}
			}
		}
	}
}
