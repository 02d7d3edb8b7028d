/*
 * A folder picker over external storage that lets the user tick folders to share. It starts at
 * rootPath, the parent of the primary storage directory, and lists the storage volumes there.
 * Tapping an unticked row descends into it with DlnaServerManager.listFolders; Back or the title
 * area climbs one level through goUp. Each move replaces files, points the adapter at that same
 * list and sets the title to currentPath. Leaving from the top saves the shared folders, and event
 * 13 from EventDispatcher also closes the screen.
 */
package com.talletia.fullshare.dms.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.receiver.EventCallback;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.dms.logic.DlnaServerManager;
import com.talletia.fullshare.dms.logic.ExternalStorage;
import com.talletia.fullshare.dms.logic.FileItem;
import com.talletia.fullshare.dms.logic.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Class for showing the directory menu and choosing directory
 */

public class LocalFileActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, EventCallback {

	private ListView listView;
	private ArrayList files;
	private String currentPath;
	private String rootPath;
	private FileListAdapter fileAdapter;
	private TextView titleView;
	private RelativeLayout chooseArea = null;
	private View.OnClickListener backClickListener = new LocalFileBackListener(this);

	/**
	 * Goes up one level. At the root, or when there is no parent, it saves the shared folders and
	 * closes. When the parent is the root, it reloads the storage volume list; otherwise it lists
	 * the parent's folders. It always returns true.
	 */
	boolean goUp() {
		if (currentPath.equals(rootPath)) {

			DlnaServerManager.getInstance().saveSharedFolders();
			finish();

		} else {

			File currentDir = new File(currentPath);
			String parentPath = currentDir.getParent();
			// For example, with rootPath /mnt, going up from /mnt/sdcard/Music lists /mnt/sdcard
			// with listFolders. From /mnt/sdcard the parent equals rootPath, so the volume list is
			// reloaded instead.
			if (rootPath.equals(parentPath)) {

				files = ExternalStorage.getInstance().listStorageFiles();
				currentPath = rootPath;
				fileAdapter.items = files;
				fileAdapter.notifyDataSetChanged();
				titleView.setText(currentPath);
			} else if (parentPath == null) {
				DlnaServerManager.getInstance().saveSharedFolders();
				finish();
				return true;
			} else {
				currentPath = parentPath;
				files = DlnaServerManager.getInstance().listFolders(currentPath);
				fileAdapter.items = files;
				fileAdapter.notifyDataSetChanged();
				titleView.setText(currentPath);
			}
		}
		return true;
	}

	public void onEvent(Object sender, int eventId) {
		super.onEvent(sender, eventId);
		switch (eventId) {
		case 13:

			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.local_file);
		listView = (ListView) findViewById(R.id.file_listview);
		titleView = (TextView) findViewById(R.id.title_localfile);
		File rootDir = Environment.getExternalStorageDirectory();
		// The picker's top level is one above the storage directory, for example /mnt for
		// /mnt/sdcard, so the volumes show as its children.
		rootPath = rootDir.getParent();
		files = ExternalStorage.getInstance().listStorageFiles();
		currentPath = rootPath;
		fileAdapter = new FileListAdapter(this, files);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(this);
		titleView.setText(currentPath);
		chooseArea = (RelativeLayout) findViewById(R.id.file_choose_title);
		chooseArea.setOnClickListener(backClickListener);
		EventDispatcher.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (files != null) {
			// files is the same list object the adapter holds, so clearing it empties the adapter
			// too.
			files.clear();
			files = null;
		}
		EventDispatcher.getInstance().removeListener(this);
	}

	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		FileItem item = (FileItem) files.get(position);
		if (item == null) {
			fileAdapter.notifyDataSetChanged();
		} else if (!item.checked) {
			currentPath = item.path;
			files = DlnaServerManager.getInstance().listFolders(item.path);
			fileAdapter.items = files;
			fileAdapter.notifyDataSetChanged();
			titleView.setText(currentPath);

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// goUp always returns true, which consumes Back, so the activity finishes only when
			// goUp itself decides to.
			return goUp();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
