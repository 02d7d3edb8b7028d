/*
 * Shows a list of string items in a PopupWindow at the top right and reports the tapped index to a
 * PopupMenuListener. The constructor inflates the content and binds a PopupMenuAdapter, which
 * reads items directly. addItems appends to items, and show builds a new window each time, sized
 * from the current item count. A tap dismisses the window before the listener is told. dismiss
 * needs an earlier show, because popupWindow is only created there.
 */
package com.talletia.fullshare.common.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talletia.fullshare.common.config.AppConfig;

import java.util.ArrayList;

/**
 * Popup menu.
 */
public class PopupMenu implements AdapterView.OnItemClickListener {
    Context context;
    View contentView;
    ArrayList items;
    private ListView listView;
    private PopupWindow popupWindow;
    private PopupMenuListener listener;

    public PopupMenu(Context context, PopupMenuListener listener) {
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(this.context).inflate(com.talletia.fullshare.R.layout.custom_popmenu, null);
        items = new ArrayList();
        listView = (ListView) contentView.findViewById(com.talletia.fullshare.R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new PopupMenuAdapter(this));
    }

    private void createPopupWindow() {
        // Width is half the screen. Height allows 46 scaled units per item plus 24 pixels, so 3
        // items at scaleFactor 2 give 3*46*2+24 = 300.
        popupWindow = new PopupWindow(contentView, AppConfig.screenWidth / 2,
               (int) (items.size() * 46 * AppConfig.scaleFactor) + 24);
        // Setting a background drawable lets touches outside the window and BACK dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Items are only appended. The window size is taken in show, so add the items before calling
     * show.
     */
    public void addItems(String[] itemStrings) {
        for (String itemString : itemStrings) {
            items.add(itemString);
        }
    }

    public void show(View view, int offset) {
        createPopupWindow();
        popupWindow.setAnimationStyle(com.talletia.fullshare.R.style.PopupAnimation);
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, offset);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @Override
    public void onItemClick(AdapterView parentView, View clickedView, int clickedPosition, long id) {
        dismiss();
        listener.onItemSelected(clickedPosition);
    }
}
