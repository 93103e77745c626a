/*
 * Plays media from a JalnorioMediaPlayer on a SurfaceView and keeps an overlay in step with it:
 * controller bar, loading and speed text, prepare-error notice, network warning and subtitles. The
 * player is created in onCreate with the fragment as its listener, and each playback state change
 * arrives in onPlaybackStateChange, which refreshes every overlay and starts playback once
 * Prepared if auto start is on. A FragmentHandler runs the timed work on the main thread: hiding
 * the controller after a timeout, refreshing progress about once a second while it is shown, and
 * refreshing the buffering text once a second while loading. A connectivity broadcast receiver is
 * registered for the fragment's lifetime, and network loading is allowed only on Wi-Fi or when
 * cellular access is enabled. onPause and onResume pause playback and later restart it through
 * mPaused and should_start_when_resume.
 */
package com.jalnorio.mediaplayer;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.download.DownloadState;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class JalnorioMediaPlayerFragment extends Fragment implements View.OnLayoutChangeListener, JalnorioMediaPlayer.Listener
{
    public interface FullScreenHandler
    {
        boolean isFullScreen();
        void toggleFullScreen();
    }

    /**
     * Created in onCreate and released in onDestroy; the null checks elsewhere cover calls made
     * outside that span.
     */
    protected JalnorioMediaPlayer mPlayer;

    protected View mLoadingView;
    protected TextView mDownloadSpeed;
    protected TextView mPrepareFailed;
    protected TextView mNetworkInfoView;
    protected TextView mSubtitle;
    protected TextView mSeekInfo;

    /**
     * When true, player.start() is called as soon as the state becomes Prepared.
     */
    protected boolean mPlayWhenReady = true;
    /**
     * Set only when the fragment itself paused a playing player, so a later resume restarts just
     * that playback and never one the user had paused.
     */
    protected boolean should_start_when_resume = false;
    /**
     * When false, playback keeps running while the fragment is paused.
     */
    protected boolean pausePlayWhenOnPaused = true;
    /**
     * True between onPause and onResume.
     */
    protected boolean mPaused = false;

    protected FullScreenHandler mFullScreenHandler;
    protected ControllerViewHideShowListener mControllerViewHideShowHandler;

    protected FrameLayout mRootView;
    protected SurfaceView mSurfaceView;
    protected View mBackGroundView;
    protected View mMediaControllerView;
    protected TextView mEndTime, mCurrentTime;
    protected ImageButton mPlayPauseButton, mFullScreen;
    protected Button mQualityLevel;
    protected ProgressBar mProgress;

    /**
     * Backs mFormatter; stringForTime clears it before each format so results don't pile up.
     */
    protected StringBuilder mFormatBuilder;
    protected Formatter mFormatter;

    /**
     * While true, setProgress leaves the bar alone and returns 0, and the progress tick stops
     * rescheduling itself.
     */
    protected boolean mDragging;
    protected FragmentHandler mHandler;

    protected ConnectivityManager mConnectivityManager;
    protected NetworkInfo mNetworkInfo;
    /**
     * Defaults to false, so loading is allowed only on Wi-Fi until this is set.
     */
    protected boolean allowsCellularAccess;

    /**
     * Uses decimal units and cuts to two decimals with integer division before dividing by 100.0,
     * e.g. 1234567 gives 123 then 1.23MB/s, and 1500 gives 150 then 1.5KB/s; exactly 1000 falls
     * through to "1000B/s".
     */
    public static String getSpeedStr(long speed)
    {
        if (speed > 1000 * 1000)
            return speed * 100 / 1000 / 1000 / 100.0 + "MB/s";
        else if (speed > 1000)
            return speed * 100 / 1000 / 100.0 + "KB/s";
        else
            return speed + "B/s";
    }

    /**
     * With no active network, loading is disabled even if cellular access is allowed; the warning
     * view is refreshed even when there is no player.
     */
    protected void updateShouldAllowNetworkLoading()
    {
        if (mPlayer != null) {
            if (mNetworkInfo != null && (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || allowsCellularAccess)) {
                mPlayer.setAllowNetworkLoading(true);
            } else {
                mPlayer.setAllowNetworkLoading(false);
            }
        }
        updateNetworkInfoView();
    }

    void refreshNetworkInfo()
    {
        // getActiveNetworkInfo returns null when nothing is connected, which turns loading off
        // below; mConnectivityManager must already be set, so this runs only from onCreate onward.
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        updateShouldAllowNetworkLoading();
    }

    public boolean getAllowsCellularAccess()
    {
        return allowsCellularAccess;
    }

    public void setAllowsCellularAccess(boolean allowsCellularAccess)
    {
        // Takes effect at once instead of waiting for the next connectivity broadcast.
        this.allowsCellularAccess = allowsCellularAccess;
        updateShouldAllowNetworkLoading();
    }

    /**
     * Built with the fragment instance, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver networkChangeReceiver = new FragmentReceiver(this);

    public boolean isPausePlayWhenOnPaused()
    {
        return pausePlayWhenOnPaused;
    }

    public void setPausePlayWhenOnPaused(boolean pausePlayWhenOnPaused)
    {
        this.pausePlayWhenOnPaused = pausePlayWhenOnPaused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The player exists before onCreateView, so initViews can attach the surface to it.
        mPlayer = JalnorioMediaPlayer.Factory.newInstance(getActivity());
        mPlayer.addListener(this);
        mHandler = new FragmentHandler(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkChangeReceiver, intentFilter);
        // Must be assigned before refreshNetworkInfo, which reads it.
        mConnectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshNetworkInfo();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters first so no connectivity broadcast reaches a released player.
        getActivity().unregisterReceiver(networkChangeReceiver);
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    public JalnorioMediaPlayer getMediaPlayer()
    {
        return mPlayer;
    }

    public void setFullScreenHandler(FullScreenHandler handler)
    {
        mFullScreenHandler = handler;
        // A null handler hides the full-screen button.
        updateFullScreen();
    }

    public boolean isAutoStart()
    {
        return mPlayWhenReady;
    }

    public void setAutoStart(boolean autoStart)
    {
        mPlayWhenReady = autoStart;
    }

    public interface ControllerViewHideShowListener
    {
        void onShowMediaController();
        void onHideMediaController();
    }

    public void setControllerViewHideShowListener(ControllerViewHideShowListener listener)
    {
        mControllerViewHideShowHandler = listener;
    }

    /**
     * Needs mRootView from onCreateView. Every view except the SurfaceView may be missing from the
     * layout, and each listener is attached only when its view was found.
     */
    public void initViews()
    {
        if (mRootView != null) {
            mRootView.addOnLayoutChangeListener(this);
            mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.surfaceView);
            if (mPlayer != null) {
                // Rendering goes to this surface's holder.
                mPlayer.setDisplay(mSurfaceView.getHolder());
            }
            mLoadingView = mRootView.findViewById(R.id.loadingView);
            mDownloadSpeed = (TextView) mRootView.findViewById(R.id.download_speed);
            mPrepareFailed = (TextView)mRootView.findViewById(R.id.prepare_failed);
            mNetworkInfoView = (TextView)mRootView.findViewById(R.id.network_info);
            mBackGroundView = mRootView.findViewById(R.id.backgroundView);
            mMediaControllerView = mRootView.findViewById(R.id.mediacontroller);
            mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
            mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
            mSubtitle = (TextView)mRootView.findViewById(R.id.subtitle);
            mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
            mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
            mQualityLevel = (Button) mRootView.findViewById(R.id.mediacontroller_quality_level);
            mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
            mSeekInfo = (TextView) mRootView.findViewById(R.id.seekInfo);

            mRootView.setOnTouchListener(new SeekGestureListener(this));
            if (mMediaControllerView != null) {
                mMediaControllerView.setOnTouchListener(new ControllerTouchListener(this));
            }
            if (mPlayPauseButton != null) {
                mPlayPauseButton.setOnClickListener(new PlayPauseListener(this));
            }

            if (mProgress != null) {
                if (mProgress instanceof SeekBar) {
                    SeekBar seeker = (SeekBar) mProgress;
                    seeker.setOnSeekBarChangeListener(seekBarChangeListener);
                }
                // The bar works in thousandths of the duration; setProgress scales position and
                // buffer percentage to this range.
                mProgress.setMax(1000);
            }

            if (mFullScreen != null) {
                mFullScreen.setOnClickListener(new FullScreenClickListener(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (FrameLayout) inflater.inflate(R.layout.jalnorio_video_player_fragment, container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateFullScreen();
    }

    public void updateFullScreen()
    {
        if (mFullScreen != null) {
            if (mFullScreenHandler != null)
            {
                mFullScreen.setVisibility(View.VISIBLE);
                // The button shows the action it will perform: the contract icon while full
                // screen, the expand icon otherwise.
                if (mFullScreenHandler.isFullScreen()) {
                    mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_contract);
                } else {
                    mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen);
                }
            } else {
                mFullScreen.setVisibility(View.GONE);
            }
        }
    }

    public void updatePausePlay()
    {
        if (mPlayPauseButton != null && mPlayer != null) {
            // The button stays disabled until preparation succeeds, and after a prepare error.
            if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
                mPlayPauseButton.setEnabled(false);
            } else {
                mPlayPauseButton.setEnabled(true);
            }

            if (mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
            }
        }
    }

    public String stringForTime(long timeMs)
    {
        // The cast applies before the division. For example, 3725000 ms gives 3725 s, which
        // becomes "1:02:05"; 65000 ms becomes "01:05".
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // Clearing the shared builder keeps the previous result out of this one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Pushes player position, buffer and times into the controller and returns the position in ms.
     * The handler uses it to line the next tick up with a whole second.
     */
    public long setProgress()
    {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // Per-mille of duration, e.g. 30000 of 120000 ms gives 250; when duration is not
                // yet known (<= 0) the bar keeps its old value.
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percentage 0–100 scaled to the 0–1000 bar range.
            mProgress.setSecondaryProgress(percent * 10);

            if (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
                mProgress.setEnabled(false);
            } else {
                mProgress.setEnabled(true);
            }
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    public void hideMediaController()
    {
        if (mMediaControllerView != null) {
            // Listeners are told only on a real visible-to-gone change, not on repeated calls.
            if (mMediaControllerView.getVisibility() != View.GONE) {
                mMediaControllerView.setVisibility(View.GONE);
                if (mControllerViewHideShowHandler != null) {
                    mControllerViewHideShowHandler.onHideMediaController();
                }
            }
        }
    }

    public void showMediaController()
    {
        // Auto-hides after 3000 ms.
        showMediaController(3000);
    }

    public void showMediaController(int timeout)
    {
        if (mMediaControllerView != null) {
            if (mMediaControllerView.getVisibility() != View.VISIBLE) {
                mMediaControllerView.setVisibility(View.VISIBLE);
                if (mControllerViewHideShowHandler != null) {
                    mControllerViewHideShowHandler.onShowMediaController();
                }
            }
        }
        setProgress();
        updatePausePlay();
        updateFullScreen();

        // Dropping the pending fade_out restarts the countdown on every call; a timeout of 0
        // leaves the controller shown until hidden explicitly.
        mHandler.removeMessages(FragmentHandler.fade_out);
        // Starts the progress tick, which keeps rescheduling itself while the controller is
        // visible.
        mHandler.sendEmptyMessage(FragmentHandler.show_progress);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FragmentHandler.fade_out, timeout);
        }
    }

    /**
     * Start at -1 so the first call always recomputes.
     */
    private int lastVideoWidth = -1, lastVideoHeight = -1;
    private int lastRootWidth = -1, lastRootHeight = -1;
    public void adjustVideoSize()
    {

        // The cache lets layout callbacks with unchanged sizes skip work. Sizes are stored even
        // when the video size is still 0, so a later real size counts as a change.
        if (mRootView == null || mPlayer == null || mSurfaceView == null) {
            return;
        }

        if (lastVideoHeight != mPlayer.getVideoHeight()
                || lastVideoWidth != mPlayer.getVideoWidth()
                || lastRootHeight != mRootView.getHeight()
                || lastRootWidth != mRootView.getWidth()) {
            lastRootWidth = mRootView.getWidth();
            lastRootHeight = mRootView.getHeight();
            lastVideoWidth = mPlayer.getVideoWidth();
            lastVideoHeight = mPlayer.getVideoHeight();

            if (lastVideoWidth > 0 && lastVideoHeight > 0) {
                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

                // Compares aspect ratios by cross-multiplying in integers and fits the video
                // inside the root without cropping. Example: root 1920x1080 and video 640x480
                // gives 921600 > 691200, so the root is wider than the video; width = 1080*640/480
                // = 1440 and height = 1080.
                if (lastRootWidth * lastVideoHeight > lastRootHeight * lastVideoWidth) {
                    lp.width = lastRootHeight * lastVideoWidth / lastVideoHeight;
                    lp.height = lastRootHeight;
                } else {
                    lp.width = lastRootWidth;
                    lp.height = lastVideoHeight * lastRootWidth / lastVideoWidth;
                }

                mSurfaceView.setLayoutParams(lp);
            }
        }

    }

    protected void updateNetworkInfoView()
    {
        // The warning is shown only while playback is stalled waiting for data from a stream. A
        // JalnorioSegDownloadTaskRunner source is excluded from it.
        if (mPlayer != null
                && (mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PreparingPaused
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.BufferingPaused
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING)
                && !(mPlayer.getDataSource() instanceof JalnorioSegDownloadTaskRunner)
                && (mNetworkInfo == null || (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI && !allowsCellularAccess))) {
            if (mNetworkInfoView != null) {
                // A null network means no connection at all; otherwise the active network is
                // non-Wi-Fi without cellular permission. The PreparingPaused case wording is about
                // loading, the other states about buffering.
                if (mNetworkInfo == null) {
                    switch (mPlayer.getPlaybackState()) {
                        case PreparingPaused:
                            mNetworkInfoView.setText("无法连接网络，视频加载已经停止!");
                            break;
                        default:
                            mNetworkInfoView.setText("无法连接网络，视频缓冲已经停止!");
                            break;
                    }
                } else {
                    switch (mPlayer.getPlaybackState()) {
                        case PreparingPaused:
                            mNetworkInfoView.setText("检测到现在使用的是非WIFI网络，视频加载已经停止!");
                            break;
                        default:
                            mNetworkInfoView.setText("检测到现在使用的是非WIFI网络,视频缓冲已经停止!");
                            break;
                    }
                }
                mNetworkInfoView.setVisibility(View.VISIBLE);
            }
        } else if (mNetworkInfoView != null) {
            mNetworkInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackStateChange(JalnorioMediaPlayer player)
    {
        if (mPrepareFailed != null) {
            // The failure notice tracks the PrepareError state exactly.
            if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PrepareError) {
                mPrepareFailed.setVisibility(View.VISIBLE);
            } else {
                mPrepareFailed.setVisibility(View.GONE);
            }
        }

        if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Prepared) {
            if (mQualityLevel != null) {
                // The selector is shown only with at least two levels; its label is the entry at
                // the current quality index.
                if (player.getQualityLevels() != null && player.getQualityLevels().length >= 2) {
                    mQualityLevel.setText(player.getQualityLevels()[player.getCurrentQuality()]);
                    mQualityLevel.setVisibility(View.VISIBLE);
                    mQualityLevel.setOnClickListener(qualityLevelClickListener);
                } else {
                    mQualityLevel.setVisibility(View.GONE);
                }
            }

            if (mPlayWhenReady)
                player.start();
        }

        if (mLoadingView != null) {
            if (player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering
                    || player.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
                mLoadingView.setVisibility(View.VISIBLE);
                // Starts the once-a-second loading tick; leaving Buffering or Preparing cancels
                // it.
                mHandler.sendEmptyMessage(FragmentHandler.show_loading);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mHandler.removeMessages(FragmentHandler.show_loading);
            }
        }
        updateBackGroundView();
        setProgress();
        updatePausePlay();
        updateShouldAllowNetworkLoading();
        // Runs on every state change, so playback that starts while the fragment is paused, such
        // as from auto start, is paused again and marked for resume.
        updatePausedOrPlay();
    }

    public void updateBackGroundView()
    {
        if (mBackGroundView != null) {
            // The background covers the surface until the video has a positive size and the player
            // has left Idle and Preparing; with no player it stays hidden.
            if (mPlayer != null && (mPlayer.getVideoWidth() <= 0 || mPlayer.getVideoHeight() <= 0
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Idle
                    || mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing)) {
                mBackGroundView.setVisibility(View.VISIBLE);
            } else {
                mBackGroundView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(JalnorioMediaPlayer player)
    {
        updateBackGroundView();
        adjustVideoSize();
    }

    @Override
    public void onSubtitle(JalnorioMediaPlayer player, String text)
    {
        // Assumes the layout has a subtitle view.
        mSubtitle.setText(text);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Any layout change of the root re-runs sizing; adjustVideoSize's cache makes unchanged
        // sizes a no-op.
        adjustVideoSize();
    }

    public void updateBufferingUI()
    {
        if (mDownloadSpeed != null) {
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering) {
                Object dataSource = mPlayer.getDataSource();
                // A segment-download source whose download isn't running shows the plain buffering
                // text with no speed figure.
                if (dataSource instanceof JalnorioSegDownloadTaskRunner
                        && ((JalnorioSegDownloadTaskRunner) dataSource).getDownloadState() != DownloadState.Running) {
                    mDownloadSpeed.setText("正在缓冲...");
                    return;
                }
                mDownloadSpeed.setText(String.format("正在缓冲...%s", getSpeedStr(mPlayer.getDownloadSpeed())));
            }
            // Preparing replaces the text with the loading message.
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
                mDownloadSpeed.setText("正在加载...");
            }
        }
    }

    public void updatePausedOrPlay() {
        if (mPaused) {
            if (pausePlayWhenOnPaused) {
                // Pauses only if playing, so the flag marks only playback this fragment
                // interrupted.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    should_start_when_resume = true;
                }
            }
        } else {
            if (should_start_when_resume) {
                // Cleared before start() so a state-change callback from start() can't restart it
                // a second time.
                should_start_when_resume = false;
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mPaused = false;
        updatePausedOrPlay();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mPaused = true;
        updatePausedOrPlay();
    }

    /**
     * Holds the fragment weakly so delayed messages don't keep it alive after it is gone.
     */
    static class FragmentHandler extends Handler
    {
        final static int show_progress = 2;
        final static int fade_out = 3;
        final static int show_loading = 1;

        private final WeakReference fragmentRef;

        FragmentHandler(JalnorioMediaPlayerFragment fragment)
        {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            JalnorioMediaPlayerFragment fragment = (JalnorioMediaPlayerFragment)fragmentRef.get();
            // Messages arriving after the fragment is collected are dropped.
            if (fragmentRef.get() == null) {
                return;
            }

            switch (msg.what)
            {
                case fade_out:
                    fragment.hideMediaController();
                    break;
                case show_progress:
                    long pos = fragment.setProgress();
                    // Keeps ticking only while the controller is shown, the user isn't dragging,
                    // and the player is Playing, Paused or Buffering.
                    if (!fragment.mDragging && fragment.mMediaControllerView != null
                            && fragment.mMediaControllerView.getVisibility() == View.VISIBLE && fragment.mPlayer != null
                            && (fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.PLAYING
                                || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Paused
                                || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering)) {
                        msg = obtainMessage(show_progress);
                        // Aims the next tick at the next whole second of position, e.g. pos 12345
                        // waits 1000 - 345 = 655 ms.
                        sendMessageDelayed(msg, 1000L - pos % 1000);
                    }
                    break;
                case show_loading:
                    fragment.updateBufferingUI();
                    // Repeats every second while the loading view is visible and the player is
                    // still Buffering or Preparing; otherwise any queued loading ticks are
                    // cleared.
                    if (fragment.mDownloadSpeed != null && fragment.mLoadingView != null
                            && fragment.mLoadingView.getVisibility() == View.VISIBLE
                            && fragment.mPlayer != null
                            && (fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering
                    || fragment.mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing)) {
                        sendEmptyMessageDelayed(show_loading, 1000);
                    } else {
                        removeMessages(show_loading);
                    }
                    break;
            }
        }
    }

    /**
     * Built with the fragment at construction; the quality click listener is attached in
     * onPlaybackStateChange and the seek bar listener in initViews.
     */
    DialogInterface.OnClickListener qualityDialogListener = new QualityClickListener(this);
    private View.OnClickListener qualityLevelClickListener = new QualityDialogListener(this);
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListener(this);

}
