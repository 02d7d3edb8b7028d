/*
 * Shows a titled list, backed by a caller's adapter, inside an AlertDialog. In onCreate it picks
 * one of two layouts from a theme check in ThemeResourceUtil. In the themed path the list goes
 * into the alert's own frame through setView before super.onCreate. Otherwise the dialog's own
 * layout, with a separate title view, is set after super.onCreate. listView exists only after
 * onCreate, so a listener passed to setItemClickListener before the dialog is created is dropped.
 */
package com.talletia.fullshare.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.fullshare.common.log.ThemeResourceUtil;

public class ListDialog extends AlertDialog {
    Context context;
    ListView listView;
    TextView titleView;
    BaseAdapter adapter;
    String title;

    public ListDialog(Context context, String title, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.title = title;
        this.adapter = adapter;
    }

    public void setItemClickListener(android.widget.AdapterView.OnItemClickListener itemclicklistener) {
        if (listView != null)
            listView.setOnItemClickListener(itemclicklistener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // setTitle and setView must come before super.onCreate, because AlertDialog builds its
        // frame from them there. The other path needs the window that super.onCreate creates
        // before setContentView and findViewById can work.
        if (ThemeResourceUtil.isZteThemeEnabled(context)) {
            setTitle(title);
            View view = LayoutInflater.from(context).inflate(com.talletia.fullshare.R.layout.listalert, null);
            listView = (ListView)view.findViewById(com.talletia.fullshare.R.id.alert_list);
            listView.setAdapter(adapter);
            setView(view);
            setCanceledOnTouchOutside(false);
            super.onCreate(bundle);
        } else {
            super.onCreate(bundle);
            setCanceledOnTouchOutside(false);
            setContentView(com.talletia.fullshare.R.layout.listdialog);
            listView = (ListView)findViewById(com.talletia.fullshare.R.id.listdialog_item);
            listView.setAdapter(adapter);
            titleView = (TextView)findViewById(com.talletia.fullshare.R.id.set_title);
            titleView.setText(title != null ? title : "");
        }
    }
}
