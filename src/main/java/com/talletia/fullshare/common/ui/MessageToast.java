/*
 * Builds a short-duration Toast whose view is inflated from custom_toast, with its text in the
 * toast_msg view. The three constructors differ only in the starting text: none, a string resource
 * id, or a string where null becomes empty. setMessage can change the text later, because
 * messageView is the same view the toast displays.
 */
package com.talletia.fullshare.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MessageToast
{
	private Toast toast;
	/**
	 * Kept so that setMessage can change the text of the view the toast shows.
	 */
	TextView messageView;

    public MessageToast(Context context) {
        View view =
                LayoutInflater.from(context).inflate(com.talletia.fullshare.R.layout.custom_toast, null, false);
        this.messageView=((TextView)view.findViewById(com.talletia.fullshare.R.id.toast_msg));
        this.toast = new Toast(context);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(view);
    }

    public MessageToast(Context context, int messageId) {
        View view =
                LayoutInflater.from(context).inflate(com.talletia.fullshare.R.layout.custom_toast, null, false);
        this.messageView=((TextView)view.findViewById(com.talletia.fullshare.R.id.toast_msg));
        // messageId is a string resource id.
        this.messageView.setText(messageId);
        this.toast = new Toast(context);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(view);
    }

    public MessageToast(Context context, String message) {
        View view =
                LayoutInflater.from(context).inflate(com.talletia.fullshare.R.layout.custom_toast, null, false);
        this.messageView=((TextView)view.findViewById(com.talletia.fullshare.R.id.toast_msg));
        this.messageView.setText(message != null ? message : "");
        this.toast = new Toast(context);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(view);
    }

    public void show() {
        toast.show();
    }

    /**
     * Unlike the String constructor, there is no null guard here: the value goes straight to the
     * TextView.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
