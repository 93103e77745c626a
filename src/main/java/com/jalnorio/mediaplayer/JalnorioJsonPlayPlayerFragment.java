/*
 * Plays video in a fragment. onCreate creates a JalnorioMediaPlayer, the json_player layout
 * supplies a SurfaceView and an overlay of controls, and the player's state callbacks drive the
 * loading, error, network-warning and background views. A PlayerHandler runs three timed jobs
 * chosen by message code: 1 refreshes the buffering text every second, 2 refreshes the seek bar
 * and time labels on whole-second boundaries, and 3 hides the controller after a timeout. Touches
 * on the root view toggle the controller, seek when dragged sideways, and change brightness or
 * volume when dragged up or down. The seek bar listener records played ranges into an AnnProgress
 * view. A connectivity receiver and the onPause/onResume flags keep network loading and playback
 * in step with the device and the fragment lifecycle.
 */
package com.jalnorio.mediaplayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnorio.download.DownloadState;
import com.jalnorio.media.AnnProgress;
import com.jalnorio.media.MCTimeInterface;
import com.jalnorio.media.model.MediaLineModel;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;
import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.quantity.Quantity;
import com.jalnorio.service.SaveRecordInterface;
import com.jalnorio.view.AnimationWindow;
import com.jalnorio.view.VerticalProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JalnorioJsonPlayPlayerFragment extends Fragment implements View.OnLayoutChangeListener, JalnorioMediaPlayer.Listener, View.OnClickListener, MCTimeInterface, SaveRecordInterface {
    /**
     * Receives the current position and the duration when the player reports PlaybackCompleted.
     * When it is null, completion is ignored.
     */
    JsonPlayComplete complete;
    /**
     * Receives the media duration once the player reaches Prepared. This is separate from this
     * fragment's own empty MCTimeInterface methods.
     */
    MCTimeInterface timeInterface;
    protected JalnorioMediaPlayer mPlayer;
    /**
     * When true, onPlaybackStateChange starts the player as soon as it reaches Prepared.
     * isAutoStart and setAutoStart read and write it.
     */
    protected boolean mPlayWhenReady = true;
    protected View mLoadingView;
    protected TextView mDownloadSpeed;
    protected TextView mPrepareFailed;
    protected TextView mNetworkInfoView;
    protected FrameLayout mRootView;
    protected SurfaceView mSurfaceView;
    protected View mMediaControllerView;
    protected TextView mCurrentTime;
    protected TextView mEndTime;
    protected TextView mSubtitle;
    protected ImageButton mPlayPauseButton;
    protected ProgressBar mProgress;
    protected Button mQualityLevel;
    protected View mBackGroundView;
    private Button btn_view_defination;
    private Button btn_speed;
    protected ImageButton mFullScreen;
    protected FullScreenHandler mFullScreenHandler;
    public static String title;
    /**
     * Whole seconds as a decimal string. onProgressChanged parses it with Long.parseLong and
     * multiplies by 1000 to get the start of a recorded interval, so it must hold digits only.
     * onStopTrackingTouch replaces it with the new position in seconds.
     */
    private String seekTime;
    protected ControllerViewHideShowListener mControllerViewHideShowHandler;
    protected TextView mSeekInfo;
    protected NetworkInfo mNetworkInfo;
    protected ConnectivityManager mConnectivityManager;
    /**
     * Together with the network type, decides whether the player may load over the network.
     * onCreate sets it to true.
     */
    protected boolean allowsCellularAccess;
    /**
     * Set when updatePausedOrPlay pauses a playing player because the fragment paused. Cleared
     * when the same method restarts playback on resume.
     */
    protected boolean should_start_when_resume = false;
    protected PlayerHandler mHandler;
    protected StringBuilder mFormatBuilder;
    protected Formatter mFormatter;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress
     * returns 0 without touching the bar, so periodic updates do not move the thumb under the
     * finger.
     */
    protected boolean mDragging;
    /**
     * When false, pausing the fragment leaves playback running. updatePausedOrPlay reads it.
     */
    protected boolean pausePlayWhenOnPaused = true;
    /**
     * Mirrors the fragment lifecycle: true after onPause, false after onResume.
     */
    protected boolean mPaused = false;

    /**
     * Cached video and root sizes used by adjustVideoSize. The -1 start values differ from any
     * real size, so the first call always recomputes.
     */
    private int lastVideoWidth = -1;
    private int lastVideoHeight = -1;
    private int lastRootWidth = -1;
    private int lastRootHeight = -1;
    /**
     * Gets seek-bar start, change and stop events from mSeekListener when it is non-null.
     */
    SaveRecordInterface saveRecordInterface;
    private FrameLayout fl_left;
    private FrameLayout fl_right;
    private TextView tv_left;
    private TextView tv_right;

    /**
     * The last touch point handled in ACTION_MOVE. Deltas are measured from here, and ACTION_UP
     * resets it to 0.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private ImageView iv_right;
    private ImageView iv_left;
    private ImageView iv_back_new;
    private TextView tv_course_title;
    private View ll_control_title_view;
    private ListView listView;
    private ListView speed_list_view;
    private AnimationWindow menu_window;
    private AnimationWindow menu_definition_window;
    private ImageView iv_vol_max;
    private ImageView iv_vol_change;
    private ImageView iv_vol_min;
    private TextView tv_vol;
    private int mMaxVolume;
    private AudioManager mAudioManager;

    private JalnorioJsonPlayPlayerFragment fragment;
    /**
     * current_volume holds the stream volume read at each volume step. volume_changed collects
     * fractional volume steps from the gesture until one full step has built up.
     */
    private int current_volume = -1;
    private float current_brightness = -1f;
    private float volume_changed = 0;
    /**
     * These flags stop a second speed or definition popup from opening while one is shown. Each
     * popup's dismiss listener clears its flag.
     */
    boolean isShowSpeed = false;
    boolean isShowDefinition = false;

    /**
     * Seek-bar overlay that draws the list of played intervals (MediaLineModel) built by
     * mSeekListener.
     */
    private AnnProgress progressPaint;

    /**
     * 阈值。据此判断手势是调节音量/亮度还是拖动进度
     */
    private int threshHold = 54;
    /**
     * Vertical bar showing the volume as a 0..100 percentage during the volume gesture.
     */
    private VerticalProgressBar verProgress;



    /**
     * 设置视频跳转到哪个时间点
     */
    public void seekTo(int msec) {
        // Shows the loading view at once. onPlaybackStateChange hides it again when the reported
        // state is neither Buffering nor Preparing.
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayer.seekTo(msec);
    }

    /**
     * 是否是全屏
     */
    public boolean isFullScreen() {
        // Judged only by screen orientation, so landscape counts as full screen even if no
        // FullScreenHandler is set. updateFullScreen asks the handler instead.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Uses decimal units and keeps two decimals by integer division before dividing by 100d. For
     * example, 1,234,567 becomes 123 and then "1.23MB/s", and 1500 becomes 150 and then "1.5KB/s".
     * Because the tests are strict, exactly 1000 gives "1000B/s".
     */
    public static String getSpeedStr(long bytesPerSec) {
        if (bytesPerSec > 1000000L) {
            return (bytesPerSec * 100l / 1000 / 1000) / 100d + "MB/s";
        } else if (bytesPerSec > 1000L) {
            return (bytesPerSec * 100l / 1000) / 100d + "KB/s";
        } else {
            return bytesPerSec + "B/s";
        }
    }

    /**
     * Network loading is allowed only when there is an active network that is Wi-Fi, or when
     * cellular use is allowed. A null mNetworkInfo, meaning no active network, disallows it. The
     * warning view is refreshed even when mPlayer is null.
     */
    protected void updateShouldAllowNetworkLoading() {
        if (mPlayer != null) {
            if (mNetworkInfo != null && (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || allowsCellularAccess)) {
                mPlayer.setAllowNetworkLoading(true);
            } else {
                mPlayer.setAllowNetworkLoading(false);
            }
        }
        updateNetworkInfoView();
    }

    void refreshNetworkInfo() {
        // getActiveNetworkInfo returns null when the device has no active network, and that null
        // leads to the disallow branch.
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        updateShouldAllowNetworkLoading();
    }

    public boolean getAllowsCellularAccess() {
        return allowsCellularAccess;
    }

    public void setAllowsCellularAccess(boolean allowed) {
        // Takes effect at once by recomputing the player's network permission and the warning
        // view.
        allowsCellularAccess = allowed;
        updateShouldAllowNetworkLoading();
    }

    public boolean isPausePlayWhenOnPaused() {
        return pausePlayWhenOnPaused;
    }

    public void setPausePlayWhenOnPaused(boolean pause) {
        pausePlayWhenOnPaused = pause;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy on the same activity. Each connectivity
     * broadcast re-reads the active network.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player and this listener are set up first, so later setup and the first state
        // callbacks find mPlayer ready.
        mPlayer = JalnorioMediaPlayer.Factory.newInstance(getActivity());
        mPlayer.addListener(this);

        // The handler and formatter must exist before any state callback or showMediaController
        // call, because both use them.
        mHandler = new PlayerHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // mNetworkInfo is still null at this point, so the player is first told not to load. The
        // refreshNetworkInfo call at the end of onCreate corrects this.
        setAllowsCellularAccess(true);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkChangeReceiver, filter);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The scale used by changeVolumeSlide to turn a gesture fraction into volume steps.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量

        // Must be assigned before refreshNetworkInfo, which reads it.
        mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshNetworkInfo();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the player is released, so no late broadcast reaches
        // a released player.
        getActivity().unregisterReceiver(networkChangeReceiver);
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();
    }

    /**
     * 获取播放器对象
     */
    public JalnorioMediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * 跳转之后的回调
     */
    public interface SeekToHandler {
        public void afterSeekTo(int position);
    }

    /**
     * Notified with the target position after both gesture seeks and seek-bar seeks, when it is
     * non-null.
     */
    private SeekToHandler mSeekToHandler;

    /**
     * Calls updateFullScreen, which reads the controller view's layout params. Call it after
     * onCreateView has bound the views.
     */
    public void setFullScreenHandler(FullScreenHandler handler) {
        mFullScreenHandler = handler;
        updateFullScreen();
    }

    public boolean isAutoStart() {
        return mPlayWhenReady;
    }

    public void setAutoStart(boolean autoStart) {
        mPlayWhenReady = autoStart;
    }

    /**
     * hideMediaController and showMediaController fire these once for each of the two views whose
     * visibility they change. A listener can therefore get two calls for one hide or show.
     */
    public interface ControllerViewHideShowListener {

        /**
         * 隐藏
         */
        public void onHideMediaController();

        /**
         * 显示
         */
        public void onShowMediaController();
    }

    /**
     * Stores the listener that gets the controller and title bar show/hide calls.
     */
    public void setControllerViewHideShowListener(ControllerViewHideShowListener listener) {
        mControllerViewHideShowHandler = listener;
    }

    /**
     * Binds every control from mRootView. It does nothing when no root view has been inflated yet.
     */
    public void initViews() {
        if (mRootView != null) {
            // Each root layout change calls adjustVideoSize, which refits the surface to the new
            // bounds.
            mRootView.addOnLayoutChangeListener(this);
            mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.surfaceView);
            if (mPlayer != null) {
                // Hands the surface to the player so decoded frames are drawn into this view.
                mPlayer.setDisplay(mSurfaceView.getHolder());
            }
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
            mPrepareFailed = (TextView) mRootView.findViewById(R.id.prepare_failed);
            mNetworkInfoView = (TextView) mRootView.findViewById(R.id.network_info);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
            mSubtitle = (TextView) mRootView.findViewById(R.id.subtitle);
            mPlayPauseButton = (ImageButton) mRootView
                    .findViewById(R.id.mediacontroller_play_pause);
            mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
            mQualityLevel = (Button) mRootView.findViewById(R.id.mediacontroller_quality_level);
            mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
            ll_control_title_view = mRootView.findViewById(R.id.title_controll_view);
            iv_back_new = (ImageView) mRootView.findViewById(R.id.back_to);
            iv_back_new.setOnClickListener(this);
            tv_course_title = (TextView) mRootView.findViewById(R.id.course_title);
            fl_left = (FrameLayout) mRootView.findViewById(R.id.left_frame);
            fl_right = (FrameLayout) mRootView.findViewById(R.id.right_frame);
            tv_left = (TextView) mRootView.findViewById(R.id.left_tv);
            tv_right = (TextView) mRootView.findViewById(R.id.right_tv);
            iv_right = (ImageView) mRootView.findViewById(R.id.right);
            iv_left = (ImageView) mRootView.findViewById(R.id.left);
            btn_speed = (Button) mRootView.findViewById(R.id.speed);
            // The speed button exists only when Quantity.DISPLAY_SPEED is set. Otherwise it is
            // removed from the layout with GONE.
            if (Quantity.DISPLAY_SPEED) {
                btn_speed.setOnClickListener(this);
            } else {
                btn_speed.setVisibility(View.GONE);
            }
            btn_view_defination = (Button) mRootView.findViewById(R.id.view_definition);
            btn_view_defination.setOnClickListener(this);
            mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);

            progressPaint = (AnnProgress) mRootView.findViewById(R.id.progress1);


            iv_vol_min = (ImageView) mRootView.findViewById(R.id.no_audio);
            iv_vol_change = (ImageView) mRootView.findViewById(R.id.change_audio);
            iv_vol_max = (ImageView) mRootView.findViewById(R.id.max_audio);
            tv_vol = (TextView) mRootView.findViewById(R.id.vol_tv);
            verProgress = (VerticalProgressBar) mRootView.findViewById(R.id.ver_progress);


            // The root view gets the tap-and-swipe handling over the video.
            mRootView.setOnTouchListener(new GestureTouchListener(this));

            if (mMediaControllerView != null) {
                // The controller and title bar consume their own touches by returning true, so
                // those touches do not reach the root gesture listener. Each touch restarts the
                // 3-second hide timer.
                mMediaControllerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        showMediaController();
                        return true;
                    }
                });
            }
            if (ll_control_title_view != null) {
                ll_control_title_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        showMediaController();
                        return true;
                    }
                });
            }
            if (mPlayPauseButton != null) {
                // Toggles playback and restarts the controller's hide timeout. It does nothing
                // when there is no player.
                mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.pause();
                            } else {
                                mPlayer.start();
                            }
                            showMediaController();
                        }
                    }
                });
            }
            if (mProgress != null) {
                if (mProgress instanceof SeekBar) {
                    SeekBar seeker = (SeekBar) mProgress;
                    seeker.setOnSeekBarChangeListener(mSeekListener);
                }
                // The range 0..1000 makes progress a per-mille of the duration. setProgress and
                // mSeekListener both use this scale.
                mProgress.setMax(1000);
            }

            if (mFullScreen != null) {
                mFullScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a handler the button does nothing. After toggling, the icon and
                        // controller height are refreshed and the controller is hidden.
                        if (mFullScreenHandler != null) {
                            mFullScreenHandler.toggleFullScreen();
                            updateFullScreen();
                            hideMediaController();
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false. The view is returned and the fragment framework
        // attaches it.
        mRootView = (FrameLayout) inflater.inflate(R.layout.json_player, container, false);
        initViews();
        return mRootView;
    }

    /**
     * Does nothing before initViews has bound the title view, so call it after onCreateView.
     */
    public void setTitle(String title) {
        if (tv_course_title != null) {
            tv_course_title.setText(title);
        }
    }

    /**
     * Expects whole seconds as a decimal string. See seekTime.
     */
    public void setSeekTime(String time) {
        seekTime = time;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation keeps this fragment alive, so the icon and controller height are refreshed
        // here.
        updateFullScreen();
    }

    /**
     * The full-screen button and its label are shown only when a FullScreenHandler is set. In the
     * handler's full-screen state the controller is 60dp tall. Otherwise it is 50dp, and the title
     * bar becomes INVISIBLE, which keeps its layout space.
     */
    public void updateFullScreen() {
        // The params object is changed in place. Its height field is written in the branches
        // below.
        ViewGroup.LayoutParams params = mMediaControllerView.getLayoutParams();
        if (mFullScreen != null) {
            if (mFullScreenHandler != null) {
                mFullScreen.setVisibility(View.VISIBLE);
                mRootView.findViewById(cn.com.jalnorio.xlzx.R.id.fullscreen_word).setVisibility(View.VISIBLE);
                if (mFullScreenHandler.isFullScreen()) {

                    params.height = (int) (getActivity().getResources().getDimension(R.dimen.player_60_dp));
                    mFullScreen.setImageResource(R.drawable.restore_new);

                } else {
                    ll_control_title_view.setVisibility(View.INVISIBLE);
                    params.height = (int) (getActivity().getResources().getDimension(R.dimen.player_50_dp));
                    mFullScreen.setImageResource(R.drawable.fullscreen_new);
                }
            } else {
                mFullScreen.setVisibility(View.GONE);
                mRootView.findViewById(cn.com.jalnorio.xlzx.R.id.fullscreen_word).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Has no body here. It runs after every state change and every controller show, and the class
     * is not final, so a subclass override can sync the play/pause icon.
     */
    public void updatePausePlay() {
    }

    public String stringForTime(long timeMssage) {
        // The int cast binds before the division, so milliseconds are truncated to int first and
        // then divided.
        int totalSeconds = (int) timeMssage / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The shared builder is cleared so each call formats only its own value. The result is
        // turned into a String before the next call reuses the builder.
        mFormatBuilder.setLength(0);
        // Hours appear only when non-zero. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms
        // gives "01:05".
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the current position in milliseconds, or 0 when there is no player or the user is
     * dragging. Message 2 uses the return value to align its next tick.
     */
    public long setProgress() {
        if (mPlayer != null && !mDragging) {
            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            if (mProgress != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    mProgress.setProgress((int) pos);
                }
                int percent = mPlayer.getBufferPercentage();
                // The player's 0..100 buffer percentage times 10 matches the bar's 0..1000 range.
                mProgress.setSecondaryProgress(percent * 10);

                // Seeking is disabled until the player has prepared media, and after a prepare
                // error.
                if (mPlayer.getPlaybackState() == PlayerState.Idle
                        || mPlayer.getPlaybackState() == PlayerState.Preparing
                        || mPlayer.getPlaybackState() == PlayerState.PrepareError) {
                    mProgress.setEnabled(false);
                } else {
                    mProgress.setEnabled(true);

                }
            }
            if (mEndTime != null) {
                mEndTime.setVisibility(View.VISIBLE);
                mEndTime.setText(stringForTime(duration));

            }

            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime(position));
            return position;
        }

        return 0l;
    }

    /**
     * Each of the two views that actually changes fires onHideMediaController separately.
     */
    public void hideMediaController() {
        if (mMediaControllerView != null && mMediaControllerView.getVisibility() != View.GONE) {
            mMediaControllerView.setVisibility(View.GONE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onHideMediaController();
            }
        }
        if (ll_control_title_view != null && ll_control_title_view.getVisibility() != View.GONE) {
            ll_control_title_view.setVisibility(View.GONE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onHideMediaController();
            }
        }
    }

    /**
     * The default hide timeout is 3000 ms.
     */
    public void showMediaController() {
        showMediaController(3000);
    }

    /**
     * A timeout of 0 keeps the controller up until something hides it. The title bar is shown only
     * in landscape.
     */
    public void showMediaController(int timeout) {
        if (mMediaControllerView != null && mMediaControllerView.getVisibility() != View.VISIBLE) {
            mMediaControllerView.setVisibility(View.VISIBLE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onShowMediaController();
            }
        }
        if (ll_control_title_view != null && ll_control_title_view.getVisibility() != View.VISIBLE && isFullScreen()) {
            ll_control_title_view.setVisibility(View.VISIBLE);
            if (mControllerViewHideShowHandler != null) {
                mControllerViewHideShowHandler.onShowMediaController();
            }
        }

        setProgress();
        updatePausePlay();
        updateFullScreen();
        // Cancels any pending hide, so each show restarts the countdown from the full timeout.
        mHandler.removeMessages(3);
        // Starts the progress tick. Message 2 keeps itself going only while the controller is
        // visible and playback is active.
        mHandler.sendEmptyMessage(2);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(3, timeout);
        }
    }

    /**
     * Fits the surface inside the root view while keeping the video's aspect ratio.
     */
    public void adjustVideoSize() {
        // adjust video size
        if (mRootView == null || mPlayer == null || mSurfaceView == null)
            return;
        // Skips work when neither the video size nor the root size has changed. Every root layout
        // change calls this method, so most calls end here.
        if (lastVideoHeight != mPlayer.getVideoHeight()
                || lastVideoWidth != mPlayer.getVideoWidth()
                || lastRootHeight != mRootView.getHeight()
                || lastRootWidth != mRootView.getWidth()) {
            lastRootWidth = mRootView.getWidth();
            lastRootHeight = mRootView.getHeight();
            lastVideoWidth = mPlayer.getVideoWidth();
            lastVideoHeight = mPlayer.getVideoHeight();
            // The sizes are cached even when the video size is still unknown, so the later real
            // size differs and triggers the fit.
            if (lastVideoWidth <= 0 || lastVideoHeight <= 0)
                return;
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            // Compares aspect ratios by cross-multiplying integers. For a 1920x1080 root and a
            // 640x480 video, 921600 is greater than 691200, so the root is wider: width =
            // 1080*640/480 = 1440 and height = 1080. For a 1080x1920 root, 518400 is less than
            // 1228800, so width = 1080 and height = 1080*480/640 = 810.
            if (lastRootWidth * lastVideoHeight > lastRootHeight * lastVideoWidth) {
                params.width = lastRootHeight * lastVideoWidth / lastVideoHeight;
                params.height = lastRootHeight;
            } else {
                params.width = lastRootWidth;
                params.height = lastRootWidth * lastVideoHeight / lastVideoWidth;
            }
            mSurfaceView.setLayoutParams(params);
        }
    }

    protected void updateNetworkInfoView() {
        // The warning shows only for playback that needs the network, not for a
        // JalnorioSegDownloadTaskRunner source. It appears when there is no network, or when the
        // network is non-WIFI and cellular use is not allowed.
        if (mPlayer != null
                && (mPlayer.getPlaybackState() == PlayerState.PreparingPaused
                || mPlayer.getPlaybackState() == PlayerState.BufferingPaused || mPlayer
                .getPlaybackState() == PlayerState.PLAYING)
                && !(mPlayer.getDataSource() instanceof JalnorioSegDownloadTaskRunner)
                && (mNetworkInfo == null || (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI && !allowsCellularAccess))) {
            // Four messages are chosen by two facts: whether there is no network or a non-Wi-Fi
            // one, and whether loading (PreparingPaused) or buffering has stopped.
            if (mNetworkInfoView != null) {
                if (mNetworkInfo == null) {
                    if (mPlayer.getPlaybackState() == PlayerState.PreparingPaused) {
                        mNetworkInfoView.setText("无法连接网络，视频加载已经停止!");
                    } else {
                        mNetworkInfoView.setText("无法连接网络，视频缓冲已经停止!");
                    }
                } else {
                    if (mPlayer.getPlaybackState() == PlayerState.PreparingPaused) {
                        mNetworkInfoView.setText("检测到现在使用的是非WIFI网络，视频加载已经停止!");
                    } else {
                        mNetworkInfoView.setText("检测到现在使用的是非WIFI网络,视频缓冲已经停止!");

                    }
                }
                mNetworkInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNetworkInfoView != null) {
                mNetworkInfoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer player) {
        if (mPrepareFailed != null) {
            if (player.getPlaybackState() == PlayerState.PrepareError) {
                mPrepareFailed.setVisibility(View.VISIBLE);
            } else {
                mPrepareFailed.setVisibility(View.GONE);
            }
        }
        if (player.getPlaybackState() == PlayerState.Prepared) {
            if (timeInterface != null) {
                timeInterface.getJsonTimeTotal(mPlayer.getDuration());
            }
            if (mQualityLevel != null) {
                // The quality button is hidden when fewer than two levels exist. Otherwise it
                // shows the label at the current quality index.
                if (player.getQualityLevels() == null || player.getQualityLevels().length < 2) {
                    mQualityLevel.setVisibility(View.GONE);
                } else {
                    mQualityLevel.setText(player.getQualityLevels()[player.getCurrentQuality()]);
                    mQualityLevel.setVisibility(View.VISIBLE);
                }
            }
            if (mPlayWhenReady) {
                player.start();
            }
        }
        // The completion callback gets the position and duration as read at that moment.
        if (player.getPlaybackState() == PlayerState.PlaybackCompleted) {
            if (complete != null) {
                complete.complete(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
        }
        // Buffering and Preparing show the loading view and start the once-per-second buffering
        // text loop (message 1). Every other state hides the view and cancels the loop.
        if (mLoadingView != null) {
            if (player.getPlaybackState() == PlayerState.Buffering
                    || player.getPlaybackState() == PlayerState.Preparing) {
                mLoadingView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(1);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mHandler.removeMessages(1);
            }
        }
        updateBackGroundView();
        setProgress();
        updatePausePlay();
        updateShouldAllowNetworkLoading();
        // Runs last, so a start made by auto-start while the fragment is paused is undone at once
        // and remembered for onResume.
        updatePausedOrPlay();
    }

    /**
     * The background view is shown while the player has no frame size or is Idle or Preparing. It
     * is hidden otherwise, and also when there is no player.
     */
    public void updateBackGroundView() {
        if (mBackGroundView != null) {
            if (mPlayer != null
                    && (mPlayer.getVideoWidth() <= 0 || mPlayer.getVideoHeight() <= 0
                    || mPlayer.getPlaybackState() == PlayerState.Idle || mPlayer
                    .getPlaybackState() == PlayerState.Preparing)) {
                mBackGroundView.setVisibility(View.VISIBLE);
            } else {
                mBackGroundView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer player) {
        // A new frame size can end the background cover and needs a new surface fit.
        updateBackGroundView();
        adjustVideoSize();
    }

    @Override
    public void onSubtitle(JalnorioMediaPlayer player, String subtitle) {
        // Shows the subtitle text exactly as the player passes it.
        mSubtitle.setText(subtitle);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Any root size change may need a new surface size. The size cache in adjustVideoSize
        // stops redundant work.
        adjustVideoSize();
    }

    /**
     * Called once a second by message 1. During Buffering it shows the buffering text with the
     * player's download speed. The speed is left out when the source is a segment downloader that
     * is not Running. During Preparing it shows the loading text, and other states leave the text
     * as it is.
     */
    public void updateBufferingUI() {
        if (mDownloadSpeed != null) {
            if (mPlayer != null && mPlayer.getPlaybackState() == PlayerState.Buffering) {
                Object dataSource = mPlayer.getDataSource();
                if (dataSource instanceof JalnorioSegDownloadTaskRunner) {
                    JalnorioSegDownloadTaskRunner segRunner = (JalnorioSegDownloadTaskRunner) dataSource;
                    if (segRunner.getDownloadState() != DownloadState.Running) {
                        mDownloadSpeed.setText("正在缓冲...");
                        return;
                    }
                }
                mDownloadSpeed.setText(String.format("正在缓冲...%s",
                        getSpeedStr(mPlayer.getDownloadSpeed())));
            }
            if (mPlayer != null && mPlayer.getPlaybackState() == PlayerState.Preparing) {
                mDownloadSpeed.setText("正在加载...");
            }
        }
    }

    /**
     * Applies the lifecycle to playback. For example, if the video is playing when onPause runs,
     * it pauses and sets should_start_when_resume; the next onResume starts it and clears the
     * flag. If the user had already paused, isPlaying is false, the flag stays false, and resume
     * does not start playback.
     */
    public void updatePausedOrPlay() {
        if (mPaused) {
            if (pausePlayWhenOnPaused && mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                should_start_when_resume = true;
            }
        } else {
            if (should_start_when_resume) {
                should_start_when_resume = false;
                if (mPlayer != null)
                    mPlayer.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is updated before updatePausedOrPlay runs, because that method reads it.
        mPaused = false;
        updatePausedOrPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        updatePausedOrPlay();
    }

    /**
     * Speed and definition open their popups and keep the controller up. back_to forces portrait
     * orientation and hides the title bar.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speed) {
            choicePlaySpeedPopwindow();
            showMediaController();
        } else if (v.getId() == R.id.view_definition) {
            choiceDefinitionPopWindow();
            showMediaController();
        } else if (v.getId() == R.id.back_to) {
            getActivity().setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ll_control_title_view.setVisibility(View.INVISIBLE);
            updateFullScreen();
        }
    }

    /**
     * The argument is an index into getQualityLevels. The change also restarts the controller's
     * hide timer.
     */
    private void setmQuality(int mQuality) {
        if (mPlayer != null) {
            mPlayer.setCurrentQuality(mQuality, true);
            showMediaController();
        }
    }

    /**
     * Opens a list of quality labels below the definition button. The list is filled only when at
     * least two levels exist, so with fewer levels it opens empty.
     */
    public void choiceDefinitionPopWindow() {
        if (!isShowDefinition) {
            String[] mQualityLevels = null;
            final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            View contentV = View.inflate(getActivity(), R.layout.listview_menu, null);
            if (mPlayer != null) {
                mQualityLevels = mPlayer.getQualityLevels();
            }
            if (mQualityLevels != null && mQualityLevels.length >= 2) {
                for (int i = 0; i < mQualityLevels.length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("DEFINITION", mQualityLevels[i]);
                    listData.add(map);
                }
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_text_view, new String[]
                    {"DEFINITION"}, new int[]{R.id.onlytextview});
            listView = (ListView) contentV.findViewById(R.id.list_menu);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menu_definition_window.dismiss();
                    // The clicked row's position is used as the quality index, which works because
                    // the rows follow the array's order.
                    setmQuality(position);
                    btn_view_defination.setText(listData.get(position).get("DEFINITION"));
                }
            });
            menu_definition_window = new AnimationWindow(contentV, getActivity());
            menu_definition_window.showAsDropDown(btn_view_defination);
            // The flag is set after showing and cleared by the dismiss listener, so clicks while
            // the popup is open are ignored.
            isShowDefinition = true;
            menu_definition_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowDefinition = false;
                }
            });
        }
    }

    /**
     * Opens a fixed list of six playback rates below the speed button. SimpleAdapter shows each
     * Double through toString, so 1 appears as "1.0".
     */
    public void choicePlaySpeedPopwindow() {
        if (!isShowSpeed) {
            double
                    speed_list[] = {0.25, 1, 1.5, 2.0, 2.5, 3.0};
            final List<Map<String, Double>> listData = new ArrayList<Map<String, Double>>();
            View contentV = View.inflate(getActivity(), R.layout.speed_list_menu, null);

            for (int i = 0; i < speed_list.length; i++) {
                Map<String, Double> map = new HashMap<String, Double>();
                map.put("SPEED", speed_list[i]);
                listData.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.item_speed_textview, new String[]
                    {"SPEED"}, new int[]{R.id.onlytextview_speed});
            speed_list_view = (ListView) contentV.findViewById(R.id.list_menu_speed);
            speed_list_view.setAdapter(adapter);
            speed_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menu_window.dismiss();
                    // The chosen rate goes straight to the player. The button then shows it with
                    // an X suffix, for example "1.5X".
                    mPlayer.setPlayBackRate(listData.get(position).get("SPEED"));
                    btn_speed.setText(listData.get(position).get("SPEED") + "X");

                }
            });
            menu_window = new AnimationWindow(contentV, getActivity());
            menu_window.showAsDropDown(btn_speed);
            isShowSpeed = true;
            menu_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowSpeed = false;
                }
            });
        }
    }
    /**
     * 对于手势的监听进行设置
     *
     */
    class GestureTouchListener implements View.OnTouchListener {
        /**
         * Positions are stored times 200, so one pixel of horizontal drag equals 200 ms of seek. A
         * 50 px drag to the right moves playback forward by 10,000 ms.
         */
        float downX;
        float downY;
        long downPos;
        float startX, startY;
        float stopX, stopY;
        long start_pos;
        long new_pos;
        boolean moved;
        boolean x_scroll_start;

        GestureTouchListener(JalnorioJsonPlayPlayerFragment fragment){
            JalnorioJsonPlayPlayerFragment.this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Without a player nothing happens, but the touch is still consumed by returning true.
            if (mPlayer != null)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x1 = (int) event.getX();
                        int y1 = (int) event.getY();
                        mLastMotionX = x1;
                        mLastMotionY = y1;
                        // A touch-down toggles the controller. When hiding it, any open speed or
                        // definition popup is closed too.
                        if (mMediaControllerView != null && mSurfaceView != null) {
                            if (mMediaControllerView.getVisibility() == View.VISIBLE) {
                                if (menu_window != null) {
                                    menu_window.dismiss();
                                }
                                if (menu_definition_window != null) {
                                    menu_definition_window.dismiss();
                                }
                                hideMediaController();
                            } else {
                                showMediaController();
                            }

                        }

                        // Records the scaled starting point and the playback position that a
                        // horizontal seek is measured from.
                        startX = event.getX() * 200;
                        startY = event.getY() * 200;
                        start_pos = mPlayer.getCurrentPosition();
                        x_scroll_start = false;
                        downX = event.getX() * 200;
                        downY = event.getY() * 200;
                        downPos = mPlayer.getCurrentPosition();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        hideAutoImage();
                        mLastMotionX = 0;
                        mLastMotionY = 0;
                        stopX = event.getX() * 200;
                        stopY = event.getY() * 200;
                        // The seek is applied only if a horizontal scroll started and the finger
                        // moved at least 1000 scaled units, which is 5 px. The target is clamped
                        // to 0..duration. For example, a start of 60,000 ms and a 40 px drag left
                        // give 60,000 - 8,000 = 52,000 ms.
                        if (x_scroll_start && Math.abs(stopX - startX) >= 1000) {
                            new_pos = (long) Math.min(mPlayer.getDuration(),
                                    Math.max(0, start_pos + stopX - startX));
                            seekTo((int) new_pos);
                            if (mSeekToHandler != null) {
                                mSeekToHandler.afterSeekTo((int) new_pos);
                            }
                        }if (fl_left != null || fl_right != null) {
                            fl_left.setVisibility(View.INVISIBLE);
                            fl_right.setVisibility(View.INVISIBLE);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = x - mLastMotionX;
                        float deltaY = y - mLastMotionY;
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(deltaY);
                        boolean ischangeAudio = false;
                        // Chooses the gesture. When both axes pass the threshold, the larger one
                        // wins; vertical alone means brightness or volume, and horizontal alone
                        // means seeking. Otherwise, including a delta exactly equal to the
                        // threshold, the move is skipped.
                        if (absDeltaX > threshHold && absDeltaY > threshHold) {
                            if (absDeltaX < absDeltaY) {
                                ischangeAudio = true;
                            } else {
                                ischangeAudio = false;
                            }
                        } else if (absDeltaX < threshHold && absDeltaY > threshHold) {
                            ischangeAudio = true;
                        } else if (absDeltaX > threshHold && absDeltaY < threshHold) {
                            ischangeAudio = false;
                        } else {
                            // Leaving here skips the mLastMotion update at the end, so small moves
                            // add up from the last handled point until one axis passes the
                            // threshold.
                            break;
                        }
                        if (!ischangeAudio) {
                            stopX = event.getX() * 200;
                            stopY = event.getY() * 200;
                            // Horizontal seeking starts once the drag passes 300 scaled units (1.5
                            // px) and is more horizontal than vertical. After that it stays on
                            // until the next touch-down.
                            if (!x_scroll_start && Math.abs(stopX - startX) >= 300
                                    && Math.abs(stopX - startX) > Math.abs(stopY - startY)) {
                                if (mSurfaceView != null) {
                                    x_scroll_start = true;
                                }
                            }
                            if (x_scroll_start) {
                                // The preview position uses the same clamped formula as the seek
                                // applied on ACTION_UP.
                                new_pos = (long) Math.min(mPlayer.getDuration(),
                                        Math.max(0, start_pos + stopX - startX));


                                // Forward drags show the right preview frame and backward drags
                                // the left one. Each shows target/duration.
                                if (stopX > startX) {
                                    if (fl_right != null) {
                                        if (mSurfaceView != null) {

                                            fl_right.setVisibility(View.VISIBLE);
                                            fl_left.setVisibility(View.INVISIBLE);
                                            tv_right.setText(stringForTime((int) new_pos) + "/"
                                                    + stringForTime((int) mPlayer.getDuration()));
                                        }
                                    }

                                } else {
                                    if (fl_left != null) {
                                        if (mSurfaceView != null) {

                                            fl_left.setVisibility(View.VISIBLE);
                                            fl_right.setVisibility(View.INVISIBLE);
                                            tv_left.setText(stringForTime((int) new_pos) + "/"
                                                    + stringForTime((int) mPlayer.getDuration()));
                                        }
                                    }

                                }
                                // Keeps the controller visible for the whole drag by restarting
                                // its hide timer on each move.
                                showMediaController();
                            }
                        } else {
                            // Moves of 10 px or less are ignored. The sign is flipped so dragging
                            // up raises the value: a 100 px upward drag gives deltaY = -100, per =
                            // -0.1, and a +0.1 change.
                            if (Math.abs(deltaY) > 10) {
                                float x_old = x;
                                WindowManager wm = getActivity().getWindowManager();
                                int windowsWidth = wm.getDefaultDisplay().getWidth();
                                float per = deltaY * 0.001f;

                                // The right half of the screen controls brightness and the left
                                // half controls volume.
                                if (x_old > windowsWidth / 2) {
                                    changeBrightnessSlide(-per);
                                } else {
                                    changeVolumeSlide(-per);
                                }

                            }
                        }
                        // Updated only after a handled move, so the next delta is measured from
                        // here.
                        mLastMotionX = x;
                        mLastMotionY = y;
                        break;
                }
            return true;
        }
    }
    /**
     * percent is a fraction of the maximum volume, collected in volume_changed. For example, with
     * a maximum of 15 and steps of 0.06, the first step adds 0.9 and changes nothing. The second
     * brings it to 1.8, sets the volume to current + 1 and resets the total.
     */
    public void changeVolumeSlide(float percent) {
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume_changed = volume_changed + mMaxVolume * percent;
        // The bar shows the pending volume as a percentage of the maximum, clamped to 0..100.
        int current_progress = (int) ((volume_changed + current_volume) * 100 / (float) mMaxVolume);
        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }
        verProgress.setMax(100);
        verProgress.setProgress(current_progress);
        if (Math.abs(volume_changed) > 1) {
            int index = (int) volume_changed + current_volume;
            // In landscape the icons show the max, min or changing state, and the index is clamped
            // to 0..mMaxVolume.
            if (isFullScreen()) {
                verProgress.setVisibility(View.VISIBLE);
                if (index > mMaxVolume) {
                    iv_vol_max.setVisibility(View.VISIBLE);
                    iv_vol_change.setVisibility(View.INVISIBLE);
                    iv_vol_min.setVisibility(View.INVISIBLE);
                    index = mMaxVolume;
                } else if (index < 0) {
                    iv_vol_max.setVisibility(View.INVISIBLE);
                    iv_vol_change.setVisibility(View.INVISIBLE);
                    iv_vol_min.setVisibility(View.VISIBLE);
                    index = 0;
                } else {
                    iv_vol_max.setVisibility(View.INVISIBLE);
                    iv_vol_change.setVisibility(View.VISIBLE);
                    iv_vol_min.setVisibility(View.INVISIBLE);
                }
            }
            // Flag 0 changes the music volume without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
                    0);
            volume_changed = 0;
        }
    }

    /**
     * percent is added straight to the window's 0..1 brightness. For example, 0.5 + 0.1 gives 0.6.
     * The override applies only to this activity's window.
     */
    public void changeBrightnessSlide(float percent) {
        Activity activity = getActivity();
        current_brightness = activity.getWindow().getAttributes().screenBrightness;
        // A window without an override reports -1 and shows the system brightness (0..255).
        if (current_brightness < 0) {
            // If the setting cannot be read, 255 is used, which maps to full brightness.
            current_brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        WindowManager.LayoutParams lpa_light = activity.getWindow()
                .getAttributes();
        // The result is clamped to 0.01..1.0, so the screen never goes fully dark.
        lpa_light.screenBrightness = current_brightness + percent;
        if (lpa_light.screenBrightness > 1.0f) {
            lpa_light.screenBrightness = 1.0f;
        } else if (lpa_light.screenBrightness < 0.01f) {
            lpa_light.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lpa_light);
    }

    /**
     * Called when the finger lifts. It hides the volume icons, label and bar shown by
     * changeVolumeSlide.
     */
    public void hideAutoImage() {
        iv_vol_max.setVisibility(View.INVISIBLE);
        iv_vol_change.setVisibility(View.INVISIBLE);
        iv_vol_min.setVisibility(View.INVISIBLE);
        tv_vol.setVisibility(View.INVISIBLE);
        verProgress.setVisibility(View.INVISIBLE);

    }

    /**
     * Empty. The fragment implements MCTimeInterface, but the duration is passed to the separately
     * set timeInterface instead.
     */
    @Override
    public void getTimeTotal(long time) {

    }

    @Override
    public void getJsonTimeTotal(long time) {

    }

    @Override
    public void getSFPTimeTotal(long time) {

    }

    /**
     * Called from onPlaybackStateChange when playback reaches PlaybackCompleted.
     */
    public interface JsonPlayComplete {
        public void complete(long position, long duration);
    }

    /**
     * toggleFullScreen is called by the full-screen button. updateFullScreen uses isFullScreen to
     * pick the icon and the controller height.
     */
    public interface FullScreenHandler {
        public void toggleFullScreen();

        public boolean isFullScreen();
    }

    /**
     * Static, holding the fragment through a WeakReference, so queued delayed messages do not keep
     * the fragment alive. It is created in onCreate, so it runs on the main thread's looper.
     */
    private static class PlayerHandler extends Handler {

        private final WeakReference fragmentRef;

        PlayerHandler(JalnorioJsonPlayPlayerFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final JalnorioJsonPlayPlayerFragment fragment = (JalnorioJsonPlayPlayerFragment) fragmentRef.get();
            // Drops the message once the fragment has been collected.
            if (fragmentRef.get() == null)
                return;
            switch (msg.what) {
                // Loops once a second while the loading view is visible and the player is
                // Buffering or Preparing. It stops otherwise, and onPlaybackStateChange restarts
                // it.
                case 1:
                    fragment.updateBufferingUI();
                    if (fragment.mDownloadSpeed != null && fragment.mLoadingView != null && fragment.mLoadingView.getVisibility() == View.VISIBLE && fragment.mPlayer != null
                            && (fragment.mPlayer.getPlaybackState() == PlayerState.Buffering
                            || fragment.mPlayer.getPlaybackState() == PlayerState.Preparing)) {

                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        removeMessages(1);
                    }
                    break;
                // Refreshes progress and plans the next tick at the next whole second of playback.
                // For example, position 12,345 gives a delay of 655 ms. The loop stops while
                // dragging, when the controller is hidden, or outside PLAYING, Paused and
                // Buffering; showMediaController restarts it.
                case 2:
                    long pos = fragment.setProgress();
                    if (!fragment.mDragging && fragment.mMediaControllerView != null
                            && fragment.mMediaControllerView.getVisibility() == View.VISIBLE
                            && fragment.mPlayer != null
                            && (fragment.mPlayer.getPlaybackState() == PlayerState.PLAYING
                            || fragment.mPlayer.getPlaybackState() == PlayerState.Paused
                            || fragment.mPlayer.getPlaybackState() == PlayerState.Buffering)) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // The controller timeout ends: the controller is hidden and any open popup is
                // closed.
                case 3:
                    fragment.hideMediaController();
                    if (fragment.menu_window != null) {
                        fragment.menu_window.dismiss();
                    }
                    if (fragment.menu_definition_window != null) {
                        fragment.menu_definition_window.dismiss();
                    }
                    break;

            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Cancels the progress tick and sets mDragging, so nothing moves the thumb during the
            // drag.
            showMediaController();
            mDragging = true;
            mHandler.removeMessages(2);
            if (saveRecordInterface != null) {
                saveRecordInterface.trackSeekBar(bar, mPlayer.getDuration());
            }

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (isFullScreen()) {
                // Keeps AnnProgress's bar width in step with the seek bar's current width.
                progressPaint.setBarWidth(bar.getWidth());
            } else {
                progressPaint.setBarWidth(bar.getWidth());
            }
            Long duration = mPlayer.getDuration();
            // Turns per-mille progress into milliseconds. For example, a duration of 600,000 ms
            // and progress 250 give 150,000 ms.
            long newposition = (duration * bar.getProgress()) / 1000L;
            MediaLineModel lineModel = new MediaLineModel();
            if (fromuser) {
                showMediaController();
            } else {// 非用户拖动时记录已播放的区间
                if (seekTime != null) {
                    lineModel.startIndex = Long.parseLong(seekTime) * 1000;
                    lineModel.endIndex = newposition;
                    lineModel.duration = duration;
                    progressPaint.drawRecordList.add(lineModel);
                    progressPaint.update();

                }
            }

            if (saveRecordInterface != null) {
                saveRecordInterface.progressChanged(bar, mPlayer.getDuration(), fromuser);
            }
            if (mCurrentTime != null) {
                // The time label follows the bar during a drag, because setProgress skips its own
                // update while mDragging is set.
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first, so the next setProgress call updates the bar again.
            mDragging = false;
            long duration = mPlayer.getDuration();
            long newposition = (duration * bar.getProgress()) / 1000L;
            mLoadingView.setVisibility(View.VISIBLE);
            seekTo((int) newposition);
            if (mSeekToHandler != null) {
                mSeekToHandler.afterSeekTo((int) newposition);
            }
            if (fl_left != null || fl_right != null) {
                fl_left.setVisibility(View.GONE);
                fl_right.setVisibility(View.GONE);
            }
            if (saveRecordInterface != null) {
                saveRecordInterface.afterTrackSeekbar(bar, mPlayer.getDuration());
            }
            // Later played-range records start from the new position in whole seconds. For
            // example, 150,500 ms gives "150".
            seekTime = String.valueOf(newposition / 1000);
            // Adds a zero-length record at the seek target and redraws the overlay.
            progressPaint.drawRecordList.add(new MediaLineModel(newposition, newposition, duration));
            progressPaint.update();

        }

    };

    /**
     * Stores the listener that gets the duration when the player reaches Prepared.
     */
    public void setTimeInterface(MCTimeInterface timeInterface) {
        this.timeInterface = timeInterface;
    }


    /**
     * Stores the listener that gets mSeekListener's start, change and stop events.
     */
    public void setSaveRecordInterface(SaveRecordInterface saveRecordInterface) {
        this.saveRecordInterface = saveRecordInterface;
    }

    /**
     * The fragment's own SaveRecordInterface methods are empty. Seek-bar events go to the
     * separately set saveRecordInterface.
     */
    @Override
    public void trackSeekBar(SeekBar bar, long durition) {

    }

    @Override
    public void afterTrackSeekbar(SeekBar bar, long durition) {

    }

    @Override
    public void progressChanged(SeekBar bar, long durition, boolean fromuser) {

    }
}
