/*
 * An Android screen that browses one container of a media server, loads its entries in batches,
 * and lets the user play, queue, download or upload them. onCreate registers a listener with the
 * DlnaManager singleton, reads the browse target from the launching intent and submits a
 * BrowseTask that reports through handler. bindAdapter pushes a loaded container as a new level,
 * and applyListResult merges later batches into it. Back pops one level with reloadData, or
 * finishes at the root. A long press starts an action mode whose selection lives in the static
 * selectedItems map and selectAllState, keyed by list position.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.mediainfo.ContainerInfo2;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.mediainfo.ObjectInfo;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.common.ui.PopupMenu;
import com.talletia.fullshare.common.ui.SearchDialog;
import com.talletia.fullshare.dmc.logic.BrowseTask;
import com.talletia.fullshare.dmc.logic.TaskManager;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.DownloadNotification;
import com.talletia.fullshare.dmc.logic.MediaAdapter;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmc.logic.ServerChoiceAdapter;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.dmc.logic.TransferNotification;
import com.talletia.fullshare.dmp.ui.ImageActivity;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.dmp.ui.VideoActivity;
import com.talletia.fullshare.handler.BaseHandler;

import java.util.HashMap;

/**
 * Long presses are handled by the activity itself. Every other callback is a separate listener
 * object that is built with this activity and calls its package-private methods.
 */
public class MediaList extends BasicActivity implements AdapterView.OnItemLongClickListener {
	/**
	 * This map is shared by every MediaList instance. It is null before the first onCreate;
	 * onDestroy clears it and leaves it in place for a screen still open.
	 */
	public static HashMap selectedItems;
	
	private TextView titleText, serverInfoText;
	private ProgressBar progressBar;
	private ListView mediaListView;
	private View moreView;
	/**
	 * Static, so it is shared across instances. onKeyDown checks it so that Back leaves the action
	 * mode before it leaves the level.
	 */
	public static boolean inActionMode = false;
	private RelativeLayout actionModeTitleLayout, titleLayout, menuLayout, customMenuLayout, titleLayoutBack;
	private TextView actionModeTitle;
	private LinearLayout actionModeCancel, actionModePlay, actionModeAdd, actionModeDownload, actionModeUpload, actionModeBottom;
	private RelativeLayout actionModeAll;
	MediaAdapter mediaAdapter;
	SearchDialog searchDialog = null;
	BrowseTask loadTask = null;
	String serverUdn = null;
	String currentUdn = null;
	String serverObjId = null;
	String serverName = null;
	String keyword = null;
	/**
	 * Uses three values: 2 is the initial state and the state set by resetSelectAllState, 1 means
	 * all are selected, and 0 is set by exitActionMode. toggleSelectAll treats 2 the same as 0.
	 */
	public static int selectAllState = 2;
	/**
	 * Index into DlnaManager's current entries that playCurrentItem plays. It is set outside this
	 * class's shown methods.
	 */
	int currentItemIndex;
	/**
	 * Child count reported by the container. The footer offers more entries while this exceeds
	 * loadedCount.
	 */
	private int totalCount = 0;
	/**
	 * These are final fields with constant initializers, which makes them constant variables, so
	 * showListDialog can use them as switch case labels.
	 */
	private final int playItemList = 0;
	private final int playAllList = 1;
	ListDialog listDialog = null;
	InfoDialog confirmDialog = null;
	RenderAdapter firstListAdapter = null;
	RenderAdapter secondListAdapter = null;
	ServerChoiceAdapter serverListAdapter = null;

	/**
	 * Number of entries DlnaManager holds for the current level. It is also the offset for the
	 * next BrowseTask.
	 */
	private int loadedCount = 0;
	/**
	 * Records whether moreView is attached, so addFooterView and removeFooterView are each called
	 * only once per state change.
	 */
	boolean footerAdded = false;
	boolean pendingAction = false;
	/**
	 * Cleared by cancelLoadTask. onKeyDown cancels the load instead of popping the level while
	 * this is true.
	 */
	boolean isLoading = false;
	/**
	 * Each request asks for up to three pages, so pageSize * 3 = 30 entries.
	 */
	private final int pageSize = 10;
	/**
	 * Registered with DlnaManager in onCreate and removed in onDestroy, so a destroyed screen gets
	 * no more change callbacks.
	 */
	private BaseHandler changeListener = new MediaListHandler(this);

	/**
	 * Passed to every BrowseTask and to MediaAdapter. bindAdapter also sends it message 10.
	 */
	Handler handler = new MediaListMessageHandler(this);
	
	/**
	 * All listeners are created during field initialization with a reference to this activity.
	 * They are attached to views in initViews and to dialogs as those are built.
	 */
	AbsListView.OnScrollListener scrollListener = new MediaListScrollListener(this);
	View.OnClickListener loadMoreListener = new MediaListLoadListener(this);
	AdapterView.OnItemClickListener itemClickListener = new MediaItemClickListener(this);
	View.OnClickListener actionClickListener = new MediaListButtonClickListener(this);
	DialogInterface.OnKeyListener dialogKeyListener = new MediaListKeyListener(this);	
	AdapterView.OnItemClickListener firstListItemClickListener = new MediaListRendererItemClickListener(this);
	AdapterView.OnItemClickListener secondListItemClickListener = new MediaListDeviceItemClickListener(this);
	View.OnClickListener downloadConfirmListener = new MediaListDownloadClickListener(this);
	View.OnClickListener cancelListener = new MediaListDismissDialogListener(this);
	AdapterView.OnItemClickListener serverItemClickListener = new MediaListServerItemClickListener(this);
	View.OnClickListener uploadConfirmListener = new MediaListUploadConfirmListener(this);

	
	/**
	 * The selection is added to the play lists of its media types before the success toast is shown.
	 */
	protected void showOperationSuccess() {
		DlnaManager.getInstance().playMarked();
		showToast(getString(R.string.operate_success));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, because the findViewById calls need the
		// layout. initViews runs before readIntentExtras so that titleText exists when the server
		// name is set. createFooter runs before the load, because bindAdapter attaches moreView.
		// initSelection runs last. Any message the task sends to handler is handled on the main
		// thread only after onCreate returns, so the selection map is ready by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_list);
		DlnaManager.getInstance().addListener(changeListener);
		initViews();
		readIntentExtras();
		createFooter();
		showProgress();
		loadFirstPage();
		initSelection();
	}

	private void loadFirstPage() {		
		// The first batch starts at offset 0 and asks for pageSize * 3 = 30 entries.
		loadTask = new BrowseTask(handler, serverUdn, serverObjId, serverName, 0, pageSize * 3, keyword);
		TaskManager.getInstance().submit(loadTask);
	}

	@Override
	protected void onDestroy() {
		// Each dialog that is still showing is dismissed first, because a dialog left open after
		// its activity is destroyed leaks its window.
		if (searchDialog != null && searchDialog.isShowing())
			searchDialog.dismiss();
		if (listDialog != null && listDialog.isShowing())
			listDialog.dismiss();
		if (confirmDialog != null && confirmDialog.isShowing())
			confirmDialog.dismiss();		
		DlnaManager.getInstance().removeListener(changeListener);
		// The static selection map is cleared here and kept for a screen still open; the next
		// onCreate builds a fresh one.
		if (selectedItems != null) {
			selectedItems.clear();
		}
		super.onDestroy();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.medialist_progressbar);
		mediaListView = (ListView) findViewById(R.id.media_listview);
		titleText = (TextView) findViewById(R.id.custom_set_title);
		serverInfoText = (TextView) findViewById(R.id.tab_server_info);
		mediaListView.setOnItemClickListener(itemClickListener);
		mediaListView.setOnItemLongClickListener(this);
		mediaListView.setOnScrollListener(scrollListener);
		hideList();
		actionModeTitleLayout = (RelativeLayout) findViewById(R.id.media_action_mode_title);
		titleLayout = (RelativeLayout) findViewById(R.id.media_title_layout);
		actionModeTitle = (TextView) findViewById(R.id.action_mode_title);
		actionModeCancel = (LinearLayout) findViewById(R.id.action_mode_cancel);
		actionModeCancel.setOnClickListener(actionClickListener);		
		actionModeAll = (RelativeLayout) findViewById(R.id.action_mode_all);
		actionModeAll.setOnClickListener(actionClickListener);
		menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
		menuLayout.setOnClickListener(actionClickListener);
		customMenuLayout = (RelativeLayout) findViewById(R.id.custom_menu_layout);
		customMenuLayout.setVisibility(View.GONE);
		actionModePlay = (LinearLayout) findViewById(R.id.action_mode_play);
		actionModePlay.setOnClickListener(actionClickListener);
		actionModeAdd = (LinearLayout) findViewById(R.id.action_mode_add);
		actionModeAdd.setOnClickListener(actionClickListener);
		actionModeDownload = (LinearLayout) findViewById(R.id.action_mode_download);
		actionModeDownload.setOnClickListener(actionClickListener);
		actionModeUpload = (LinearLayout) findViewById(R.id.action_mode_upload);
		actionModeUpload.setOnClickListener(actionClickListener);
		actionModeBottom = (LinearLayout) findViewById(R.id.action_mode_bottom);
		titleLayoutBack = (RelativeLayout) findViewById(R.id.title_layout_back);
		titleLayoutBack.setBackgroundResource(R.drawable.menu_bg);
		titleLayoutBack.setOnClickListener(actionClickListener);
	}

	/**
	 * Back works in order: it leaves the action mode and consumes the key, otherwise it cancels a
	 * running load and refreshes, otherwise it pops one level through reloadData. Other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (inActionMode) {
				exitActionMode();
				result = true;
			} else if (isLoading) {
				cancelLoadTask();
				refreshAdapters();
			} else {
				reloadData();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		boolean result = true;
		// Position indexes DlnaManager's current entries, which are also what the adapter shows.
		ObjectInfo obj = DlnaManager.getInstance().getItemAt(position);
		// kind 1 is a container
		if (obj.kind == 1) {
			// A long press on a container opens a search scoped to that container, using its
			// creator udn, object id and name.
			showSearchDialog(obj.creator, obj.objectId, obj.name);
		} else {
			// A press made while the action mode is already on returns false, leaving the event
			// unconsumed.
			if (!inActionMode) {
				enterActionMode();
				view.setBackgroundColor(getResources().getColor(R.color.listitembg));
				// The key is the boxed int position. Later lookups with containsKey(i) rely on
				// that Integer key type. enterActionMode has just cleared all marks before this
				// put.
				selectedItems.put(position, id);
				// In a one-entry list, the single press already selects everything: size 1 equals
				// item count 1, so selectAllState becomes 1.
				if (selectedItems.size() == getItemCount()) {
					selectAllState = 1;
				}
				updateActionModeTitle();
				refreshAdapters();
				updateActionModeButtons();
				updateSelectAllIcon();
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Sets the icon and enabled state of the four action buttons together, so each icon matches
	 * whether its button can be tapped. With an empty selection all four are disabled.
	 */
	final void updateActionModeButtons() {
		ImageView playImg = (ImageView) actionModePlay.findViewById(R.id.action_mode_play_image);
		ImageView addImg = (ImageView) actionModeAdd.findViewById(R.id.action_mode_add_image);
		ImageView downloadImg = (ImageView) actionModeDownload.findViewById(R.id.action_mode_download_image);
		ImageView uploadImg = (ImageView) actionModeUpload.findViewById(R.id.action_mode_upload_image);		
		if (!selectedItems.isEmpty()) {
			playImg.setImageResource(R.drawable.ic_menu_paly_holo);
			addImg.setImageResource(R.drawable.ic_menu_addnetwork_holo);
			actionModePlay.setEnabled(true);
			actionModeAdd.setEnabled(true);
			// Download stays disabled while the browsed server udn equals AppConfig.dmsServerUdn.
			if (AppConfig.dmsServerUdn.equals(serverUdn))
			{
				actionModeDownload.setEnabled(false);
				downloadImg.setImageResource(R.drawable.ic_menu_download_holo_disabled);
			}
			else
			{
				actionModeDownload.setEnabled(true);
				downloadImg.setImageResource(R.drawable.ic_menu_download_holo);
			}
			// Upload needs at least one known server to send to.
			if (DlnaManager.getInstance().getServerCount() == 0)
			{
				uploadImg.setImageResource(R.drawable.ic_menu_upload_holo_disabled);
				actionModeUpload.setEnabled(false);
			}
			else
			{
				uploadImg.setImageResource(R.drawable.ic_menu_upload_holo);
				actionModeUpload.setEnabled(true);
			}
			
		}
		else 
		{
			playImg.setImageResource(R.drawable.ic_menu_paly_holo_disabled);
			addImg.setImageResource(R.drawable.ic_menu_addnetwork_holo_disabled);
			downloadImg.setImageResource(R.drawable.ic_menu_download_holo_disabled);
			uploadImg.setImageResource(R.drawable.ic_menu_upload_holo_disabled);
			actionModePlay.setEnabled(false);
			actionModeAdd.setEnabled(false);
			actionModeDownload.setEnabled(false);
			actionModeUpload.setEnabled(false);
		}
	}
	
	final void playCurrentItem() {
		// The media type decides everything after this point. A null entry, or a class that
		// MediaTypeUtil does not map, gives -1 and only a bad_file toast.
		ItemInfo item = (ItemInfo) DlnaManager.getInstance().getItemAt(currentItemIndex);
		int type = item != null ? MediaTypeUtil.getMediaType(item.itemClass) : -1;
		if (type == -1) {
			new MessageToast(getApplicationContext(),
					R.string.bad_file).show();
		} else {
			// The item is toggled into its type's play list before indexOfItem runs, so the
			// position extra is looked up in the updated list.
			DlnaManager.getInstance().toggleItem(type, item);
			
			Intent intent = new Intent();
			intent.putExtra("name", item.name);
			intent.putExtra("sUdn", item.creator);
			int position = DlnaManager.getInstance().indexOfItem(DlnaManager.getInstance().getPlayListItems(type), item.objectId);
			intent.putExtra("position", position);
			intent.putExtra("path", item.fileUrl);
			intent.putExtra("objId", item.objectId);
			Class playCls = null;
			// When AppConfig.currentRendererUdn is set, playback goes to MediaControlActivity with that udn.
			// Otherwise a local player is chosen by type 1, 2 or 3.
			if (AppConfig.currentRendererUdn != null) {
				intent.putExtra("rUdn", AppConfig.currentRendererUdn);
				intent.putExtra("type", type);
				playCls = MediaControlActivity.class;
			} else {
				switch (type) {
				case 1:
					NewPlayList.musicObjId = item.objectId;
					playCls = MusicActivity.class;
					break;
				case 2:
					NewPlayList.videoObjId = item.objectId;
					playCls = VideoActivity.class;
					break;
				case 3:
					NewPlayList.imageObjId = item.objectId;
					playCls = ImageActivity.class;
					break;
				// A type that is not 1, 2 or 3 returns without starting any activity.
				default:
					return;
				}
			}
			intent.setClass(MediaList.this, playCls);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	final void playWithReplacePlaylist() {
		// Plays the first marked entry. Unlike playCurrentItem, nothing is toggled here, because
		// playAll has already built the lists with playDominant. The isReplacePlaylist extra tells
		// the player to take that list whole.
		ItemInfo item = DlnaManager.getInstance().getFirstMarked();
		int type = item != null ? MediaTypeUtil.getMediaType(item.itemClass) : -1;		
		if (type == -1) {
			new MessageToast(getApplicationContext(),
					R.string.bad_file).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", item.name);
			intent.putExtra("sUdn", item.creator);
			intent.putExtra("isReplacePlaylist", true);
			int position = DlnaManager.getInstance().indexOfItem(DlnaManager.getInstance().getPlayListItems(type), item.objectId);
			intent.putExtra("position", position);
			intent.putExtra("path", item.fileUrl);
			intent.putExtra("objId", item.objectId);
			Class playCls = null;
			if (AppConfig.currentRendererUdn != null) {
				intent.putExtra("rUdn", AppConfig.currentRendererUdn);
				intent.putExtra("type", type);
				playCls = MediaControlActivity.class;
			} else {
				switch (type) {
				case 1:
					NewPlayList.musicObjId = item.objectId;
					playCls = MusicActivity.class;
					break;
				case 2:
					NewPlayList.videoObjId = item.objectId;
					playCls = VideoActivity.class;
					break;
				case 3:
					NewPlayList.imageObjId = item.objectId;
					playCls = ImageActivity.class;
					break;
				default:
					return;
				}
			}
			intent.setClass(MediaList.this, playCls);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	final void showDownloadDialog() {
		// The count is appended directly to the text. For example, three selected entries give the
		// sure_to_download text, a space, the count_info text, and then 3.
		int count = selectedItems.size();
		String msg = getString(R.string.sure_to_download)
				+ " " + getString(R.string.count_info)
				+ count;
		// Kept in confirmDialog so onDestroy can dismiss it.
		confirmDialog = new InfoDialog(this,
				getString(R.string.app_name), msg);
		confirmDialog.addButton(getString(R.string.btn_yes),
				downloadConfirmListener);
		confirmDialog.addButton(getString(R.string.btn_no), cancelListener);
		confirmDialog.setOnKeyListener(dialogKeyListener);
		confirmDialog.show();
	}

	final void downloadSelectedItems() {
		// Walks every adapter position and queues only selected entries that are not containers.
		// Each selected entry is queued once, even if a select-all stored indexes beyond the
		// adapter's count.
		int count = mediaAdapter.getCount();
		for (int i = 0; i < count; ++i) {
			ObjectInfo obj = DlnaManager.getInstance().getItemAt(i);
			if (obj.kind == 1) {
				continue;
			} else {
				ItemInfo item = (ItemInfo) obj;
				if (selectedItems.containsKey(i)) {
					DownloadNotification dn = new DownloadNotification(item.name);
					dn.protocolInfo = item.protocolInfo;
					dn.url = item.fileUrl;
					// Each task gets state 6 before TransferTaskManager receives it.
					dn.setState(6);
					TransferTaskManager.getInstance().addDownloadTask(dn);
				}
			}
		}
	}
	
	final void showUploadDialog() {
		int count = selectedItems.size();
		String msg = getString(R.string.sure_to_upload)
				+ " " + getString(R.string.count_info)
				+ count;
		confirmDialog = new InfoDialog(this,
				getString(R.string.app_name), msg);
		confirmDialog.addButton(getString(R.string.btn_yes),
				uploadConfirmListener);
		confirmDialog.addButton(getString(R.string.btn_no), cancelListener);
		confirmDialog.setOnKeyListener(dialogKeyListener);
		confirmDialog.show();
	}

	final void uploadSelectedItems() {
		// Same walk as downloadSelectedItems. Each selected non-container entry becomes one
		// transfer from its creator server to currentUdn, which is set outside this class's shown
		// methods.
		int count = mediaAdapter.getCount();
		for (int i = 0; i < count; ++i) {
			ObjectInfo obj = DlnaManager.getInstance().getItemAt(i);
			if (obj.kind == 1) {
				continue;
			} else {
				ItemInfo item = (ItemInfo) obj;
				if (selectedItems.containsKey(i)) 
				{
					boolean bFrom = false;
					// The transfer direction flag is true only when currentUdn equals
					// AppConfig.dmsServerUdn.
					if (AppConfig.dmsServerUdn.equals(currentUdn))
					{
						bFrom = true;
					}
					TransferNotification tn = new TransferNotification(bFrom, item.name);
					tn.srcUdn = item.creator;
					tn.destUdn = currentUdn;
					tn.objectId = item.objectId;
					TransferTaskManager.getInstance().addUploadTask(tn);
				}
			}
		}
	}
	
	final void reloadData() {
		// finish only schedules closing, so the rest of the method still runs after the play lists
		// are cleared.
		if (DlnaManager.getInstance().isRoot()) {
			DlnaManager.getInstance().clearPlayLists();
			finish();
		}
		hideServerInfo();
		showList();
		// Drops the current level. The counts and object id below are then read back from the
		// level that is now on top.
		DlnaManager.getInstance().popPlayList();
		// the level shown again is a plain browse of the container its entries name as parent
		keyword = null;
		ObjectInfo first = DlnaManager.getInstance().getItemAt(0);
		// When the restored level is empty, the previous object id is kept.
		serverObjId = first != null ? first.parentId : serverObjId;
		totalCount = DlnaManager.getInstance().getChildCount();
		loadedCount = DlnaManager.getInstance().getTotalCount();
		// A load started for the level that was left is cancelled, so its result cannot land in
		// the restored one.
		cancelLoadTask();
		refreshAdapters();
		updateMenuVisibility();
		updateFooter();
	}

	final int getItemCount() {
		return DlnaManager.getInstance().getItemCount();
	}

	private void showSearchDialog(String udn, String objectId,
			String name) {

		searchDialog = new SearchDialog(this,
				getString(R.string.search_word));
		MediaListSearchListener btnSearchListener = new MediaListSearchListener(this, udn, objectId,
				name);
		MediaListDismissSearchListener btnCancelListener = new MediaListDismissSearchListener(this);

		searchDialog.addButton(getString(R.string.btn_search),
				btnSearchListener);
		searchDialog.addButton(getString(R.string.btn_no), btnCancelListener);
		searchDialog.setOnKeyListener(dialogKeyListener);
		searchDialog.show();
	}

	final void updateMenuVisibility() {
		if (getItemCount() == 0) {
			customMenuLayout.setVisibility(View.GONE);
		} else {
			customMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests thumbnails only for rows on screen. A row's adapter position is
	 * firstVisiblePosition + i; for example, with the first visible row at 20 and 8 children,
	 * positions 20 to 27 are checked. A footer row yields null and is skipped. Any exception is
	 * logged, so a failed thumbnail never breaks scrolling.
	 */
	final void loadVisibleThumbnails() {
		try {
			Object obj = null;
			int firstVisiblePosition = mediaListView
					.getFirstVisiblePosition();
			int count = mediaListView.getChildCount();
			for (int i = 0; i < count; ++i) {
				obj = mediaListView.getAdapter().getItem(
						firstVisiblePosition + i);
				// kind 2 is a media item
				if (obj != null
						&& ((ObjectInfo) obj).kind == 2) {
					((ItemInfo) obj).loadThumbnail();
				}
			}
		} catch (Exception ex) {
			Log.e("fullshare", "firstObtainThumbnail caught a exception." + ex.getMessage());
		}
	}

	/**
	 * Each extra is optional, and a missing one leaves its field null. A missing intent leaves all
	 * of them null and shows a part_failure toast.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("serverUdn")) {
				serverUdn = intent.getExtras().getString("serverUdn");				
			}
			if (intent.hasExtra("serverObjId")) {
				serverObjId = intent.getExtras().getString("serverObjId");
			}
			if (intent.hasExtra("serverName")) {
				serverName = intent.getExtras().getString("serverName");
				if (titleText != null)
					titleText.setText(serverName);
			}
			if (intent.hasExtra("keyword")) {
				keyword = intent.getExtras().getString("keyword");
			}
		} else {
			new MessageToast(getApplicationContext(),
					R.string.part_failure).show();
		}
	}
	
	final void showServerInfo() {
		serverInfoText.setVisibility(View.VISIBLE);
	}

	final void hideServerInfo() {
		serverInfoText.setVisibility(View.GONE);
	}

	final void loadNextPage() {
		// The next batch starts at loadedCount and asks for the smaller of the remaining count and
		// 30. For example, with 75 children and 60 loaded, it asks for 15.
		loadTask = new BrowseTask(handler, serverUdn, serverObjId, serverName,
				loadedCount, 
				totalCount - loadedCount > pageSize * 3 ? pageSize * 3 : totalCount - loadedCount, 
				keyword);
		TaskManager.getInstance().submit(loadTask);
	}

	/**
	 * Notifies every adapter that has been created. An adapter stays null until its list or dialog
	 * is first built, so it is skipped.
	 */
	public void refreshAdapters() {
		if (mediaAdapter != null)
		{
			mediaAdapter.notifyDataSetChanged();
		}
		if (firstListAdapter != null)
			firstListAdapter.notifyDataSetChanged();
		if (secondListAdapter != null)
			secondListAdapter.notifyDataSetChanged();
		if (serverListAdapter != null)
			serverListAdapter.notifyDataSetChanged();
	}

	/**
	 * Example: with 75 children and 30 loaded, the footer is attached and switched to its "more"
	 * state. Once 75 are loaded, it is detached.
	 */
	private void updateFooter() {
		if (totalCount > loadedCount) {
			if (!footerAdded) {
				mediaListView.addFooterView(moreView);
				footerAdded = true;
			}
			showFooterMore();
		} else {
			if (footerAdded) {
				mediaListView.removeFooterView(moreView);
				footerAdded = false;
			}
		}
		refreshAdapters();
	}
	
	/**
	 * Inflated only once. Because it is inflated without a parent, the ListView supplies its
	 * layout parameters when it is added.
	 */
	private void createFooter() {
		if (moreView == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			moreView = mInflater.inflate(R.layout.list_more, null, false);
			moreView.setOnClickListener(loadMoreListener);
		}
	}

	/**
	 * Removes the click listener while loading, so repeated taps on the footer cannot start
	 * overlapping loads. showFooterMore puts the listener back.
	 */
	final void showFooterLoading() {
		if (moreView != null) {
			moreView.setOnClickListener(null);
			moreView.findViewById(R.id.more_id).setVisibility(View.GONE);
			moreView.findViewById(R.id.load_id).setVisibility(View.VISIBLE);
		}
	}
	
	private void showFooterMore() {
		if (moreView != null) {
			moreView.setOnClickListener(loadMoreListener);
			moreView.findViewById(R.id.more_id).setVisibility(View.VISIBLE);
			moreView.findViewById(R.id.load_id).setVisibility(View.GONE);
		}
	}
	
	final void enterActionMode() {
		// On an empty list this does nothing, so no action mode can exist without entries.
		if (getItemCount() != 0) {
			inActionMode = true;
			titleLayout.setVisibility(View.GONE);
			actionModeTitleLayout.setVisibility(View.VISIBLE);
			refreshAdapters();
			actionModeBottom.setVisibility(View.VISIBLE);
			DlnaManager.getInstance().setAllMarked(false);
		}
	}

	final void exitActionMode() {
		// Sets 0 rather than 2. toggleSelectAll handles both the same way, but updateSelectAllIcon
		// shows the plain icon for either.
		selectAllState = 0;
		inActionMode = false;
		actionModeTitleLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		selectedItems.clear();
		refreshAdapters();
		actionModeBottom.setVisibility(View.GONE);
	}

	private void initSelection() {
		inActionMode = false;
		// Replaces the shared static map, so any selection left in it is dropped when a new screen
		// starts.
		selectedItems = new HashMap();
	}

	final void resetSelectAllState() {
		selectAllState = 2;
	}

	final void updateActionModeTitle() {
		// Shows tab_to_select when nothing is selected. Otherwise it shows the count followed by
		// tab_selected, for example 3 followed by the tab_selected text.
		actionModeTitle.setText(selectedItems.size() == 0 ? getString(R.string.tab_to_select)
				: new StringBuilder("" + selectedItems.size()).append(getString(R.string.tab_selected)).toString());
	}
	
	/**
	 * The state moves from 2 or 0 to 1, and from 1 to 0. Going to 1 puts keys 0 to
	 * getTotalCount()-1 with value 0L and marks all entries in DlnaManager. Going to 0 clears the
	 * selection, unmarks everything and leaves the action mode.
	 */
	final void toggleSelectAll() {
		if (selectAllState == 2) {
			selectAllState = 0;
		}
		selectAllState = 1 - selectAllState;
		if (selectAllState == 1) {
			for (int index = 0; index < DlnaManager.getInstance().getTotalCount(); ++index) {
				selectedItems.put(index, 0L);
			}
			DlnaManager.getInstance().setAllMarked(true);
			// The shown number comes from getItemCount() rather than from the map size.
			actionModeTitle.setText(selectedItems.size() == 0 ? getString(R.string.tab_to_select)
					: new StringBuilder("" + getItemCount()).append(getString(R.string.tab_selected)).toString());
			refreshAdapters();			
			updateActionModeButtons();
			updateSelectAllIcon();
		} else {
			selectedItems.clear();
			DlnaManager.getInstance().setAllMarked(false);
			exitActionMode();
		}
	}
	
	final void updateSelectAllIcon() {
		ImageView img = (ImageView) findViewById(R.id.action_mode_all_image);
		if (selectAllState == 1) {
			img.setImageResource(R.drawable.ic_mark_all_selected);
		} else {
			img.setImageResource(R.drawable.ic_mark_all);
		}
	}
	
	final void playAll() {
		// playDominant prepares the play lists from the marked entries before either branch runs.
		DlnaManager.getInstance().playDominant();
		// The list is played directly only when currentRendererUdn is not "fullshare" and names a known
		// renderer. Otherwise the renderer list dialog (type 1) is offered.
		if (!"fullshare".equals(AppConfig.currentRendererUdn) && DlnaManager.getInstance().hasRenderer(AppConfig.currentRendererUdn)) {
			playWithReplacePlaylist();
		} else {
			showListDialog(1, getString(R.string.render_title));
		}
	}

	/**
	 * Builds a renderer chooser only while listDialog is null. That field is shared with
	 * showServerDialog, so only one list dialog is ever built through it. show is called before
	 * the key and item listeners are set.
	 */
	void showListDialog(int listType, String title) {
		AdapterView.OnItemClickListener listener = null;
		if (listDialog == null) {
			switch (listType) {
			// playItemList (0) and playAllList (1) are the list types, each with its own adapter and
			// click listener.
			case playItemList:
				firstListAdapter = new RenderAdapter(this);
				listDialog = new ListDialog(this, title, firstListAdapter);
				listener = firstListItemClickListener;
				break;
			case playAllList:			
				secondListAdapter = new RenderAdapter(this);
				listDialog = new ListDialog(this, title, secondListAdapter);
				listener = secondListItemClickListener;
				break;
			default:
				break;
			}
			if (listDialog != null) {
				listDialog.show();
				listDialog.setOnKeyListener(dialogKeyListener);
				listDialog.setItemClickListener(listener);
			}
		}
	}

	void showMultiSelectMenu(View view) {
		PopupMenu menu = new PopupMenu(this, new MediaListMultiSelectMenuListener(this));
		menu.addItems(getResources().getStringArray(R.array.mutiselect_menu));
		// The menu is placed just below the menu button, raised by 10 pixels. For example, a
		// 48-pixel-high button at screen y 100 gives 148 - 10 = 138.
		int height = menuLayout.getHeight();
		int[] location = new int[2];
		menuLayout.getLocationOnScreen(location);
		// place the menu just below the menu button
		int offsetY = height + location[1];
		menu.show(menuLayout, offsetY - 10);
	}

	void showServerDialog(String title) {
		// The server adapter is created once and then reused. No dialog appears while it lists no
		// servers.
		AdapterView.OnItemClickListener listener = null;
		if (serverListAdapter == null) {
			serverListAdapter = new ServerChoiceAdapter(this);
		}
		if (serverListAdapter.getCount() != 0) {
			if (listDialog == null) {
				serverListAdapter.setTextColor(Color.BLACK);				
				listDialog = new ListDialog(this, title, serverListAdapter);
				listener = serverItemClickListener;
			}
			if (listDialog != null) {
				listDialog.show();
				listDialog.setOnKeyListener(dialogKeyListener);
				listDialog.setItemClickListener(listener);
			}
		}
	}

	private void showToast(String msg) {
		new MessageToast(getApplicationContext(), msg).show();
	}

	final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	final void showList() {
		mediaListView.setVisibility(View.VISIBLE);
	}

	final void hideList() {
		mediaListView.setVisibility(View.GONE);
	}

	void bindAdapter(ContainerInfo2 container) {				
		// A running load is cancelled before the new container is pushed as a new level, so a
		// stale batch cannot merge into it.
		cancelLoadTask();
		DlnaManager.getInstance().pushPlayList(container);
		refreshAdapters();
		loadedCount = DlnaManager.getInstance().getTotalCount();
		totalCount = container.childCount;
		handler.sendEmptyMessage(10);
		mediaAdapter = new MediaAdapter(this, handler);
		// The footer is added before setAdapter and removed right after. ListView then wraps the
		// adapter in a footer-capable adapter, which on older Android versions is required before
		// addFooterView can be used later. updateFooter then re-attaches the footer if more
		// entries remain.
		mediaListView.addFooterView(moreView);
		mediaListView.setAdapter(mediaAdapter);
		mediaListView.removeFooterView(moreView);
		updateFooter();
	}

	void applyListResult(ContainerInfo2 container) {
		// A later batch for the same container is merged into the current level rather than
		// pushed. The counts are then updated from the merged total.
		DlnaManager.getInstance().mergePlayList(container);
		refreshAdapters();
		loadedCount = DlnaManager.getInstance().getTotalCount();
		totalCount = container.childCount;
		updateFooter();
	}

	final void cancelLoadTask() {
		// isLoading is cleared only when a task exists. With no task, the flag is left unchanged.
		if (loadTask != null) {
			isLoading = false;
			loadTask.cancel();
			loadTask = null;
		}
	}
	
	@Override
	protected void onStop() {
		// Leaving the foreground drops the selection and the action mode, so a returning user sees
		// the normal title bar.
		exitActionMode();
		super.onStop();
	}
}
