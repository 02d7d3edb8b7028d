/*
 * Shows one playlist group, chosen by the "type" extra, and lets the user open an item or pick
 * several to delete, download or upload. Item data comes from DlnaManager through PlayListAdapter.
 * Changes from DlnaManager and PlayState reach the screen through one handler, registered in
 * onCreate and removed in onDestroy. Multi-select keeps its picks in the static selectedItems map
 * and its mode in selectState; a long press enters it, and exitMultiSelect or Back leaves it. The
 * renderer, server and confirm dialogs share listDialog, confirmDialog and keyListener, with
 * listener objects that take this activity and call its package-level methods.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.common.ui.PopupMenu;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.DownloadNotification;
import com.talletia.fullshare.dmc.logic.PlayListAdapter;
import com.talletia.fullshare.dmc.logic.ServerChoiceAdapter;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.dmc.logic.TransferNotification;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.ImageActivity;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.dmp.ui.VideoActivity;
import com.talletia.fullshare.handler.BaseHandler;

import java.util.HashMap;

public class NewPlayList extends BasicActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Set to the adapter's row count each time multi-select is entered.
     */
    int itemCount;
    private RelativeLayout titleLayout;
    private RelativeLayout multiSelectTitleLayout;
    private RelativeLayout backLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout customMenuLayout;

    private LinearLayout bottomMenuLayout;
    private LinearLayout deleteLayout;
    private LinearLayout downloadLayout;
    private LinearLayout uploadLayout;
    private LinearLayout cancelLayout;
    private RelativeLayout selectAllLayout;

    private TextView titleView;
    private TextView actionModeTitle;

    private ImageView deleteImage;
    private ImageView downloadImage;
    private ImageView uploadImage;

    private ListView listView;

    PlayListAdapter playListAdapter;
    TextView noContentView;
    ListDialog listDialog;
    InfoDialog confirmDialog = null;
    ServerChoiceAdapter serverAdapter = null;
    RenderAdapter renderAdapter = null;
    
    /**
     * This class never assigns it; uploadSelected reads it as the upload destination.
     */
    String serverUdn;


    /**
     * True from enterMultiSelect until exitMultiSelect or resetSelection. onItemLongClick and Back
     * check it to decide whether to enter or leave the mode.
     */
    boolean multiSelectMode = false;
    /**
     * openItem reads this row; this class never assigns it after its initial 0.
     */
    int selectedPosition = 0;
    /**
     * 2 at start, 1 after toggleSelectAll selects every row, and 0 after exitMultiSelect. Because
     * it is static, every instance shares the value.
     */
    public static int selectState = 2;
    /**
     * Keys are Integer list positions. Values are the row id from a long-press or 0L from
     * select-all. The map is static, so every instance shares it; onDestroy clears it and leaves it
     * in place for a screen still open, and resetSelection creates a new one.
     */
    public static HashMap selectedItems;

    /**
     * openItem sets these to the object id of the item last sent to the local music, video or
     * image player, one field per type.
     */
    public static String musicObjId, videoObjId, imageObjId;

    /**
     * v1 goes to the no-content text and v2 to the list, so passing VISIBLE then GONE shows the
     * empty message.
     */
    private void setEmptyViewVisibility(int v1, int v2) {
		noContentView.setVisibility(v1);
		listView.setVisibility(v2);
	}
    
    /**
     * One handler serves both DlnaManager and PlayState, and initAdapter also passes it to the
     * adapter.
     */
    private BaseHandler changeListener = new NewPlayListHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new NewPlayListItemClickListener(this);


    void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, new NewPlayListSelectionListener(this));
        String[] titles = getResources().getStringArray(R.array.mutiselect_menu);
        popupMenu.addItems(titles);
        //show at the bottom of the view
        int[] location = new int[2];
        menuLayout.getLocationOnScreen(location);
        // The popup sits just under the menu button: its y is the button's top on screen plus its
        // height, minus 10. A button at 100 with height 48 gives 138.
        int y = menuLayout.getHeight() + location[1] - 10;
        popupMenu.show(menuLayout, y);
    }

    /**
     * Builds a new RenderAdapter and ListDialog on every call, replacing listDialog, then attaches
     * the shared key listener and the renderer click listener after showing it.
     */
    void showRendererDialog(String content) {
        renderAdapter = new RenderAdapter(this);
        listDialog = new ListDialog(this, content, renderAdapter);
        AdapterView.OnItemClickListener listener = rendererItemClickListener;
        if (null != listDialog) {
            listDialog.show();
            listDialog.setOnKeyListener(keyListener);
            listDialog.setItemClickListener(listener);
        }
    }

    AdapterView.OnItemClickListener rendererItemClickListener = new NewPlayListRendererItemClickListener(this);
    
    /**
     * Creates the dialog only when listDialog is null; only on that path are serverAdapter and
     * serverItemClickListener attached.
     */
    final void showServerDialog(String content) {
        AdapterView.OnItemClickListener listener = null;
        if (null == listDialog) {
            serverAdapter = new ServerChoiceAdapter(this);
            serverAdapter.setTextColor(Color.BLACK);
            listDialog = new ListDialog(this, content, serverAdapter);

            listener = serverItemClickListener;
        }
        if (null != listDialog) {
            listDialog.show();
            listDialog.setOnKeyListener(keyListener);
            listDialog.setItemClickListener(listener);
        }
    }

    AdapterView.OnItemClickListener serverItemClickListener = new NewPlayListServerItemClickListener(this);

    DialogInterface.OnKeyListener keyListener = new 
NewPlayListKeyListener(this);

    /**
     * Turns off multi-select and replaces selectedItems with a new empty map. onCreate relies on
     * this to create the static map.
     */
    private void resetSelection() {
        multiSelectMode = false;
        if (playListAdapter != null) {
            playListAdapter.setMarkMode(multiSelectMode);
        }
        selectedItems = new HashMap();

    }

    /**
     * Notifies only the adapters already created; serverAdapter and renderAdapter stay null until
     * their dialogs are first built.
     */
    final void refreshAdapters() {
        if (playListAdapter != null) {
            playListAdapter.notifyDataSetChanged();
        }
        if (serverAdapter != null) {
            serverAdapter.notifyDataSetChanged();
        }
        if (renderAdapter != null) {
            renderAdapter.notifyDataSetChanged();
        }
    }

    final void updateTitle() {
        // With no keys the title shows the tab_to_select text. With 3 keys it shows "3" followed
        // by the tab_selected text.
        actionModeTitle.setText(selectedItems.size() == 0 ? getString(R.string.tab_to_select) : selectedItems.size() + getString(R.string.tab_selected));
    }

    /**
     * Hides the menu when the current group has no items in DlnaManager and shows it otherwise. It
     * does nothing before initAdapter has built the adapter.
     */
    final void updateMenuVisibility() {
        if (playListAdapter != null) {
            int playListType = playListAdapter.getPlayListType();
            int itemCount = DlnaManager.getInstance().getGroupItemCount(playListType);
            if (itemCount == 0) {
                customMenuLayout.setVisibility(View.GONE);
            } else {
                customMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When not all selected, puts keys 0 to count-1 with value 0L (a group of 3 gives keys 0, 1
     * and 2) and sets selectState to 1; an empty group adds no key and leaves selectState
     * unchanged. When all selected, it clears the map and leaves multi-select, and exitMultiSelect
     * then overwrites the 2 with 0.
     */
    final void toggleSelectAll() {
        if (selectState != 1) {
            for (int i = 0; i < DlnaManager.getInstance().getGroupItemCount(playListAdapter.getPlayListType()); i++) 
            	{
                selectedItems.put(i, 0L);
                selectState = 1;
            }
            playListAdapter.notifyDataSetChanged();
            updateBottomButtons();
        } else {
            selectedItems.clear();
            selectState = 2;
            exitMultiSelect();
        }
    }

    private void showMultiSelectBar() {
        bottomMenuLayout.setVisibility(View.VISIBLE);
        playListAdapter.setSelectionMode(true);
    }

    private void showMultiSelectTitle() {
        titleLayout.setVisibility(View.GONE);
        multiSelectTitleLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Must run after initViews because it attaches to listView. Without a "type" extra the adapter
     * shows group 1. Taps go to NewPlayListItemClickListener and long presses to onItemLongClick
     * in this class.
     */
    public void initAdapter(){
    	 playListAdapter = new PlayListAdapter(this, changeListener);
         Intent intent = this.getIntent();
         int type = 1;
         if (intent != null && intent.hasExtra("type")) {
             Bundle bd = intent.getExtras();
             type = bd.getInt("type");
         }
         playListAdapter.setPlayListType(type);
         listView.setAdapter(playListAdapter);
         listView.setOnItemClickListener(itemClickListener);
         listView.setOnItemLongClickListener(this);
    }
    
    public void initViews(){
    	 // Every later method assumes these fields are set, so onCreate calls this first. The
    	 // custom menu starts hidden until updateMenuVisibility finds items.
    	 titleLayout = (RelativeLayout) findViewById(R.id.playlist_title_layout);
         backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
         backLayout.setBackgroundResource(R.drawable.menu_bg);
         titleView = (TextView) findViewById(R.id.custom_set_title);
         titleView.setText(R.string.title_play_list);
         menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
         customMenuLayout = (RelativeLayout) findViewById(R.id.custom_menu_layout);
         customMenuLayout.setVisibility(View.GONE);
         multiSelectTitleLayout = (RelativeLayout) findViewById(R.id.playlist_multiselect_title);
         deleteLayout = (LinearLayout) findViewById(R.id.playlist_delete);
         downloadLayout = (LinearLayout) findViewById(R.id.playlist_download);
         uploadLayout = (LinearLayout) findViewById(R.id.playlist_upload);
         deleteImage = (ImageView) findViewById(R.id.playlist_delete_image);
         downloadImage = (ImageView) findViewById(R.id.playlist_download_image);
         uploadImage = (ImageView) findViewById(R.id.playlist_upload_image);
         listView = (ListView) findViewById(R.id.newplaylist);
         bottomMenuLayout = (LinearLayout) findViewById(R.id.linearLayout_menu);
         selectAllLayout = (RelativeLayout) findViewById(R.id.action_mode_all);
         actionModeTitle = (TextView) findViewById(R.id.action_mode_title);
         cancelLayout = (LinearLayout) findViewById(R.id.action_mode_cancel);
    }
    
    public void bindListeners(){
    	// Each listener receives this activity and calls back into it; the layouts must already be
    	// found by initViews.
    	selectAllLayout.setOnClickListener(new NewPlayListSelectAllClickListener(this));
	   	cancelLayout.setOnClickListener(new NewPlayListCancelClickListener(this));
	   	menuLayout.setOnClickListener(new NewPlayListMenuClickListener(this));
	   	backLayout.setOnClickListener(new NewPlayListCloseClickListener(this));
	   	deleteLayout.setOnClickListener(new NewPlayListClearClickListener(this));   
	   	downloadLayout.setOnClickListener(new NewPlayListDownloadClickListener(this));
	   	uploadLayout.setOnClickListener(new NewPlayListSelectServerClickListener(this));
    }
    
    /**
     * Shows the bottom bar and the multi-select title and puts the adapter in mark mode. It leaves
     * selectedItems alone, so the caller adds the first pick.
     */
    public void enterMultiSelect() {
        showMultiSelectBar();
        showMultiSelectTitle();
        multiSelectMode = true;
        if (playListAdapter != null) {
            playListAdapter.setMarkMode(multiSelectMode);
        }
        itemCount = playListAdapter.getCount();
    }
    
    /**
     * Opens the item at selectedPosition. A null item, or a class with no media type (-1), shows a
     * toast instead. When AppConfig.currentRendererUdn is set, the item goes to the remote control
     * screen with that renderer udn. Otherwise it goes to a local player chosen by type.
     */
    final void openItem() {
        ItemInfo item = (ItemInfo) playListAdapter.getItem(selectedPosition);
        int type = -1;
        if (item != null) {
            type = MediaTypeUtil.getMediaType(item.itemClass);
        }
        if (type == -1) {
            new MessageToast(this, R.string.bad_file).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", item.name);
        intent.putExtra("sUdn", item.creator);
        intent.putExtra("position", selectedPosition);
        intent.putExtra("path", item.fileUrl);
        intent.putExtra("objId", item.objectId);
        Class cls = null;
        // A set renderer takes priority over the type: the remote screen receives the media type
        // as an extra instead of a class being chosen from it.
        if (AppConfig.currentRendererUdn != null) {
            intent.putExtra("rUdn", AppConfig.currentRendererUdn);
            intent.putExtra("type", type);
            cls = MediaControlActivity.class;
        } else {
            // Each local branch stores the object id in its static field before starting the
            // player, and only the music player gets "fromMain".
            switch (type) {
                case 1:
                    musicObjId = item.objectId;
                    intent.putExtra("fromMain", true);

                    cls = MusicActivity.class;
                    break;
                case 2:
                    videoObjId = item.objectId;
                    cls = VideoActivity.class;
                    break;
                case 3:
                    imageObjId = item.objectId;
                    cls = ImageActivity.class;
                    break;
                default:
                    return;

            }
        }
        intent.setClass(this, cls);
        // CLEAR_TOP brings an instance of the target already in the task to the front, closing the
        // screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    final void updateBottomButtons() {
        // Delete and download depend only on whether anything is selected. Upload also needs at
        // least one server from DlnaManager, so with picks but no servers only upload stays grey
        // and disabled.
        if (!selectedItems.isEmpty()) {
            deleteImage.setImageResource(R.drawable.ic_menu_delete_holo);
            downloadImage.setImageResource(R.drawable.ic_menu_download_holo);
            uploadImage.setImageResource(R.drawable.ic_menu_upload_holo);
            deleteLayout.setEnabled(true);
            downloadLayout.setEnabled(true);
            if (DlnaManager.getInstance().getServerCount() == 0) {               
                uploadImage.setImageResource(R.drawable.ic_menu_upload_holo_disabled);
                uploadLayout.setEnabled(false);
            } else {
            	uploadImage.setImageResource(R.drawable.ic_menu_upload_holo);
            	uploadLayout.setEnabled(true);
            }
        } else {
        	deleteImage.setImageResource(R.drawable.ic_menu_delete_disabled);
        	downloadImage.setImageResource(R.drawable.ic_menu_download_holo_disabled);
        	uploadImage.setImageResource(R.drawable.ic_menu_upload_holo_disabled);
            deleteLayout.setEnabled(false);
            downloadLayout.setEnabled(false);
            uploadLayout.setEnabled(false);
        }

    }
    
    final void exitMultiSelect() {
        // Clearing the static map here also drops the picks of any other NewPlayList instance. The
        // normal title bar replaces the multi-select title and bar.
        selectState = 0;
        multiSelectMode = false;
        if (playListAdapter != null) {
            playListAdapter.setMarkMode(multiSelectMode);
        }
        multiSelectTitleLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        bottomMenuLayout.setVisibility(View.GONE);
        selectedItems.clear();
        playListAdapter.setSelectionMode(false);

    }
    
    final void showDownloadConfirm() {
        // A new dialog is built on each call, and the message ends with the count_info text
        // followed by the number of picks, for example 4.
        int count = selectedItems.size();
        String message = getString(R.string.sure_to_download) + " " + getString(R.string.count_info) + count;
        confirmDialog = new InfoDialog(this, getString(R.string.app_name), message);
        confirmDialog.addButton(getString(R.string.btn_yes), downloadConfirmListener);
        confirmDialog.addButton(getString(R.string.btn_no), cancelClickListener);
        confirmDialog.setOnKeyListener(keyListener);
        confirmDialog.show();
    }
    
   View.OnClickListener downloadConfirmListener = new NewPlayListDownloadDialogClickListener(this);
   
   View.OnClickListener cancelClickListener = new NewPlayListDialogDismissClickListener(this);

   final void showUploadConfirm() {
       // Mirrors showDownloadConfirm with the upload text and uploadConfirmListener.
       int count = selectedItems.size();
       String message = getString(R.string.sure_to_upload) + " " + getString(R.string.count_info) + count;
       confirmDialog = new InfoDialog(this, getString(R.string.app_name), message);
       confirmDialog.addButton(getString(R.string.btn_yes), uploadConfirmListener);
       confirmDialog.addButton(getString(R.string.btn_no), cancelClickListener);
       confirmDialog.setOnKeyListener(keyListener);
       confirmDialog.show();
   }

   View.OnClickListener uploadConfirmListener = new NewPlayListDialogConfirmClickListener(this);
   
   final void downloadSelected() {
       // Fetches every row's item from DlnaManager by index and group, but queues a
       // DownloadNotification with TransferTaskManager only for indexes that are keys in
       // selectedItems. The map's values are never read, which is why select-all can store 0L.
       int itemCount = playListAdapter.getCount();
       for (int i = 0; i < itemCount; i++) {
           ItemInfo info = DlnaManager.getInstance().getPlayListItem(i, playListAdapter.getPlayListType());
           if (selectedItems.containsKey(i)) {
               DownloadNotification dn = new DownloadNotification(info.name);
               dn.protocolInfo = info.protocolInfo;
               dn.url = info.fileUrl;
               dn.setState(6);
               TransferTaskManager.getInstance().addDownloadTask(dn);
           }
       }
   }
   
   final void uploadSelected() {
       // Uses the same row walk as downloadSelected, and each selected item becomes an upload task
       // from its creator to serverUdn.
       int itemCount = playListAdapter.getCount();
       for (int i = 0; i < itemCount; i++) {
           ItemInfo info = DlnaManager.getInstance().getPlayListItem(i, playListAdapter.getPlayListType());
           if (selectedItems.containsKey(i)) {
               // serverUdn must be set before this runs. The first argument is whether it equals
               // AppConfig.dmsServerUdn.
               TransferNotification tn = new TransferNotification(serverUdn.equals(AppConfig.dmsServerUdn), info.name);
               tn.srcUdn = info.creator;
               tn.destUdn = serverUdn;
               tn.objectId = info.objectId;
               TransferTaskManager.getInstance().addUploadTask(tn);
           }
       }
   }

    public void initNoContentView() {
    	// Must run after initAdapter because it reads the adapter's group. An empty group shows
    	// the no-content text in place of the list.
    	noContentView = (TextView) findViewById(R.id.playlist_nocontent);
    	noContentView.setVisibility(View.VISIBLE);
		
		int n = DlnaManager.getInstance().getGroupItemCount(
				playListAdapter.getPlayListType());
		if (n == 0)
			setEmptyViewVisibility(View.VISIBLE, View.GONE);
		else
			setEmptyViewVisibility(View.GONE, View.VISIBLE);
    }

    public void scrollToSelection() {
        // Scrolls to the adapter's current position; called after a configuration change and on
        // resume.
        int index = playListAdapter.getCurrentPosition();
        listView.setSelection(index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the activity handles itself, and keeps the current item in view
        // after the layout changes.
        super.onConfigurationChanged(newConfig);
        scrollToSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newplaylist);
        // Registered here and removed in onDestroy, so updates reach this screen for its whole
        // lifetime.
        DlnaManager.getInstance().addListener(changeListener);
        PlayState.getInstance().addListener(changeListener);
        
        initViews();
        initAdapter();
        bindListeners();
        
        // resetSelection runs after initAdapter, so the adapter's mark mode is switched off, and
        // it creates the static map the other methods rely on.
        resetSelection();
        initNoContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DlnaManager.getInstance().removeListener(changeListener);
        PlayState.getInstance().removeListener(changeListener);
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Only the first long press enters multi-select and records that row with its row id. Once
        // in the mode it returns false, leaving the press unconsumed.
        if (!multiSelectMode) {
            enterMultiSelect();
            selectedItems.put(position, id);
            updateTitle();
            updateBottomButtons();
            playListAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        boolean handle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves multi-select and is consumed. Outside multi-select, and for every
                // other key, the inherited handling runs.
                if (multiSelectMode) {
                    exitMultiSelect();
                    handle = true;
                }
                break;
        }
        if (!handle) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every adapter already built, scrolls to the current item and rechecks the menu,
        // so changes made while the screen was hidden appear.
        refreshAdapters();
        scrollToSelection();
        updateMenuVisibility();
    }
    
}
