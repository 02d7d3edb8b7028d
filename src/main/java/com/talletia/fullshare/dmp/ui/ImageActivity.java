/*
 * Full-screen viewer that shows images from play list group 3 one at a time, with a slideshow mode
 * and a way to switch to another renderer. Moving to an item copies its fields into currentItem,
 * then loadCurrentImage cancels any earlier load and submits a ConnectionTask that is given this
 * activity's handler. Timed work runs as delayed messages on that handler: code nextSlideMsg for
 * the next slide step, queued only while PlayState reports the slideshow running, and code 305 to
 * hide the controls. onCreate registers a DlnaManager listener that onDestroy removes.
 */
package com.talletia.fullshare.dmp.ui;

import java.util.ArrayList;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.connection.ConnectionTask;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmc.logic.TaskManager;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.logic.SlideIntervalAdapter;
import com.talletia.fullshare.handler.BaseHandler;

public class ImageActivity extends BasicActivity {

	// ==================================================
	// Constants
	// ==================================================

	static final int nextSlideMsg = 10;

	/**
	 * Milliseconds the controls stay up before the code-305 hide message fires; see
	 * scheduleHideControls.
	 */
	private final int hideDelay = 6000;

	// ==================================================
	// UI Views — Navigation
	// ==================================================

	private ImageButton nextButton = null;

	private ImageButton previousButton = null;

	private ImageButton playButton = null;

	private ImageButton slideButton = null;

	private ImageView switchButton = null;

	private ImageView playlistButton = null;

	// ==================================================
	// UI Views — Display
	// ==================================================

	private ImageView imageView = null;

	private CustomGifView gifView = null;

	private TextView nameView = null;

	private TextView noContentView = null;

	// ==================================================
	// Image Loading
	// ==================================================

	Bitmap bitmap = null;

	/**
	 * Kept so that a new load or onDestroy can cancel the current download first.
	 */
	private ConnectionTask loadTask = null;

	// ==================================================
	// GIF Animation
	// ==================================================

	private byte[] gifData = null;

	/**
	 * Created in bindListeners; onTouchEvent passes every touch to it, so it must exist before
	 * touches arrive.
	 */
	private GestureDetector gestureDetector = null;

	// ==================================================
	// Playback State
	// ==================================================

	CurrPlayItem currentItem = null;

	/**
	 * Shared PlayState singleton holding the slideshow-running flag and the slide interval;
	 * onCreate clears its flag.
	 */
	PlayState renderManager = null;

	// ==================================================
	// Slideshow Controls
	// ==================================================

	boolean controlsVisible = true;

	// ==================================================
	// Dialogs — DMC Renderer Selection
	// ==================================================

	ListDialog dmcDialog = null;

	private RenderAdapter dmcAdapter = null;

	// ==================================================
	// Dialogs — Slideshow Interval
	// ==================================================

	ListDialog dmpDialog = null;

	SlideIntervalAdapter dmpAdapter = null;

	// ==================================================
	// Handlers & Listeners
	// ==================================================

	private BaseHandler controlListener = new ImageActivityHandler(this);

	/**
	 * Runs the delayed slide steps and control hiding, and is the handler given to each
	 * ConnectionTask. A single instance lives for the whole activity, so hasMessages and
	 * removeMessages see all pending work.
	 */
	private Handler handler = new ImageHandler(this);

	/**
	 * The dmp listeners serve the slideshow-interval dialog and the dmc listeners serve the
	 * renderer dialog; each is attached after its dialog is shown.
	 */
	DialogInterface.OnKeyListener dmpKeyListener = new ImageDialogKeyListener(
			this);

	AdapterView.OnItemClickListener dmpItemListener = new ImageIntervalItemClickListener(
			this);

	DialogInterface.OnKeyListener dmcKeyListener = new ImagePopupKeyListener(
			this);

	AdapterView.OnItemClickListener dmcItemListener = new ImageRendererItemClickListener(
			this);

	// ==================================================
	// State
	// ==================================================

	boolean suspended = false;

	/**
	 * Schedule the next slide while the slideshow is running.
	 */
	final void scheduleNextSlide() {
		// nextSlideMsg is used as the message code of the next slide step, not as a delay; the
		// delay comes from getSlideInterval(). The hasMessages check keeps at most one slide step
		// pending.
		if (renderManager.isSlideshowRunning() && !handler.hasMessages(nextSlideMsg)) {
			// Calling this again while a step is pending leaves only the first step queued, so the
			// interval does not restart.
			handler.sendEmptyMessageDelayed(nextSlideMsg, renderManager.getSlideInterval());
		}
	}

	/**
	 * Make the play list item at the given index the current item.
	 * 
	 * @param index
	 *            item index
	 */
	private void playItemAt(int index) {
		// Reads the entry at index of group 3 and copies its name, id, URL and creator into
		// currentItem; type and index are reset to 0.
		ItemInfo item = DlnaManager.getInstance().getPlayListItem(index, 3);
		currentItem.name = item.name;
		currentItem.objectId = item.objectId;
		currentItem.path = item.fileUrl;
		currentItem.serverUdn = item.creator;
		currentItem.type = 0;
		currentItem.index = 0;
		// The object id is also written to the static NewPlayList.imageObjId, then message 4099 is
		// dispatched to PlayState.
		NewPlayList.imageObjId = item.objectId;
		renderManager.dispatchMessage(4099, 0, 0, null);
	}

	/**
	 * Show GIF data using CustomGifView.
	 */
	void showGif(Object obj) {
		try {
			// A non-byte[] argument throws ClassCastException before the assignment, which is
			// swallowed, leaving gifData and the view unchanged; null passes through and
			// setGifInputStream ignores it.
			gifData = (byte[]) obj;
			gifView.setGifInputStream(gifData);
		} catch (Exception e) {
		}
	}

	/** Show slideshow interval dialog. */
	void showIntervalDialog(String message) {
		// Builds a new adapter and dialog on every call, replacing any earlier reference held in
		// dmpDialog.
		dmpAdapter = new SlideIntervalAdapter(this);
		dmpDialog = new ListDialog(this, message, dmpAdapter);
		if (null != dmpDialog) {
			dmpDialog.show();
			dmpDialog.setItemClickListener(dmpItemListener);
			dmpDialog.setOnKeyListener(dmpKeyListener);
		}
	}

	/**
	 * Select Imageview or GifView to display.
	 */
	void setGifMode(boolean flag) {
		// Hides the no-content hint set by loadCurrentImage and shows exactly one of the two image
		// views; open controls are then hidden.
		noContentView.setVisibility(View.GONE);
		if (flag) {
			imageView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.GONE);
		}

		if (controlsVisible) {
			hideControls();
		}
	}

	/**
	 * Look up the views.
	 */
	private void bindViews() {
		// Must run after setContentView and before readIntentExtras and bindListeners, which use
		// these views.
		imageView = (ImageView) findViewById(R.id.image_image);
		gifView = ((CustomGifView) findViewById(R.id.image_image_gif));
		nextButton = (ImageButton) findViewById(R.id.image_next);
		previousButton = (ImageButton) findViewById(R.id.image_previous);
		playButton = (ImageButton) findViewById(R.id.image_play);
		slideButton = ((ImageButton) findViewById(R.id.image_slide));
		switchButton = ((ImageView) findViewById(R.id.image_switch));
		playlistButton = ((ImageView) findViewById(R.id.image_playlist));
		nameView = ((TextView) findViewById(R.id.image_name));
		noContentView = ((TextView) findViewById(R.id.p_nocontent));
	}

	/**
	 * Show render selection dialog.
	 * 
	 * @param message
	 *            dialog title
	 */
	final void showDmcDialog(String message) {
		// With a renderer count of 1 there is nothing to switch to, so only a toast is shown.
		if (DlnaManager.getInstance().getRendererCount() == 1) {
			new MessageToast(AppConfig.currentActivity,
					R.string.no_render_switch).show();
		} else {
			// The slideshow is stopped and its pending step removed, so no slide advances while a
			// renderer is being picked.
			renderManager.setSlideshowRunning(false);
			playButton.setImageResource(R.drawable.ic_play_selector);
			if (handler.hasMessages(nextSlideMsg)) {
				handler.removeMessages(nextSlideMsg);
			}
			dmcAdapter = new RenderAdapter(this);
			dmcAdapter.setSelectable(true);
			dmcDialog = new ListDialog(this, message, dmcAdapter);
			if (null != dmcDialog) {
				dmcDialog.show();
				dmcDialog.setItemClickListener(dmcItemListener);
				dmcDialog.setOnKeyListener(dmcKeyListener);
			}
		}
	}

	/**
	 * Refresh render selection dialog.
	 */
	final void refreshDmcList() {
		// Does nothing until showDmcDialog has created the adapter.
		if (null != dmcAdapter) {
			dmcAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Load data from intent.
	 */
	private void readIntentExtras() {
		// Each extra is optional, and a missing key leaves that CurrPlayItem field as constructed.
		// The name is also shown in nameView when that view exists.
		Intent intent = getIntent();
		if (null != intent) {
			if (intent.hasExtra("name")) {
				currentItem.name = intent.getExtras().getString("name");
				if (nameView != null) {
					nameView.setText(currentItem.name);
				}
			}
			if (intent.hasExtra("path")) {
				currentItem.path = intent.getExtras().getString("path");

				Log.i("fullshare", "path=" + currentItem.path);
			}
			if (intent.hasExtra("sUdn")) {
				currentItem.serverUdn = intent.getExtras().getString("sUdn");

				Log.i("fullshare", "sUdn=" + currentItem.serverUdn);
			}
			if (intent.hasExtra("objId")) {
				currentItem.objectId = intent.getExtras().getString("objId");

				Log.i("fullshare", "objId=" + currentItem.objectId);
			}
		}
	}

	/**
	 * Bind listener.
	 */
	private void bindListeners() {
		// Depends on bindViews having run, since each button is read from its field.
		nextButton.setOnClickListener(new ImageNextClickListener(this));
		playButton.setOnClickListener(new ImageSlideshowToggleListener(this));
		previousButton.setOnClickListener(new ImagePreviousClickListener(
				this));
		slideButton.setOnClickListener(new ImageIntervalClickListener(this));
		switchButton.setOnClickListener(new ImageRenderClickListener(this));
		playlistButton.setOnClickListener(new ImagePlayListClickListener(this));
		gestureDetector = new GestureDetector(new ImageGestureListener(this));
	}

	/**
	 * Display no-content hint.
	 */
	private void showNoContent() {
		noContentView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		gifView.setVisibility(View.GONE);
	}

	/**
	 * Show the loaded bitmap.
	 */
	final void updateBitmap() {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Load the current image from its http path.
	 */
	private void loadCurrentImage() {
		// Any earlier task is cancelled before a new one starts, so this method keeps only one
		// load outstanding.
		if (loadTask != null) {
			loadTask.cancel();
		}
		// The no-content hint stays up until setGifMode swaps in an image view.
		showNoContent();
		// Only paths starting with "http" are fetched, with AppConfig.screenWidth passed to the
		// task; any other path leaves the no-content hint showing.
		boolean isHttp = currentItem.path.startsWith("http");
		if (isHttp) {
			loadTask = new ConnectionTask(handler, currentItem.path,
					AppConfig.screenWidth, true);
			TaskManager.getInstance().submit(loadTask);
		}
	}

	/** Show control layout. */
	final void showControls() {
		findViewById(R.id.image_detail_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.image_control_layout).setVisibility(View.VISIBLE);
		controlsVisible = true;
	}

	/** Hide control layout. */
	final void hideControls() {
		findViewById(R.id.image_detail_layout).setVisibility(View.GONE);
		findViewById(R.id.image_control_layout).setVisibility(View.GONE);
		controlsVisible = false;
	}

	/** Recycle the bitmap. */
	final void recycleBitmap() {
		try {
			if (null != bitmap) {
				// The field is reset so later calls skip the already recycled bitmap; any
				// exception from recycling is swallowed.
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
		}
	}

	/** Go to next image. */
	final void playNext() {
		// Example: with 5 items and the current one at index 4, ++index gives 5, which equals the
		// count, so playback pauses if running and a "last" toast appears. At index 2 it moves to
		// index 3, turns the slideshow on and shows the pause icon.
		int itemCount = getItemCount();
		int index = getCurrentIndex();
		if (0 == itemCount) {
			return;
		}
		if (++index == itemCount) {
			if (renderManager.isSlideshowRunning()) {
				pausePlayback();
			}
			new MessageToast(AppConfig.currentActivity, R.string.last).show();
		} else {
			playItemAt(index);
			updateNameText();
			renderManager.setSlideshowRunning(true);
			playButton.setImageResource(R.drawable.ic_pause_selector);
			loadCurrentImage();
		}
	}

	/** Get current image index. */
	final int getCurrentIndex() {
		// The position is found by matching currentItem.objectId within the group 3 play list.
		ArrayList<ItemInfo> list = DlnaManager.getInstance().getPlayListItems(3);
		return DlnaManager.getInstance().indexOfItem(list, currentItem.objectId);
	}

	/** Get list item amount. */
	final int getItemCount() {
		return DlnaManager.getInstance().getGroupItemCount(3);
	}

	/** Go to previous image. */
	final void playPrevious() {
		// Index 0, or a list of one item, only shows a "first" toast. Otherwise the previous item
		// is loaded and, as in playNext, the slideshow is switched on.
		int itemCount = getItemCount();
		int index = getCurrentIndex();
		if (0 == itemCount) {
			return;
		}
		if (itemCount == 1 || index == 0) {
			new MessageToast(AppConfig.currentActivity, R.string.first).show();
		} else {
			playItemAt(index - 1);
			updateNameText();
			renderManager.setSlideshowRunning(true);
			playButton.setImageResource(R.drawable.ic_pause_selector);
			loadCurrentImage();
		}
	}

	/** Do resume operation. */
	final void resumePlayback() {
		// Reloads the current image rather than advancing; the next slide step is queued by
		// scheduleNextSlide, not here.
		renderManager.setSlideshowRunning(true);
		playButton.setImageResource(R.drawable.ic_pause_selector);
		loadCurrentImage();
		hideControls();
	}

	/** Do pause operation. */
	final void pausePlayback() {
		// Clears the flag and any pending slide step, then brings the controls back so the
		// slideshow can be restarted.
		renderManager.setSlideshowRunning(false);
		playButton.setImageResource(R.drawable.ic_play_selector);
		if (handler.hasMessages(nextSlideMsg)) {
			handler.removeMessages(nextSlideMsg);
		}
		showControls();
	}

	/** Update name text. */
	private void updateNameText() {
		nameView.setText(currentItem.name);
	}

	/** Schedule hiding the controls after the hide delay. */
	final void scheduleHideControls() {
		// Keeps at most one hide message pending, so a second call does not push the hide time
		// back.
		if (!handler.hasMessages(305)) {
			handler.sendEmptyMessageDelayed(305, this.hideDelay);
		}
	}

	/** Cancel the pending hide of the controls. */
	final void cancelHideControls() {
		// Removes a pending code-305 hide, so the controls stay as they are until hidden another
		// way.
		if (handler.hasMessages(305)) {
			handler.removeMessages(305);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Operation when create activity for the first time. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Full-screen, keep-screen-on and no-title are set before setContentView, since
		// requestWindowFeature must come before it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageview);
		// Registered here and removed in onDestroy; PlayState's flag is cleared before the views
		// and intent data are bound.
		DlnaManager.getInstance().addListener(controlListener);
		currentItem = new CurrPlayItem();
		renderManager = PlayState.getInstance();
		renderManager.clearFlag();
		bindViews();
		readIntentExtras();
		bindListeners();
	}

	/** Dismiss dialogs, cancel loading and clear pending messages. */
	@Override
	public void onDestroy() {
		// Open dialogs are dismissed before the window goes away.
		if (null != dmcDialog && dmcDialog.isShowing()) {
			dmcDialog.dismiss();
		}
		if (null != dmpDialog && dmpDialog.isShowing()) {
			dmpDialog.dismiss();
		}
		super.onDestroy();
		// The download is cancelled, the bitmap recycled and the shared slideshow flag cleared, so
		// the singleton no longer reports a running slideshow after this activity ends.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		recycleBitmap();
		renderManager.setSlideshowRunning(false);
		// Pending slide steps and messages with code 257 are removed from the handler.
		if (handler.hasMessages(nextSlideMsg)) {
			handler.removeMessages(nextSlideMsg);
		}
		if (handler.hasMessages(257)) {
			handler.removeMessages(257);
		}
		DlnaManager.getInstance().removeListener(controlListener);
	}

	/** Operation when activity suspended. */
	@Override
	protected void onPause() {
		super.onPause();
		// When suspended is true, pausing and resuming leave playback untouched.
		if (!suspended) {
			pausePlayback();
		}
	}

	/** Operation when activity come back or started. */
	@Override
	public void onResume() {
		super.onResume();
		// Controls always reappear on resume. Example: with 3 items, index 0 or 1 resumes the
		// slideshow and hides them again, while index 2 (the last) or a single-item list only
		// reloads the image.
		showControls();
		if (!suspended) {
			if (getItemCount() > 1 && getCurrentIndex() < (getItemCount() - 1)) {
				resumePlayback();
			} else {
				loadCurrentImage();
			}
		}
	}

	/** Operation when activity stopped. */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Catch touch event. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result is returned as whether the
		// event was handled.
		return this.gestureDetector.onTouchEvent(event);
	}
}
