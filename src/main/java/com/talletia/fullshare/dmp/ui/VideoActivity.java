/*
 * Plays the selected video full screen in a VideoView, steps through DlnaManager playlist group 2
 * and keeps PlayState's render state in step with the view. onCreate reads the item from the
 * Intent, starts MusicService with command 2 and begins playback. Previous and next rebuild
 * currentItem through playItem, and loadVideo and startPlayback must follow in that order.
 * VideoHandler receives the what codes 17 (load timeout), 305 (hide controls) and 81 (progress),
 * while VideoActivityHandler hears DlnaManager device events. onPause saves and suspends the
 * video, and onResume restores it.
 */
package com.talletia.fullshare.dmp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.mediainfo.ItemInfo;
import com.talletia.fullshare.common.receiver.EventCallback;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.ListDialog;
import com.talletia.fullshare.common.ui.LoadingDialog;
import com.talletia.fullshare.common.ui.MessageToast;
import com.talletia.fullshare.dmc.logic.DlnaManager;
import com.talletia.fullshare.dmc.logic.RenderAdapter;
import com.talletia.fullshare.dmc.ui.NewPlayList;
import com.talletia.fullshare.dmp.logic.CurrPlayItem;
import com.talletia.fullshare.dmp.logic.PlayState;
import com.talletia.fullshare.handler.BaseHandler;

public class VideoActivity extends BasicActivity implements EventCallback {
   
    VideoView videoView = null;
    private ImageView switchButton = null;
    private ImageView playlistButton = null;
    private TextView nameText = null;
    private TextView playedText = null;
    TextView durationText = null;
    SeekBar seekBar = null;
    private GestureDetector gestureDetector = null;
    private ImageButton previousButton = null;
    private ImageButton stopButton = null;
    ImageButton playButton = null;
    private ImageButton nextButton = null;
    boolean paused = false;
    
    /**
     * Delay in milliseconds before message 305 is posted to hide the controls; it is armed only
     * while render state is 1.
     */
    private final int controlTimeout = 6000;
    static final int loadTimeoutWhat = 17;
    /**
     * Milliseconds after showLoading before loadTimeoutWhat fires, 61000 ms being just over a
     * minute.
     */
    private int loadTimeout = 61000;
    boolean userPaused = false;
    boolean controlsVisible = true;
    private LoadingDialog loadingDialog = null;
    
    /**
     * Set when the video is suspended in onPause or pausePlayback. restorePlayback uses it to
     * choose between a full resume and a plain seek, and resumePlayback clears it.
     */
    private boolean resumeAfterPause = false;
    
    /**
     * A what code posted without delay by sendProgressUpdate, with at most one queued at a time.
     */
    static final int progressUpdateMsg = 81;
    
    /**
     * The item on screen. It is filled from the Intent in onCreate and replaced by playItem, and
     * its objectId drives getCurrentIndex.
     */
    CurrPlayItem currentItem = null;
    PlayState playerManager = null;
    
   
    ListDialog renderDialog = null;
    RenderAdapter renderAdapter = null;
    /**
     * Millisecond position read from the VideoView when it is suspended; it is used for seekTo on
     * return.
     */
    private int savedPosition;
    int position;
    int duration;
    int playedPosition;
    
    /**
     * deviceListener is registered with DlnaManager and handler with PlayState in onCreate;
     * onDestroy removes both.
     */
    private BaseHandler deviceListener = new VideoActivityHandler(this);
    private Handler handler = new VideoHandler(this);
    
    /**
     * Attached to each renderer dialog that showDeviceList builds, together with
     * itemClickListener.
     */
    DialogInterface.OnKeyListener dialogKeyListener = new VideoDialogKeyListener(this);
    AdapterView.OnItemClickListener itemClickListener = new VideoRendererItemClickListener(this);    

    @Override
    public void onEvent(Object object, int event) {
        super.onEvent(object, event);
        // Event 3 from EventDispatcher suspends the video and saves its position, so the next
        // restorePlayback resumes from there.
        if (event == 3) {
            pausePlayback();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Controls hide on rotation only while the video is actually playing; a paused video keeps
        // them visible.
        if (controlsVisible && videoView.isPlaying()) {
            hideControls();
        }
    }

    /**
     * @Description: 播放上一个
     */
    final void playPrevious() {
        int itemCount = getCount();
        int currentPosition = getCurrentIndex();
        if (itemCount == 0) {
            return;
        }
        
        // A single item, or being at index 0, only shows the first toast. With 5 items at index 3,
        // index 2 is played.
        if (itemCount == 1 || currentPosition == 0) {
            MessageToast toast = new MessageToast(getApplicationContext(), R.string.first);
            toast.show();
            return;
        }
        
        int index = currentPosition - 1;
        
        // A playing (1) or paused (3) video is stopped first, so the old stream ends before the
        // new path is set.
        if (playerManager.getRenderState() == 3
            || playerManager.getRenderState() == 1) {
            stopPlayback();
        }
        
        cancelHideControls();
        showControls();
        
        // playItem must run before loadVideo, because loadVideo reads the path and name that
        // playItem writes into currentItem.
        playItem(index);
        loadVideo();
        startPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_video);
        DlnaManager.getInstance().addListener(deviceListener);
        currentItem = new CurrPlayItem();
        playerManager = PlayState.getInstance();
        playerManager.addListener(handler);
        playerManager.clearFlag();
        
        //initView
        showLoading();
        // findViews must run before updateProgress, readIntent and setListeners, which all use the
        // views it looks up.
        findViews();
        // Zeroes the seek bar and shows 00:00:00 for both times until a real duration arrives.
        updateProgress(0,0);
        readIntent();
        setListeners();
        //start service
        sendServiceCommand(2);
        
        // loadVideo needs the path from readIntent. Without a path extra it sets nothing, and
        // startPlayback still runs.
        loadVideo();
        
        startPlayback();
        EventDispatcher.getInstance().addListener(this);
    }
    
    /**
     * @Description: 重置参数
     */
    private void resetFlags() {
        userPaused = false;
        paused = false;
    }
    
    /**
     * @Description: 刷新适配器
     */
    final void refreshAdapter() {
        // A null adapter, as before showDeviceList has run, makes this a no-op.
        if (renderAdapter != null) {
            renderAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * @Description: 发送命令到service
     *
     * @param cmd 命令
     */
    private void sendServiceCommand(int cmd) {
        // Starts MusicService by action, with the command in the cmd extra. It goes through
        // AppConfig.currentActivity for the package and application, so that field must be set
        // when this is called.
        Intent intent = new Intent();
        intent.putExtra("cmd", cmd);
        intent.setAction("com.talletia.fullshare.dmp.ui.MusicService");
        intent.setPackage(AppConfig.currentActivity.getPackageName());
        AppConfig.currentActivity.getApplication().startService(intent);
    }

    /**
     * @Description: 更新进度条
     *
     * @param current 当前进度
     * @param total 播放总进度
     */
    void updateProgress(int current, int total) {
        // Both values are milliseconds, as formatTime expects.
        seekBar.setProgress(current);
        seekBar.setMax(total);
        playedText.setText(formatTime(current));
        durationText.setText(formatTime(total));
    }
    
    /**
     * @Description: 显示设备列表
     *
     * @param title 设备列表标题
     */
    void showDeviceList(String title) {
        // With exactly one renderer listed, only the no_render_switch toast appears. Otherwise the
        // video is paused, and a new adapter and dialog are built on every call.
        if (DlnaManager.getInstance().getRendererCount() == 1) {
            new MessageToast(getApplicationContext(), R.string.no_render_switch).show();
        } else {
            pauseVideo();
            playButton.setImageResource(R.drawable.ic_play_selector);
            renderAdapter = new RenderAdapter(this);
            renderAdapter.setSelectable(true);
            renderDialog = new ListDialog(this, title, renderAdapter);
            
            if (renderDialog != null) {
                renderDialog.show();
                // Listeners are attached after show(), using the shared itemClickListener and
                // dialogKeyListener fields.
                renderDialog.setItemClickListener(itemClickListener);
                renderDialog.setOnKeyListener(dialogKeyListener);
            }
        }
    }
    
    /**
     * @Description: 格式化视频时间
     *
     * @param time
     * @return
     */
    final String formatTime(int time) {
        // Converts milliseconds to hh:mm:ss. 3725000 gives second 3725 and minute 62, then hour 1,
        // minute 2 and second 5, so the result is 01:02:05. Hours are not wrapped, so 360000000
        // prints as 100:00:00.
        int second = time / 1000;
        int minute = time / 1000 / 60;
        int hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
    
    /**
     * @Description: 显示加载图
     */
    final void showLoading() {
        // Each call creates a new LoadingDialog and replaces the reference, so hideLoading
        // dismisses the most recent one.
        loadingDialog = new LoadingDialog(this, null, getString(R.string.loading), true);
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // The timeout is scheduled only if none is pending, so repeated showLoading calls don't
        // push the deadline back.
        scheduleLoadTimeout();
    }

    /**
     * @Description: 播放列表中规定的视频
     *
     * @param index 视频在列表中的序号
     */
    private void playItem(int index) {
        showLoading();
        // The index is looked up in playlist group 2, the same group that getCount and
        // getCurrentIndex use. Position and duration restart at 0 for the new item.
        ItemInfo info = DlnaManager.getInstance().getPlayListItem(index, 2);
        currentItem.name = info.name;
        currentItem.objectId = info.objectId;
        currentItem.path = info.fileUrl;
        currentItem.serverUdn = info.creator;
        currentItem.position = 0;
        currentItem.duration = 0;
        // The static NewPlayList.videoObjId is set to the same object id, and PlayState then
        // dispatches 4099 with no arguments.
        NewPlayList.videoObjId = info.objectId;
        playerManager.dispatchMessage(4099, 0, 0, null);
    }
    
    /**
     * @Description: 重置播放器
     */
    final void resetPlayer() {
        // The pending hide is cancelled and the loading dialog closed, which also cancels the load
        // timeout, before the video is stopped.
        cancelHideControls();
        hideLoading();
        stopPlayback();
    }
    
    /**
     * @Description: 取消加载超时
     */
    private void cancelLoadTimeout() {
        if (handler != null && handler.hasMessages(loadTimeoutWhat)) {
            handler.removeMessages(loadTimeoutWhat);
        }
    }

    /**
     * @Description: 请求加载超时
     */
    private void scheduleLoadTimeout() {
        if (handler != null && !handler.hasMessages(loadTimeoutWhat)) {
            handler.sendEmptyMessageDelayed(loadTimeoutWhat, loadTimeout);
        }
    }

    /**
     * @Description: 隐藏加载图
     */
    final void hideLoading() {
        if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
        cancelLoadTimeout();
    }

    @Override
    protected void onDestroy() {
        // Loading is closed and the three listener registrations made in onCreate are undone, then
        // an open renderer dialog is dismissed and the render state set to 2.
        hideLoading();
        DlnaManager.getInstance().removeListener(deviceListener);
        playerManager.removeListener(handler);
        EventDispatcher.getInstance().removeListener(this);
        if (renderDialog != null && renderDialog.isShowing()) {
            renderDialog.dismiss();
        }
        playerManager.setRenderState(2);
        super.onDestroy();
    }
    
    /**
     * @Description: 视频findViewById
     */
    private void findViews() {
        switchButton = (ImageView)findViewById(R.id.video_switch);
        playlistButton = (ImageView)findViewById(R.id.video_playlist);
        nameText = (TextView)findViewById(R.id.video_name);
        videoView = (VideoView)findViewById(R.id.surface_view);
        playedText = (TextView)findViewById(R.id.video_played);
        durationText = (TextView)findViewById(R.id.video_duration);
        seekBar = (SeekBar)findViewById(R.id.video_seekbar);
        previousButton = (ImageButton)findViewById(R.id.video_previous);
        playButton = (ImageButton)findViewById(R.id.video_play);
        nextButton = (ImageButton)findViewById(R.id.video_next);
        stopButton = (ImageButton)findViewById(R.id.video_stop);
    }
    
    /**
     * @Description: 读取intent
     */
    private void readIntent() {
        Intent intent = getIntent();
        // Each extra is optional. A missing one leaves the matching currentItem field as
        // constructed, and a missing position leaves the position field at 0.
        if (intent != null) {
            if (intent.hasExtra("name")) {
                currentItem.name = intent.getExtras().getString("name");
                if (nameText != null) {
					nameText.setText(currentItem.name);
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
            
            if (intent.hasExtra("position")) {
                position = intent.getIntExtra("position", 0);
                Log.i("fullshare", "position=" + position);
            }
        }
    }
    
    /**
     * @Description: 设置控件的listener
     */
    private void setListeners() {
        // Each listener receives this activity and works on its fields. The gesture detector is
        // fed by onTouchEvent.
        switchButton.setOnClickListener(new VideoRenderClickListener(this));
        playlistButton.setOnClickListener(new VideoPlaylistClickListener(this));
        previousButton.setOnClickListener(new VideoPreviousClickListener(this));
        playButton.setOnClickListener(new VideoPlayPauseClickListener(this));
        nextButton.setOnClickListener(new VideoNextClickListener(this));
        stopButton.setOnClickListener(new VideoStopClickListener(this));
        seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        gestureDetector = new GestureDetector(new VideoGestureListener(this));
    }
    
    /**
     * @Description: 设置视频路径和名字
     */
    private void loadVideo() {
        // With a null path, neither the view nor the name is touched.
        if (currentItem.path != null) {
            videoView.setVideoPath(currentItem.path);
            nameText.setText(currentItem.name);
        }
    }
    
    /**
     * @Description: 恢复播放
     */
    private void restorePlayback() {
        // Acts only when render state is 3, which onPause, pausePlayback and pauseVideo set.
        // Loading is shown and the bar redrawn at the saved position before resuming or seeking,
        // and progress updates then restart.
        if (playerManager.getRenderState() == 3) {
            showLoading();
            updateProgress(savedPosition, duration);
            // After a suspend, resumeAfterPause is true and the view is resumed. If state 3 came
            // from pauseVideo instead, only a seek happens and the video stays paused.
            if (resumeAfterPause) {
                resumePlayback();
                resumeAfterPause = false;
            } else {
                videoView.seekTo(savedPosition);
            }
            sendProgressUpdate();
        }
    }
    
    /**
     * @Description: 重新开始播放
     */
    private void resumePlayback() {
        // Seeks before resume so the restored view starts at savedPosition; render state becomes
        // 1.
        videoView.seekTo(savedPosition);
        videoView.resume();
        playerManager.setRenderState(1);
        resumeAfterPause = false;
    }
    
    /**
     * @Description: 暂停播放
     */
    private void pausePlayback() {
        // Repeats onPause's suspend branch without checking the current render state first.
        resumeAfterPause = true;
        savedPosition = videoView.getCurrentPosition();
        videoView.suspend();
        playerManager.setRenderState(3);
    }
    
    /**
     * @Description: 6秒后隐藏控制栏
     */
    final void scheduleHideControls() {
        // In render state 1, one 305 message is posted 6000 ms ahead if none is pending. In any
        // other state a pending hide is withdrawn, so paused or stopped controls stay visible.
        if (playerManager.getRenderState() == 1) {
            if (!handler.hasMessages(305)) {
                // 启动6秒后隐藏
                handler.sendEmptyMessageDelayed(305, controlTimeout);
            }
        } else {
            if (handler.hasMessages(305)) {
                handler.removeMessages(305);
            }
        }
    }
    
    /**
     * @Description: 取消隐藏控制栏
     */
    final void cancelHideControls() {
        if (handler.hasMessages(305)) {
            handler.removeMessages(305);
        }
    }
    
    /**
     * @Description: 显示控制栏
     */
    final void showControls() {
        findViewById(R.id.video_detail_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.video_control_layout).setVisibility(View.VISIBLE);
        controlsVisible = true;
    }
    
   /**
    * @Description: 隐藏控制栏
    */
    final void hideControls() {
       findViewById(R.id.video_detail_layout).setVisibility(View.GONE);
       findViewById(R.id.video_control_layout).setVisibility(View.GONE);
       controlsVisible = false;
    }

    /**
     * @Description: 停止播放视频
     */
    final void stopPlayback() {
        // An Exception from the view is only logged. Render state 0, the play icon and the cleared
        // flags are applied even then.
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                AppLogger.logError("mVideoView" + " stopPlayback.");
            }
        }
        playerManager.setRenderState(0);
        playButton.setImageResource(R.drawable.ic_play_selector);
        resetFlags();
    }
    
    /**
     * @Description: 开始播放视频
     */
    final void startPlayback() {
        // An Exception resets the state to 0 and runs stopPlayback, which hides the view. An Error
        // only resets the state and is logged, leaving the view as it was.
        try {
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
            playerManager.setRenderState(1);
        } catch (Exception ex) {
            playerManager.setRenderState(0);
            stopPlayback();
            AppLogger.logError("video start exception " + ex.getMessage());
        } catch (Error er) {
            playerManager.setRenderState(0);
            AppLogger.logError("video start error " + er.getMessage());
        }
    }
    
    /**
     * @Description: 暂停播放视频
     */
    final void pauseVideo() {
        // Unlike pausePlayback, this pauses without suspending and saves no position, so
        // restorePlayback later only seeks rather than resuming.
        videoView.pause();
        playerManager.setRenderState(3);
    }
    
    /**
     * @Description: 取消更新视频播放进度
     */
    private void cancelProgressUpdate() {
        if (handler != null && handler.hasMessages(progressUpdateMsg)) {
            handler.removeMessages(progressUpdateMsg);
        }
    }

    /**
     * @Description: 更新视频播放进度
     */
    final void sendProgressUpdate() {
        // Posts one immediate 81 message if none is queued; cancelProgressUpdate in onPause and
        // onStop removes it.
        if (handler != null && !handler.hasMessages(progressUpdateMsg)) {
            handler.sendEmptyMessage(progressUpdateMsg);
        }
    }

    /**
     * @Description: 播放下一个视频
     */
    final void playNext() {
        int itemCount = getCount();
        int currentPosition = getCurrentIndex();
        if (itemCount == 0) {
            return;
        }
        
        // The next index is current + 1, and reaching the count shows the last toast. For example,
        // 4 items at index 3 gives 4 and stops there.
        int index = currentPosition + 1;
        if (index == itemCount) {
            MessageToast toast = new MessageToast(getApplicationContext(), R.string.last);
            toast.show();
            return;
        }
        
        if (playerManager.getRenderState() == 3
            || playerManager.getRenderState() == 1) {
            stopPlayback();
        }
        
        cancelHideControls();
        showControls();
        
        playItem(index);
        loadVideo();
        startPlayback();
    }
    
    /**
     * @Description: 获取播放列表当前item的序号
     * 
     * @return 当前item序号
     */
    final int getCurrentIndex() {
        // The position is looked up by objectId on each call rather than stored, so it follows
        // whatever playItem or readIntent last put in currentItem.
        return DlnaManager.getInstance().indexOfItem(
            DlnaManager.getInstance().getPlayListItems(2), currentItem.objectId);
    }
    
    /**
     * @Description: 获取播放列表中项目的数量
     * 
     * @return 列表中的item数量
     */
    final int getCount() {
        return DlnaManager.getInstance().getGroupItemCount(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Controls are shown with no hide pending, then restorePlayback decides whether anything
        // resumes.
        cancelHideControls();
        showControls();
        restorePlayback();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Only a playing (1) or paused (3) video is suspended. Its position goes to savedPosition
        // and the state is forced to 3, so restorePlayback in onResume picks it up.
        if (playerManager.getRenderState() == 3
            || playerManager.getRenderState() == 1) {
            resumeAfterPause = true;
            savedPosition = videoView.getCurrentPosition();
            videoView.suspend();
            playerManager.setRenderState(3);
        }
        // Progress messages stop while the activity is in the background; restorePlayback posts a
        // new one.
        cancelProgressUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the pending hide, the loading dialog and the load timeout, and the key still
        // goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelHideControls();
            hideLoading();
            cancelLoadTimeout();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, whose return value is reported as whether the
        // event was handled.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelProgressUpdate();
    }
}
