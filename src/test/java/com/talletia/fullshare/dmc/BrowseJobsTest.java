/*
 * Browses a LAN served by the ShadowDLNAInterface, configured through system properties.
 * dlna.servers lists folders joined by the path separator, each folder becoming one server named
 * after it; dlna.renderers gives renderer names; dlna.delay slows browses. setUp builds a
 * temporary tree of media files and initialises DlnaManager. Each test then starts UPnP through
 * startLan or openMusic, drives the tabs and MediaList by calling their listeners directly, and
 * polls through RealTime.await, because discovery and browsing finish on other threads. Counts are
 * read from DlnaManager, which holds the level the list shows, not from the ListView. App statics
 * that outlive a test are reset in setUp or restored in tearDown.
 */
package com.talletia.fullshare.dmc;

import static com.talletia.fullshare.RealTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.SearchDialog;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.ui.MediaList;
import com.talletia.fullshare.dmc.ui.TabRender;
import com.talletia.fullshare.dmc.ui.TabServer;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dlna.ShadowDLNAInterface;

/**
 * Jobs 8-12: the server and renderer tabs, browsing with pages, search and multi-select, over the
 * DLNA stand-in's LAN started as the app starts it (DlnaManager.init, startUpnp, dmcInit); then the
 * rules they rest on: which container a further page comes from, a cancelled and a failed browse.
 * The server Music: Jazz (3), Rock (Live with 2, then song01..song35), intro.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Every property startLan or a test may set; tearDown clears all of them, so no test inherits
	 * servers or a delay.
	 */
	private static final String[] PROPERTIES = {"dlna.servers", "dlna.renderers", "dlna.delay"};

	private Application app;
	/**
	 * Holds AppConfig.currentRendererUdn from before the test, restored in tearDown.
	 */
	private String appTagBefore;
	private String selectedServerUdnBefore;
	private Activity activityBefore;
	/**
	 * Set by startLan, so tearDown stops UPnP only in tests that started it.
	 */
	private boolean upnp;
	private File music;
	private File photos;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Process singletons of the app: each test starts as a fresh launch
		ReflectionHelpers.setStaticField(DlnaManager.class, "instance", null);
		// PlayState is cleared too, so an item set playing in job9 does not reach later tests.
		ReflectionHelpers.setStaticField(PlayState.class, "instance", null);
		// Static fields of MediaList outlive one test, so they are put back to their start values
		// here.
		MediaList.inActionMode = false;
		MediaList.selectAllState = 2;
		appTagBefore = AppConfig.currentRendererUdn;
		selectedServerUdnBefore = AppConfig.selectedServerUdn;
		activityBefore = AppConfig.currentActivity;
		AppConfig.currentRendererUdn = null;
		// A plain started Activity becomes the current activity before any app screen exists.
		AppConfig.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh temporary folder per test. Music and Photos become two servers named after their
		// folders.
		File lan = Files.createTempDirectory("lan").toFile();
		music = new File(lan, "Music");
		photos = new File(lan, "Photos");
		// Music root: intro, Jazz with three files, and Rock holding Live with two files. Sorted
		// with folders first, the root reads Jazz, Rock, intro, which gives 3 entries with Rock at
		// 1.
		media(music, "intro.mp3", "Jazz/blue train.mp3", "Jazz/so what.mp3", "Jazz/songbook.mp3",
				"Rock/Live/encore.mp3", "Rock/Live/opener.mp3");
		// song01 to song35 in Rock. With the folder Live, Rock has 36 entries: a first page of 30,
		// then 6 more.
		for (int i = 1; i <= 35; i++) {
			media(music, String.format("Rock/song%02d.mp3", i));
		}
		media(photos, "cat.png");
		// Runs before UPnP starts, as the app does, so DlnaManager hears servers arriving.
		DlnaManager.getInstance().init();
		// the play lists exist from the main page on (a leaving server's items are dropped from them)
		DlnaManager.getInstance().getGroupCount();
	}

	@After
	public void tearDown() {
		// Stops and deinitialises only what startLan started.
		if (upnp) {
			DLNAInterface.getInstance().stopUpnp();
			DLNAInterface.getInstance().dmcDeinit();
		}
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
		AppConfig.currentRendererUdn = appTagBefore;
		AppConfig.selectedServerUdn = selectedServerUdnBefore;
		AppConfig.currentActivity = activityBefore;
		MediaList.inActionMode = false;
	}

	// ---- job 8: server list

	@Test
	public void job8_serversAppearWithIconAndAddressAndALeavingOneGoesWithAToast() {
		TabServer tab = Robolectric.buildActivity(TabServer.class).setup().get();
		// Before any server is found, the tab shows its info view.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_server_info).getVisibility());
		// An empty renderer list and two servers.
		startLan("", music, photos);
		ListView list = (ListView) tab.findViewById(R.id.tab_server_list);
		// Waits for both icons as well, since the rows below are read once and would otherwise
		// miss the bitmap.
		await(() -> list.getAdapter().getCount() == 2 && DlnaManager.getInstance().getServer(1).icon != null
				&& DlnaManager.getInstance().getServer(0).icon != null);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Photos", text(row, R.id.server_info_name));
		// The address is the one startUpnp was given.
		assertEquals("127.0.0.1", text(row, R.id.server_info_addr));
		assertTrue(((ImageView) row.findViewById(R.id.server_info_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.tab_server_info).getVisibility());

		// serverLeaves returns whether a server by that name was there to leave.
		assertTrue(ShadowDLNAInterface.serverLeaves("Photos"));
		await(() -> list.getAdapter().getCount() == 1);
		// The toast names the server that left, followed by the disconnected string.
		assertEquals("Photos " + app.getString(R.string.disconnected), lastToast());
		assertEquals("Music", text(list.getAdapter().getView(0, null, list), R.id.server_info_name));
		ShadowDLNAInterface.serverLeaves("Music");
		// When the last server leaves, the list hides and the info view returns.
		await(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_server_info).getVisibility());
	}

	// ---- job 9: renderer list

	@Test
	public void job9_myPhoneAndRenderersWithStatusATapOpensTheControllerOrMakesTheRendererCurrent() {
		// The tab is built before the LAN starts, so it must take renderers announced later.
		TabRender tab = Robolectric.buildActivity(TabRender.class).setup().get();
		startLan("TV", music);
		ListView list = (ListView) tab.findViewById(R.id.tab_render_listview);
		// Row 0 is the phone itself; the renderer TV is row 1. The wait includes its thumbnail
		// being loaded.
		await(() -> list.getAdapter().getCount() == 2 && DlnaManager.getInstance().getRenderer(1).thumbnail != null);
		assertEquals(app.getString(R.string.title_renderer_myphone), text(rendererRow(list, 0), R.id.r_name));
		assertEquals("TV", text(rendererRow(list, 1), R.id.r_name));
		assertEquals(View.GONE, rendererRow(list, 1).findViewById(R.id.render_status).getVisibility());
		// Nothing plays yet: no item to hand over to the TV
		click(list, 1);
		assertEquals(app.getString(R.string.render_error), lastToast());

		// The TV becomes current and plays an item of the server (as the controller makes it); it
		// was chosen by the title a later announcement of it carried, an equal but other string
		String tv = DlnaManager.getInstance().getRenderer(1).udn;
		String server = DlnaManager.getInstance().getServer(0).udn;
		// new String makes a copy equal to the UDN but not identical to it, so code matching the
		// current renderer must compare by equals.
		AppConfig.currentRendererUdn = new String(tv);
		CurrPlayItem item = new CurrPlayItem();
		item.name = "intro";
		item.objectId = "intro.mp3";
		item.serverUdn = server;
		// The same item is set in PlayState and on the renderer, so the app and the TV agree on
		// what plays.
		item.type = 1;
		PlayState.getInstance().setCurrPlayItem(item);
		// 0 is the success result of dmcSetAvtUri.
		assertEquals(0, DLNAInterface.getInstance().dmcSetAvtUri(tv, server, "intro.mp3"));
		DLNAInterface.getInstance().dmcPlay(tv);
		// Once the TV plays, its row shows the status view.
		await(() -> rendererRow(list, 1).findViewById(R.id.render_status).getVisibility() == View.VISIBLE);

		click(list, 1);
		Intent controller = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaControlActivity.class.getName(), controller.getComponent().getClassName());
		// The controller is opened from the tab for the UDN tapped.
		assertTrue(controller.getBooleanExtra("isTab", false));
		assertEquals(tv, controller.getStringExtra("rUdn"));
		click(list, 0);
		Intent phone = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), phone.getComponent().getClassName());
		// Tapping the phone moves the current item to MusicActivity and clears the current
		// renderer.
		assertEquals("intro.mp3", phone.getStringExtra("objId"));
		assertNull(AppConfig.currentRendererUdn);
	}

	// ---- job 10: browse

	@Test
	public void job10_browseFoldersLoadMoreGoBackAndLeaveAtTheRoot() {
		startLan("", music);
		TabServer tab = Robolectric.buildActivity(TabServer.class).setup().get();
		click((ListView) tab.findViewById(R.id.tab_server_list), 0);
		// MediaList is built from the intent the server tap started.
		MediaList list = Robolectric.buildActivity(MediaList.class, shadowOf(app).getNextStartedActivity()).setup().get();
		await(() -> entries() == 3);
		assertEquals("Music", ((TextView) list.findViewById(R.id.custom_set_title)).getText().toString());
		assertEquals("Rock", DlnaManager.getInstance().getItemAt(1).name);

		// Opens Rock. The first page holds 30 entries and a footer for more.
		click(listView(list), 1);
		await(() -> entries() == 30);
		assertEquals(1, listView(list).getFooterViewsCount());
		assertEquals("Live", DlnaManager.getInstance().getItemAt(0).name);
		// The remaining 6 entries make 36, with song35 last at index 35, and the footer goes away.
		more(list);
		await(() -> entries() == 36);
		assertEquals("song35", DlnaManager.getInstance().getItemAt(35).name);
		assertEquals(0, listView(list).getFooterViewsCount());

		// Back returns to the root level from DlnaManager's own history, without a new browse.
		key(list, KeyEvent.KEYCODE_BACK);
		assertEquals(3, entries());
		assertTrue(DlnaManager.getInstance().isRoot());
		// At the root, the title bar back leaves the list.
		list.findViewById(R.id.title_layout_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void furtherPagesComeFromTheLevelShownAfterBackFromAFolderOrASearch() {
		MediaList list = openMusic();
		click(listView(list), 1);
		await(() -> entries() == 30);
		// Opens Live, two entries deep, then back to Rock before searching inside Live.
		click(listView(list), 0);
		await(() -> entries() == 2);
		key(list, KeyEvent.KEYCODE_BACK);
		longClick(list, 0);
		// The search for o in Live finds encore and opener.
		search("o");
		await(() -> !DlnaManager.getInstance().isRoot() && entries() == 2 && listView(list).getVisibility() == View.VISIBLE);
		key(list, KeyEvent.KEYCODE_BACK);
		// Back from the search restores Rock's first page of 30 entries.
		assertEquals(30, entries());
		// The next page must still come from Rock, not from Live or from the search.
		more(list);
		await(() -> entries() == 36);
		assertEquals("song35", DlnaManager.getInstance().getItemAt(35).name);
		assertEquals(0, listView(list).getFooterViewsCount());
	}

	@Test
	public void theTitleBarBackCancelsALoadAndKeepsTheLevel() {
		MediaList list = openMusic();
		// The delay keeps the Rock browse running long enough to see its progress bar.
		System.setProperty("dlna.delay", "600");
		click(listView(list), 1);
		await(() -> list.findViewById(R.id.medialist_progressbar).getVisibility() == View.VISIBLE);
		// Title bar back during a load cancels it instead of leaving the list.
		list.findViewById(R.id.title_layout_back).performClick();
		assertFalse(list.isFinishing());
		await(() -> listView(list).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.findViewById(R.id.medialist_progressbar).getVisibility());
		// The cancelled load leaves the root level and its 3 entries.
		assertEquals(3, entries());
		assertTrue(DlnaManager.getInstance().isRoot());
	}

	@Test
	public void aFailedBrowseShowsTheServerInfoInsteadOfTheList() {
		startLan("", music);
		// gone names no known server, so the browse fails.
		MediaList list = Robolectric.buildActivity(MediaList.class, new Intent().putExtra("serverUdn", "gone")
				.putExtra("serverObjId", "0").putExtra("serverName", "Gone")).setup().get();
		await(() -> list.findViewById(R.id.tab_server_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, listView(list).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.medialist_progressbar).getVisibility());
		// The failed browse adds nothing to DlnaManager's level.
		assertEquals(0, entries());
	}

	// ---- job 11: search

	@Test
	public void job11_searchAServerFromItsTabAndAFolderFromTheList() {
		startLan("", music);
		TabServer tab = Robolectric.buildActivity(TabServer.class).setup().get();
		ListView servers = (ListView) tab.findViewById(R.id.tab_server_list);
		// The long-press listener is called directly with no row view; position 0 is the server
		// Music.
		servers.getOnItemLongClickListener().onItemLongClick(servers, null, 0, 0);
		// A blank keyword keeps the dialog with the code's own prompt
		search(" ");
		// The dialog stays open and shows the search_word prompt as a toast.
		assertEquals(app.getString(R.string.search_word), lastToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		search("song2");
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The keyword is handed to MediaList through the intent.
		assertEquals("song2", intent.getStringExtra("keyword"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MediaList results = Robolectric.buildActivity(MediaList.class, intent).setup().get();
		// song2 matches song20 to song29 only, giving 10 results.
		await(() -> entries() == 10);
		assertEquals("song20", DlnaManager.getInstance().getItemAt(0).name);
		key(results, KeyEvent.KEYCODE_BACK);
		// A list opened on search results closes on the first back, since it has no level below.
		assertTrue(results.isFinishing());

		MediaList list = openMusic();
		// A long press on Rock at the root searches inside Rock.
		longClick(list, 1);
		search("song3");
		// song3 matches song30 to song35, giving 6 results.
		await(() -> entries() == 6);
		assertEquals("song30", DlnaManager.getInstance().getItemAt(0).name);
		key(list, KeyEvent.KEYCODE_BACK);
		// Back from the search returns to the root's 3 entries.
		assertEquals(3, entries());
	}

	@Test
	public void aSearchAfterAFurtherPageOpensALevelAndItsOwnPagesComeFromTheSearchedFolder() {
		MediaList list = openMusic();
		longClick(list, 1);
		search("song");
		// song matches all 35 songs in Rock: 30 first, then 5 after more.
		await(() -> entries() == 30);
		more(list);
		// Waiting for the footer to go makes sure the last page has landed.
		await(() -> listView(list).getFooterViewsCount() == 0);
		assertEquals(35, entries());
		key(list, KeyEvent.KEYCODE_BACK);
		// After back at the root, Rock is opened and fully paged to 36 entries.
		click(listView(list), 1);
		await(() -> entries() == 30);
		more(list);
		await(() -> entries() == 36);
		// Searching Live from the fully paged Rock opens a new level; e matches encore and opener.
		longClick(list, 0);
		search("e");
		await(() -> !DlnaManager.getInstance().isRoot() && entries() == 2);
		assertEquals("encore", DlnaManager.getInstance().getItemAt(0).name);
		key(list, KeyEvent.KEYCODE_BACK);
		// Back restores all 36 loaded entries of Rock rather than only its first page.
		assertEquals(36, entries());
	}

	// ---- job 12: multi-select

	@Test
	public void job12_longPressSelectsTapsToggleSelectAllCancelAndTheMenu() {
		MediaList list = openMusic();
		click(listView(list), 1);
		await(() -> entries() == 30);
		// A long press on row 1 enters action mode with that row selected.
		longClick(list, 1);
		assertTrue(MediaList.inActionMode);
		assertEquals("1" + app.getString(R.string.tab_selected), text(list, R.id.action_mode_title));
		assertEquals(View.VISIBLE, list.findViewById(R.id.action_mode_bottom).getVisibility());
		click(listView(list), 2);
		assertEquals("2" + app.getString(R.string.tab_selected), text(list, R.id.action_mode_title));
		// Tapping a selected row again deselects it, leaving only row 2.
		click(listView(list), 1);
		assertEquals("1" + app.getString(R.string.tab_selected), text(list, R.id.action_mode_title));
		assertTrue(MediaList.selectedItems.containsKey(2));

		// The first select-all tap selects everything loaded.
		list.findViewById(R.id.action_mode_all).performClick();
		assertEquals("29" + app.getString(R.string.tab_selected), text(list, R.id.action_mode_title));
		assertEquals(30, MediaList.selectedItems.size());
		// A second select-all tap leaves action mode and brings back the normal title bar.
		list.findViewById(R.id.action_mode_all).performClick();
		assertFalse(MediaList.inActionMode);
		assertEquals(View.VISIBLE, list.findViewById(R.id.media_title_layout).getVisibility());

		longClick(list, 3);
		// Cancel leaves action mode and empties the selection.
		list.findViewById(R.id.action_mode_cancel).performClick();
		assertFalse(MediaList.inActionMode);
		assertTrue(MediaList.selectedItems.isEmpty());

		list.findViewById(R.id.layout_menu).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView rows = (ListView) menu.findViewById(R.id.listView);
		// The first row of the popup menu enters action mode with nothing selected yet, so play
		// stays disabled.
		rows.performItemClick(null, 0, 0);
		assertTrue(MediaList.inActionMode);
		assertEquals(app.getString(R.string.tab_to_select), text(list, R.id.action_mode_title));
		assertFalse(list.findViewById(R.id.action_mode_play).isEnabled());
		// One tapped row enables play.
		click(listView(list), 3);
		assertTrue(list.findViewById(R.id.action_mode_play).isEnabled());
		// Back leaves action mode without changing the level.
		key(list, KeyEvent.KEYCODE_BACK);
		assertFalse(MediaList.inActionMode);
		assertEquals(30, entries());
	}

	@Test
	public void aRowOfASelectedItemShownAgainForAFolderIsNotMarked() {
		MediaList list = openMusic();
		click(listView(list), 1);
		await(() -> entries() == 30);
		longClick(list, 1);
		ListView view = listView(list);
		View row = view.getAdapter().getView(1, null, view);
		// A selected row is drawn with a ColorDrawable background.
		assertTrue(row.getBackground() instanceof ColorDrawable);
		// scrolled back to the top, the row is reused for the folder Live
		assertFalse(view.getAdapter().getView(0, row, view).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void aListOpenedBeforeTheOneLeftIsDestroyedKeepsItsSelection() {
		startLan("", music);
		// The same intent opens both lists, as two taps on the server would.
		Intent open = new Intent().putExtra("serverUdn", DlnaManager.getInstance().getServer(0).udn)
				.putExtra("serverObjId", "0").putExtra("serverName", "Music");
		ActivityController<MediaList> left = Robolectric.buildActivity(MediaList.class, open).setup();
		await(() -> entries() == 3);
		// Back at the root finishes the list, but it is not destroyed yet.
		key(left.get(), KeyEvent.KEYCODE_BACK);
		// the server tapped again at once: the new list comes up before the phone destroys the one left
		MediaList list = Robolectric.buildActivity(MediaList.class, open).setup().get();
		await(() -> entries() == 3);
		// Destroying the list that was left must not clear the selection state the new list holds
		// in MediaList's statics.
		left.pause().stop().destroy();
		longClick(list, 2);
		assertEquals("1" + app.getString(R.string.tab_selected), text(list, R.id.action_mode_title));
	}

	// ---- helpers

	/** The DLNA stack as the app starts it (DlnaManager.init ran in setUp). */
	private void startLan(String renderers, File... servers) {
		// Joins folder paths with the path separator, the form dlna.servers is read in.
		StringBuilder path = new StringBuilder();
		for (File server : servers) {
			path.append(path.length() == 0 ? "" : File.pathSeparator).append(server.getPath());
		}
		System.setProperty("dlna.servers", path.toString());
		// An empty string means no renderers.
		System.setProperty("dlna.renderers", renderers);
		DLNAInterface.getInstance().startUpnp("127.0.0.1");
		DLNAInterface.getInstance().dmcInit();
		upnp = true;
		// Returns once DlnaManager knows every server passed in.
		await(() -> DlnaManager.getInstance().getServerCount() == servers.length);
	}

	/** MediaList at the root of the server Music, as a tap in the server tab opens it. */
	private MediaList openMusic() {
		startLan("", music);
		// Set as the server tab's tap would set it before opening the list.
		AppConfig.selectedServerUdn = DlnaManager.getInstance().getServer(0).udn;
		MediaList list = Robolectric.buildActivity(MediaList.class, new Intent().putExtra("serverUdn", AppConfig.selectedServerUdn)
				.putExtra("serverObjId", "0").putExtra("serverName", "Music")).setup().get();
		await(() -> entries() == 3);
		return list;
	}

	private static void media(File folder, String... names) throws Exception {
		for (String name : names) {
			File file = new File(folder, name);
			// Parent folders are created first, so nested names such as Rock/Live/encore.mp3 work.
			file.getParentFile().mkdirs();
			// Every file gets the same ten fixed bytes.
			Files.write(file.toPath(), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		}
	}

	/** Entries of the level shown (folders and items loaded so far). */
	private static int entries() {
		// Counts the entries DlnaManager holds for the level shown, including folders and pages
		// loaded so far.
		return DlnaManager.getInstance().getTotalCount();
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.media_listview);
	}

	private static void click(ListView list, int position) {
		// A fresh View serves as the row, because the click listener only needs the position; the
		// id passed is the position too.
		list.performItemClick(new View(list.getContext()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longClick(MediaList list, int position) {
		// MediaList's own onItemLongClick is called directly rather than through the ListView.
		list.onItemLongClick(listView(list), new View(list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the "more" footer. */
	private static void more(MediaList list) {
		((View) ReflectionHelpers.getField(list, "moreView")).performClick();
	}

	/** Types the keyword into the showing search dialog and taps its Search button. */
	private static void search(String keyword) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once if no search dialog is showing, instead of typing into another dialog.
		assertTrue(dialog instanceof SearchDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.search_text)).setText(keyword);
		((ViewGroup) dialog.findViewById(R.id.searchdialog_buttons)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(Activity activity, int code) {
		// Sends only the key-down, which is all onKeyDown sees.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View rendererRow(ListView list, int position) {
		// Builds a new row each time, so it reflects the renderer's status at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String lastToast() {
		// Runs any posted toast first, so the latest one is current.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowToast.getLatestToast());
		// The app's toasts use their own layout, so the text is read from toast_msg.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

}
