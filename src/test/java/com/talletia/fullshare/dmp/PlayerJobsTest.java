/*
 * Exercises the players on the phone and the remote controller as activities and a service under
 * Robolectric. Each test fills a play list in the DlnaManager singleton (by hand with playList, or
 * from a real browse with startLan), starts a player with the extras playIntent or rendererIntent
 * builds, and checks PlayState, which every player and PlayController write and which carries the
 * current item from one screen to the next. MusicService is driven by hand: pumpServices and
 * startMusic give each started intent to one ServiceController, then idle the main looper and the
 * service's own thread, so the effects of a command are visible when the call returns. Tests that
 * need the network call startLan, which starts the DLNA stack from system properties and sets the
 * upnp flag that tearDown uses to stop it.
 */
package com.talletia.fullshare.dmp;

import static com.talletia.fullshare.RealTime.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.mediainfo.DeviceInfo;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RendererInfo;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmc.ui.TabRender;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayController;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.dmp.ui.ImageActivity;
import com.talletia.fullshare.dmp.ui.MediaControlActivity;
import com.talletia.fullshare.dmp.ui.MusicActivity;
import com.talletia.fullshare.dmp.ui.MusicService;
import com.talletia.fullshare.dmp.ui.VideoActivity;
import com.talletia.fullshare.interfaces.jni.DLNAInterface;
import com.talletia.fullshare.interfaces.model.ContainerInfo;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 18-21: the players on the phone (MusicActivity with MusicService, VideoActivity, ImageActivity)
 * and the remote controller (MediaControlActivity with PlayController over the DLNA stand-in's
 * renderer), started with the extras MediaList gives them and joined as the program joins them; then
 * the rules they rest on and the hand-over of the current item.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private Application app;
	/**
	 * AppConfig values from before the test, put back in tearDown.
	 */
	private String appTagBefore;
	private Activity activityBefore;
	/**
	 * Created by the first startMusic and reused for every later intent, as one running service
	 * receives every start.
	 */
	private ServiceController<MusicService> music;
	/**
	 * Raised for each start command, so each one gets a new id.
	 */
	private int startId;
	/**
	 * True once startLan has run, so tearDown stops only a stack that was started.
	 */
	private boolean upnp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Process singletons of the app: each test starts as a fresh launch
		ReflectionHelpers.setStaticField(PlayState.class, "instance", null);
		ReflectionHelpers.setStaticField(DlnaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PlayController.class, "instance", null);
		// running is cleared too, so no earlier test's controller counts as active.
		ReflectionHelpers.setStaticField(PlayController.class, "running", false);
		appTagBefore = AppConfig.currentRendererUdn;
		activityBefore = AppConfig.currentActivity;
		// The screen the player is opened from (MediaList), with the phone chosen as renderer
		AppConfig.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null renderer means the phone plays, as the comment above says.
		AppConfig.currentRendererUdn = null;
		// The phone's decoder: every track lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void tearDown() {
		if (upnp) {
			DLNAInterface.getInstance().stopUpnp();
			DLNAInterface.getInstance().dmcDeinit();
			// The properties are cleared, not restored.
			System.clearProperty("dlna.servers");
			System.clearProperty("dlna.renderers");
		}
		AppConfig.currentRendererUdn = appTagBefore;
		AppConfig.currentActivity = activityBefore;
	}

	// ---- job 18: music on the phone

	@Test
	public void job18_musicStartsShowsTitleAndProgressAndGoesOnToTheNextTrack() {
		playList(1, "song1", "song2", "song3");
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, playIntent("song2")).setup().get();
		// MusicActivity starts its playback through service intents; pumpServices hands them to
		// MusicService, after which the seek bar takes the track's 3000 ms as its maximum.
		pumpServices();
		await(() -> ((SeekBar) activity.findViewById(R.id.music_seekbar)).getMax() == 3000);
		assertEquals("song2", text(activity, R.id.music_title));
		assertEquals(1, PlayState.getInstance().getSourceState());
		assertEquals(1, PlayState.getInstance().getCurrPlayItem().type);
		// The track ends: the next one of the play list starts by itself
		await(() -> "song3".equals(text(activity, R.id.music_title)));
		assertEquals(NewPlayList.musicObjId, "id-song3");
	}

	@Test
	public void job18_nextPreviousStopAtTheEndsRepeatOneReplaysShuffleGoesBackThroughItsHistory() {
		playList(1, "song1", "song2", "song3");
		startMusic(command(1, "song3"));
		// From song3, the last entry, command 4 gives the last toast and keeps song3; command 5
		// twice then steps back through song2 to song1, and a third gives the first toast.
		startMusic(command(4, "song3").putExtra("isClick", true));
		assertEquals(app.getString(R.string.last), lastToast());
		assertEquals("song3", current());
		startMusic(command(5, null));
		startMusic(command(5, null));
		assertEquals("song1", current());
		startMusic(command(5, null));
		assertEquals(app.getString(R.string.first), lastToast());
		assertEquals("song1", current());
		// Repeat one: the end of the track plays it again, a tap on next goes on
		PlayState.getInstance().setPlayMode(8195);
		await(() -> PlayState.getInstance().getSourceState() == 1);
		// Fires the completion listener of the service's own player, as the end of the track
		// would, then runs the service's thread so the replay happens.
		shadowOf(ReflectionHelpers.<android.media.MediaPlayer>getField(music.get(), "mediaPlayer")).invokeCompletionListener();
		idleMusicThread();
		assertEquals("song1", current());
		startMusic(command(4, null).putExtra("isClick", true));
		assertEquals("song2", current());
		// Shuffle: previous goes back to the item played before the random pick
		PlayState.getInstance().setPlayMode(8193);
		// The mode change is handled on the service's thread, so that thread must run before the
		// next command.
		idleMusicThread();
		startMusic(command(4, null).putExtra("isClick", true));
		startMusic(command(5, null));
		// The random pick is undone by going back, which returns the item played before it, song2.
		assertEquals("song2", current());
	}

	@Test
	public void job18_anHourLongTrackShowsAllItsMinutesOnThePhoneAndOnTheRenderer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3900000, 0));
		playList(1, "song1");
		MusicActivity player = Robolectric.buildActivity(MusicActivity.class, playIntent("song1")).setup().get();
		pumpServices();
		await(() -> ((SeekBar) player.findViewById(R.id.music_seekbar)).getMax() == 3900000);
		// 3900000 ms is 65 minutes, shown as 65:00 and not wrapped into hours.
		assertEquals("65:00", text(player, R.id.music_duration));
		MediaControlActivity control = Robolectric.buildActivity(MediaControlActivity.class,
				playIntent("song1").putExtra("rUdn", "tv-udn").putExtra("type", 1)).setup().get();
		// Played 3725000 ms of 3900000: 3725 s is 62 min 5 s, shown as 62:05 on the controller
		// beside the same 65:00.
		PlayState.getInstance().dispatchMessage(337, 3725000, 3900000, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("62:05", text(control, R.id.control_played));
		assertEquals("65:00", text(control, R.id.control_duration));
	}

	@Test
	public void job18_aStoppedMusicServiceTakesNoMoreServerEvents() {
		playList(1, "song1", "song2");
		startMusic(command(1, "song1"));
		music.destroy();
		// The server of its track leaves: with no screen open, nothing takes the event
		DeviceInfo server = new DeviceInfo();
		server.udn = "server-udn";
		// With the service destroyed and no screen open, no listener takes the event, so sendEvent
		// returns false.
		assertTrue(!DlnaManager.getInstance().sendEvent(329, 0, 0, server));
	}

	// ---- hand-over of the current item: player -> renderer -> player, rotation, renderer tab

	@Test
	public void currentItemIsCarriedToTheRendererThroughRotationBackToThePhoneAndByTheRendererTab() {
		DlnaManager.getInstance().init();
		// The renderer list shows the phone at row 0 and TV at row 1, so clickRow(1) picks TV.
		DlnaManager.getInstance().addRenderItem(new RendererInfo("tv-udn", "TV", null));
		playList(1, "song1", "song2", "song3");
		MusicActivity player = Robolectric.buildActivity(MusicActivity.class, playIntent("song2")).setup().get();
		player.findViewById(R.id.music_switch).performClick();
		clickRow(1);
		Intent toRenderer = shadowOf(player).getNextStartedActivity();
		assertEquals(MediaControlActivity.class.getName(), toRenderer.getComponent().getClassName());
		assertItem(toRenderer, "song2");
		assertEquals(1, toRenderer.getIntExtra("type", 0));
		assertEquals("tv-udn", toRenderer.getStringExtra("rUdn"));

		ActivityController<MediaControlActivity> control = Robolectric.buildActivity(MediaControlActivity.class, toRenderer).setup();
		// The controller moves on to song3, then the phone is rotated: the item is saved as a Parcelable
		PlayState.getInstance().dispatchMessage(337, 0, 0, item("song3"));
		shadowOf(Looper.getMainLooper()).idle();
		Bundle saved = new Bundle();
		control.saveInstanceState(saved).pause().stop().destroy();
		// Sending the Bundle through a Parcel forces the saved item to be written and read back as
		// a Parcelable instead of staying the same object; the class loader is needed to read an
		// app class out of it.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		restored.setClassLoader(CurrPlayItem.class.getClassLoader());
		MediaControlActivity rotated = Robolectric.buildActivity(MediaControlActivity.class, toRenderer)
				.create(restored).start().postCreate(restored).resume().visible().get();
		assertEquals("song3", text(rotated, R.id.control_title));

		// Back to the phone: the renderer list's first row
		rotated.findViewById(R.id.control_switch).performClick();
		clickRow(0);
		Intent toPhone = shadowOf(rotated).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), toPhone.getComponent().getClassName());
		assertItem(toPhone, "song3");

		// The renderer tab opens the phone's player on the item playing there
		PlayState.getInstance().setSourceState(1);
		// The tab reads the current item and its source from PlayState; position 1 is song2's
		// index in the list song1, song2, song3.
		PlayState.getInstance().setCurrPlayItem(item("song2"));
		TabRender tab = Robolectric.buildActivity(TabRender.class).setup().get();
		ListView renderers = tab.findViewById(R.id.tab_render_listview);
		renderers.performItemClick(null, 0, 0);
		Intent fromTab = shadowOf(tab).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), fromTab.getComponent().getClassName());
		assertItem(fromTab, "song2");
		assertEquals(1, fromTab.getIntExtra("position", -1));
	}

	@Test
	public void backToThePhoneKeepsTheNameOfAnItemNoLongerInThePlayLists() {
		DlnaManager.getInstance().init();
		DlnaManager.getInstance().addRenderItem(new RendererInfo("tv-udn", "TV", null));
		playList(1, "song1", "song2");
		// song3 is not in the two-entry play list, yet the player opened on the phone must still
		// get its name, path and ids from the controller.
		AppConfig.currentRendererUdn = "tv-udn";
		// song3 plays on the TV after its entry was deleted from the play list
		MediaControlActivity control = Robolectric.buildActivity(MediaControlActivity.class,
				playIntent("song3").putExtra("rUdn", "tv-udn").putExtra("type", 1)).setup().get();
		control.findViewById(R.id.control_switch).performClick();
		clickRow(0);
		Intent toPhone = shadowOf(control).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), toPhone.getComponent().getClassName());
		assertItem(toPhone, "song3");
	}

	@Test
	public void aDoubleTapOnTheSwitchButtonStillLetsTheUserPickARenderer() {
		DlnaManager.getInstance().init();
		DlnaManager.getInstance().addRenderItem(new RendererInfo("tv-udn", "TV", null));
		playList(1, "song1", "song2");
		MusicActivity player = Robolectric.buildActivity(MusicActivity.class, playIntent("song1")).setup().get();
		// The second tap comes before the renderer list shows
		player.findViewById(R.id.music_switch).performClick();
		player.findViewById(R.id.music_switch).performClick();
		clickRow(1);
		Intent toRenderer = shadowOf(player).getNextStartedActivity();
		assertEquals(MediaControlActivity.class.getName(), toRenderer.getComponent().getClassName());
		MediaControlActivity control = Robolectric.buildActivity(MediaControlActivity.class, toRenderer).setup().get();
		control.findViewById(R.id.control_switch).performClick();
		control.findViewById(R.id.control_switch).performClick();
		clickRow(0);
		assertEquals(MusicActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingTheRendererInUseAfterItRejoinedTheLanLeavesItsSessionAsItIs() {
		DlnaManager.getInstance().init();
		RendererInfo tv = new RendererInfo("tv-udn", "TV", null);
		DlnaManager.getInstance().addRenderItem(tv);
		AppConfig.currentRendererUdn = tv.udn;
		playList(1, "song1", "song2");
		MediaControlActivity control = Robolectric.buildActivity(MediaControlActivity.class,
				playIntent("song1").putExtra("rUdn", tv.udn).putExtra("type", 1)).setup().get();
		// Shuffle played song2 after song1
		PlayState.getInstance().pushPosition(0);
		PlayState.getInstance().pushPosition(1);
		// The renderer leaves and comes back: its new entry carries its id as a new string
		DlnaManager.getInstance().removeRenderItem(tv);
		// A new String makes the id equal in content to the old one but a different object.
		DlnaManager.getInstance().addRenderItem(new RendererInfo(new String("tv-udn"), "TV", null));
		control.findViewById(R.id.control_switch).performClick();
		clickRow(1);
		// Nothing is reset: previous in shuffle still goes back to song1
		assertEquals(0, PlayState.getInstance().popPosition());
	}

	// ---- job 19: video on the phone

	@Test
	public void job19_videoPlaysPausesStepsThroughThePlayListAndShowsControlsOnTap() {
		playList(2, "clip1", "clip2");
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, playIntent("clip1")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// It first stops the music service's playback
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), stop.getPackage());
		assertEquals(2, stop.getIntExtra("cmd", 0));
		// The path is the one playIntent put in the extras.
		assertEquals("http://127.0.0.1/clip1", shadowOf((android.widget.VideoView) activity.findViewById(R.id.surface_view)).getVideoPath());
		assertEquals(1, PlayState.getInstance().getRenderState());
		// The play button takes the render state from 1 to 3; after stop and a new start it is 1
		// again and the next tap gives 3.
		activity.findViewById(R.id.video_play).performClick();
		assertEquals(3, PlayState.getInstance().getRenderState());
		// Stopped, started again: the next tap pauses
		activity.findViewById(R.id.video_stop).performClick();
		activity.findViewById(R.id.video_play).performClick();
		assertEquals(1, PlayState.getInstance().getRenderState());
		activity.findViewById(R.id.video_play).performClick();
		assertEquals(3, PlayState.getInstance().getRenderState());
		activity.findViewById(R.id.video_next).performClick();
		assertEquals("clip2", text(activity, R.id.video_name));
		// At the last clip, next gives the last toast instead of moving on.
		activity.findViewById(R.id.video_next).performClick();
		assertEquals(app.getString(R.string.last), lastToast());
		activity.findViewById(R.id.video_previous).performClick();
		assertEquals("clip1", text(activity, R.id.video_name));
		// A tap while it plays hides the controls, the next one shows them
		tap(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.video_control_layout).getVisibility());
		tap(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_control_layout).getVisibility());
		activity.findViewById(R.id.video_playlist).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewPlayList.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("type", 0));
	}

	// ---- job 20: images on the phone

	@Test
	public void job20_imagesStepSlideShowWithTheChosenIntervalAndShowAGif() throws Exception {
		playList(3, "a", "b", "c");
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, playIntent("a")).setup().get();
		// Shown: the slideshow runs from the first image
		assertTrue(PlayState.getInstance().isSlideshowRunning());
		activity.findViewById(R.id.image_next).performClick();
		assertEquals("b", text(activity, R.id.image_name));
		activity.findViewById(R.id.image_previous).performClick();
		assertEquals("a", text(activity, R.id.image_name));
		// The interval dialog: 10 s
		activity.findViewById(R.id.image_slide).performClick();
		// Row 1 of the interval dialog sets 10000 ms.
		clickRow(1);
		assertEquals(10000, PlayState.getInstance().getSlideInterval());
		// Slideshow off, then on: the next image comes after the interval
		activity.findViewById(R.id.image_play).performClick();
		assertTrue(!PlayState.getInstance().isSlideshowRunning());
		activity.findViewById(R.id.image_play).performClick();
		Handler images = ReflectionHelpers.getField(activity, "handler");
		// An image arrives (handled at once: queued, it could wait a frame behind the pending layout pass)
		images.dispatchMessage(images.obtainMessage(257, null));
		// Advancing the clock by one interval brings the slideshow from a to b.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals("b", text(activity, R.id.image_name));
		// A GIF arrives as raw bytes (ConnectionTask, message 344) and shows in the GIF view: a red,
		// a green and a blue frame of 100 ms each, drawn one after the other
		images.sendMessage(images.obtainMessage(344, gif(0xff0000, 0x00ff00, 0x0000ff)));
		shadowOf(Looper.getMainLooper()).idle();
		View gif = activity.findViewById(R.id.image_image_gif);
		assertEquals(View.VISIBLE, gif.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.image_image).getVisibility());
		// Frame one is red; after the 100 ms of its delay the GIF view draws the green frame.
		assertEquals(Color.RED, drawnCentre(gif));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Color.GREEN, drawnCentre(gif));
		// The last image: next stops the slideshow with the "last" toast
		activity.findViewById(R.id.image_next).performClick();
		activity.findViewById(R.id.image_next).performClick();
		assertEquals("c", text(activity, R.id.image_name));
		assertTrue(toasts().contains(app.getString(R.string.last)));
		assertTrue(!PlayState.getInstance().isSlideshowRunning());
	}

	// ---- job 21: the remote controller over the stand-in renderer

	@Test
	public void job21_rendererPlaysPausesGoesToTheNextAndTheVolumeKeysStayIn0To100MutingAt0() throws Exception {
		File folder = mediaFolder("song1.mp3", "song2.mp3");
		ContainerInfo root = startLan(folder);
		Intent intent = rendererIntent(root, "song1");
		ActivityController<MediaControlActivity> control = Robolectric.buildActivity(MediaControlActivity.class, intent).setup();
		MediaControlActivity activity = control.get();
		// 160000 bytes at 128 kbit/s last 10 s, so the seek bar's maximum is 10000 ms once
		// playback is reported.
		await(() -> PlayState.getInstance().getPlayState() == 1 && ((SeekBar) activity.findViewById(R.id.control_seekbar)).getMax() > 0);
		assertEquals("song1", text(activity, R.id.control_title));
		assertEquals(10000, ((SeekBar) activity.findViewById(R.id.control_seekbar)).getMax());
		// Volume keys: 50 down in steps of 4 to 0 (mute), then up again (unmute)
		for (int i = 0; i < 13; i++) {
			key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		int[] volume = new int[1];
		DLNAInterface.getInstance().dmcGetVolume(AppConfig.currentRendererUdn, volume);
		assertEquals(0, volume[0]);
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "muted"));
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		DLNAInterface.getInstance().dmcGetVolume(AppConfig.currentRendererUdn, volume);
		assertEquals(4, volume[0]);
		assertTrue(!ReflectionHelpers.<Boolean>getField(activity, "muted"));
		DLNAInterface.getInstance().dmcSetVolume(AppConfig.currentRendererUdn, 98);
		// From 98, one step up would give 102 and is held at 100.
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		DLNAInterface.getInstance().dmcGetVolume(AppConfig.currentRendererUdn, volume);
		assertEquals(100, volume[0]);
		// Pause, then next: song2 on the renderer
		activity.findViewById(R.id.control_play).performClick();
		await(() -> PlayState.getInstance().getPlayState() == 3);
		activity.findViewById(R.id.control_next).performClick();
		await(() -> "song2".equals(text(activity, R.id.control_title)) && PlayState.getInstance().getPlayState() == 1);
	}

	@Test
	public void job21_aFileTheRendererCannotPlayAndADeletedCurrentItemShowTheErrorToast() throws Exception {
		File folder = mediaFolder("song1.mp3");
		// A zero-byte file: the renderer accepts its URI but cannot play it, so the error toast
		// comes and the state never becomes 1.
		Files.write(new File(folder, "empty.mp3").toPath(), new byte[0]);
		ContainerInfo root = startLan(folder);
		String error = app.getString(R.string.audio_play_error);
		// An empty file: the renderer takes its URI but cannot play it
		Robolectric.buildActivity(MediaControlActivity.class, rendererIntent(root, "empty")).setup();
		await(() -> toasts().contains(error));
		assertTrue(PlayState.getInstance().getPlayState() != 1);
		// The current item was deleted from its server meanwhile: the renderer cannot take its URI
		Intent song = rendererIntent(root, "song1");
		new File(folder, "song1.mp3").delete();
		ShadowToast.reset();
		Robolectric.buildActivity(MediaControlActivity.class, song).setup();
		await(() -> toasts().contains(error));
		assertTrue(PlayState.getInstance().getPlayState() != 1);
	}

	@Test
	public void job21_playInASlideshowPausedAfterARotationShowsTheImageOnTheScreen() throws Exception {
		// Images in the play list of type 3; the later putExtra replaces the type 1 that
		// rendererIntent set.
		Intent intent = rendererIntent(startLan(mediaFolder("a.png", "b.png"), 3), "a").putExtra("type", 3);
		ActivityController<MediaControlActivity> control = Robolectric.buildActivity(MediaControlActivity.class, intent).setup();
		await(() -> PlayState.getInstance().getPlayState() == 1);
		// Rotated while the slideshow moves on to b (and waits for its next slide)
		Handler slides = ReflectionHelpers.getField(PlayController.getInstance(), "progressHandler");
		Bundle saved = new Bundle();
		control.saveInstanceState(saved).pause().stop().destroy();
		// After the old screen is gone, the slideshow still moves on to b and posts message 17 for
		// the next slide; the rotated screen is then restored from the saved state.
		await(() -> "b".equals(PlayState.getInstance().getCurrPlayItem().name) && slides.hasMessages(17));
		MediaControlActivity rotated = Robolectric.buildActivity(MediaControlActivity.class, intent)
				.create(saved).start().postCreate(saved).resume().visible().get();
		assertEquals("a", text(rotated, R.id.control_title));
		// Pause, play: the renderer shows the image on the screen
		rotated.findViewById(R.id.control_play).performClick();
		await(() -> PlayState.getInstance().getPlayState() == 3);
		rotated.findViewById(R.id.control_play).performClick();
		await(() -> PlayState.getInstance().getPlayState() == 1);
		// Pausing and playing again makes the renderer show a, the item of the restored screen.
		assertEquals("a", DLNAInterface.getInstance().dmcGetMediaInfo(AppConfig.currentRendererUdn).name);
	}

	@Test
	public void job21_aSlideshowLeftForTheHomeScreenAndThenClosedStopsAdvancing() throws Exception {
		ContainerInfo root = startLan(mediaFolder("a.png", "b.png"), 3);
		// 15 s keeps any slide from moving on while the test runs.
		PlayState.getInstance().setSlideInterval(15000);
		ActivityController<MediaControlActivity> control = Robolectric.buildActivity(MediaControlActivity.class,
				rendererIntent(root, "a").putExtra("type", 3)).setup();
		Handler slides = ReflectionHelpers.getField(PlayController.getInstance(), "progressHandler");
		await(() -> slides.hasMessages(17));
		// Home (the state is saved), back to the slideshow, then Back closes it
		control.pause().saveInstanceState(new Bundle()).stop();
		control.restart().resume();
		control.pause().stop().destroy();
		// Once the screen is closed, no slide message may stay pending.
		await(() -> !slides.hasMessages(17));
	}

	// ---- helpers

	private void playList(int type, String... names) {
		DlnaManager.getInstance().getPlayListItems(type);
		for (String name : names) {
			ItemInfo item = new ItemInfo();
			item.name = name;
			// The ids, creator and URL follow the same pattern as item and playIntent, so
			// assertItem can check a hand-over against them.
			item.objectId = "id-" + name;
			item.creator = "server-udn";
			item.fileUrl = "http://127.0.0.1/" + name;
			DlnaManager.getInstance().toggleItem(type, item);
		}
	}

	private static CurrPlayItem item(String name) {
		CurrPlayItem item = new CurrPlayItem();
		item.name = name;
		item.objectId = "id-" + name;
		item.path = "http://127.0.0.1/" + name;
		item.serverUdn = "server-udn";
		item.type = 1;
		return item;
	}

	/** The extras MediaList.playCurrentItem gives a player. */
	private static Intent playIntent(String name) {
		return new Intent().putExtra("name", name).putExtra("sUdn", "server-udn").putExtra("path", "http://127.0.0.1/" + name)
				.putExtra("objId", "id-" + name).putExtra("position", 0);
	}

	private static void assertItem(Intent intent, String name) {
		assertEquals(name, intent.getStringExtra("name"));
		assertEquals("id-" + name, intent.getStringExtra("objId"));
		assertEquals("http://127.0.0.1/" + name, intent.getStringExtra("path"));
		assertEquals("server-udn", intent.getStringExtra("sUdn"));
	}

	private static Intent command(int cmd, String name) {
		// With no name the intent carries only the command, so the service works on its current
		// item.
		Intent intent = name == null ? new Intent() : playIntent(name);
		return intent.putExtra("cmd", cmd);
	}

	/** The phone's service manager: each intent the app started goes to the one MusicService. */
	private void pumpServices() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			// Every service intent must name the app's package; each is then sent to the one
			// MusicService.
			assertEquals(app.getPackageName(), next.getPackage());
			startMusic(next);
		}
	}

	private void startMusic(Intent intent) {
		if (music == null) {
			// The first intent also creates the service; withIntent sets the intent for each later
			// startCommand.
			music = Robolectric.buildService(MusicService.class, intent).create();
		}
		music.withIntent(intent).startCommand(0, ++startId);
		shadowOf(Looper.getMainLooper()).idle();
		idleMusicThread();
	}

	private void idleMusicThread() {
		// timeoutHandler runs on the service's own thread; that looper runs first, then the main
		// one takes what it posted back.
		Handler handler = ReflectionHelpers.getField(music.get(), "timeoutHandler");
		shadowOf(handler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String current() {
		return PlayState.getInstance().getCurrPlayItem().name;
	}


	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the main looper so a posted toast is shown first; null when none has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	private List<String> toasts() {
		List<String> texts = new ArrayList<>();
		// Every toast shown since the last reset, oldest first, read from the custom toast view.
		for (android.widget.Toast toast : shadowOf(app).getShownToasts()) {
			texts.add(((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString());
		}
		return texts;
	}

	/** A row of the showing list dialog (renderers, intervals). */
	private static void clickRow(int row) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listdialog_item);
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, which counts as a tap and not a drag.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(Activity activity, int code) {
		// Only the key-down is sent.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An animated GIF of 16x16 frames in the given colours, 100 ms each. */
	private static byte[] gif(int... colours) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int colour : colours) {
				BufferedImage frame = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				Graphics g = frame.getGraphics();
				g.setColor(new java.awt.Color(colour));
				g.fillRect(0, 0, 16, 16);
				// Each frame's default metadata is merged with a GraphicControlExtension; the GIF
				// delay counts in hundredths of a second, so 10 gives the 100 ms per frame the
				// test steps through.
				IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
				IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
				control.setAttribute("disposalMethod", "none");
				control.setAttribute("userInputFlag", "FALSE");
				control.setAttribute("transparentColorFlag", "FALSE");
				control.setAttribute("delayTime", "10");
				control.setAttribute("transparentColorIndex", "0");
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
				root.appendChild(control);
				meta.mergeTree("javax_imageio_gif_image_1.0", root);
				writer.writeToSequence(new IIOImage(frame, null, meta), null);
			}
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}

	/** Draws the view as laid out at 100x100 and gives its centre pixel. */
	private static int drawnCentre(View view) {
		// Measured and laid out by hand at 100x100, then drawn into a bitmap, so the centre pixel
		// is 50,50 whatever layout the activity gave the view.
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(50, 50);
	}

	/** Small stand-ins for tracks: 160 000 bytes last 10 s at the stand-in renderer's 128 kbit/s. */
	private static File mediaFolder(String... names) throws Exception {
		File folder = Files.createTempDirectory("music").toFile();
		for (String name : names) {
			// 160000 bytes is 1280000 bits, which at 128000 bits per second lasts 10 s.
			Files.write(new File(folder, name).toPath(), new byte[160000]);
		}
		return folder;
	}

	/** The DLNA stack as the app starts it, with one server (the folder) and the renderer TV. */
	private ContainerInfo startLan(File folder) {
		return startLan(folder, 1);
	}

	/** The same, with the folder's items in the play list of the given media type. */
	private ContainerInfo startLan(File folder, int type) {
		System.setProperty("dlna.servers", folder.getPath());
		System.setProperty("dlna.renderers", "TV");
		DlnaManager.getInstance().init();
		// The renderer count of 2 is the phone's own entry plus TV; the single server is the
		// folder.
		DLNAInterface.getInstance().startUpnp("127.0.0.1");
		DLNAInterface.getInstance().dmcInit();
		upnp = true;
		await(() -> DlnaManager.getInstance().getRendererCount() == 2 && DlnaManager.getInstance().getServerCount() == 1);
		String server = DlnaManager.getInstance().getServer(0).udn;
		// Browses the server's root, object id 0, and fills the play list of the given type from
		// its file children in their order, so an item's index there equals its position in the
		// play list; renderer 1 is then TV.
		ContainerInfo root = DLNAInterface.getInstance().getContainerInfo(server, "0", folder.getName(), 0, 30, null);
		assertNotNull(root);
		// The play list holds the folder's items; the renderer TV is chosen
		DlnaManager.getInstance().getPlayListItems(type);
		for (int i = 0; i < root.getFileChildenSize(); i++) {
			ItemInfo item = new ItemInfo();
			item.name = root.getFileChilenItem(i).name;
			item.objectId = root.getFileChilenItem(i).objectid;
			item.creator = server;
			DlnaManager.getInstance().toggleItem(type, item);
		}
		AppConfig.currentRendererUdn = DlnaManager.getInstance().getRenderer(1).udn;
		return root;
	}

	/** What MediaList gives the controller when the renderer TV is chosen. */
	private Intent rendererIntent(ContainerInfo root, String name) {
		for (int i = 0; i < root.getFileChildenSize(); i++) {
			com.talletia.fullshare.interfaces.model.ItemInfo file = root.getFileChilenItem(i);
			// Position i is the file's index among the root's children, matching its place in the
			// play list startLan built; an unknown name fails the test.
			if (name.equals(file.name)) {
				return new Intent().putExtra("name", name).putExtra("sUdn", DlnaManager.getInstance().getServer(0).udn)
						.putExtra("objId", file.objectid).putExtra("rUdn", AppConfig.currentRendererUdn).putExtra("type", 1)
						.putExtra("position", i);
			}
		}
		throw new AssertionError("no " + name + " on the server");
	}
}
