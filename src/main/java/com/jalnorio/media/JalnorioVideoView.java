/*
 * A FrameLayout that plays a course video with its own controller and reports the position to a
 * record listener. The constructor only inflates the layout; initWithActivity must come next,
 * since it creates the player view every other method uses, wires the controller and starts a
 * half-second tick that refreshes the controller. setMediaUrlAndTime starts a video; the first
 * onPrepared then plays it and seeks to the given seconds. The full-screen button only asks for
 * another orientation; the state follows the real orientation once the host calls
 * onConfigurationChanged, and FullScreenCallBack lays the view out again.
 */
package com.jalnorio.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.service.SaveRecordInterface;
import com.jalnorio.view.JalnorioJSONPlayerView;
import com.jalnorio.view.JalnorioMediaPlayerView;
import com.jalnorio.view.JalnorioMediaUtil;

/**
 * The player of the course screen: a video on a surface with the course picture behind it until
 * it plays, a loading mark, and a controller (play and pause, seek bar 0..1000, times, full
 * screen). Full screen turns the screen to landscape; the screen lays the view out again through
 * FullScreenCallBack.
 */
public class JalnorioVideoView extends FrameLayout implements JalnorioMediaPlayerView.PlayerViewListener {

    /**
     * Set in initWithActivity and used only to request the screen orientation.
     */
    private Activity mActivity;
    private ImageView mBackgroundView;
    private View mLoadingView;
    /**
     * Shown only by cancleWhenNoWifi and hidden again by setMediaUrlAndTime.
     */
    private TextView mNetworkInfo;
    private ImageButton mPlayPause;
    private ImageButton mFullScreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private JalnorioJSONPlayerView mVideoView;
    private FullScreenCallBack mFullScreenCallBack;
    private SaveRecordInterface mRecordListener;

    private boolean mFullScreen = false;
    private boolean mPrepared = false;
    /**
     * Set on completion and cleared by setMediaUrlAndTime.
     */
    private boolean mPlayedEnd = false;
    private boolean mDragging = false;
    /**
     * Marks a pause made by setUserVisibleHint, so the view plays on only after its own pause,
     * never after the user's.
     */
    private boolean mPausedByHint = false;
    /**
     * Whole seconds as a decimal string, parsed in onPrepared.
     */
    private String mSeekTime;

    // Refreshes the controller and reports the position every half second.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            // Reposts itself, so the loop runs until release() removes it.
            sendEmptyMessageDelayed(0, 500);
        }
    };

    public JalnorioVideoView(Context context) {
        this(context, null);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the findViewById calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.video_control_layout, this, true);
        mBackgroundView = (ImageView) findViewById(R.id.backgroundView);
        mLoadingView = findViewById(R.id.loadingView);
        mNetworkInfo = (TextView) findViewById(R.id.network_info);
        mPlayPause = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        mFullScreenButton = (ImageButton) findViewById(R.id.mediacontroller_fullscreen);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
    }

    public void initWithActivity(Activity activity) {
        mActivity = activity;
        mVideoView = new JalnorioJSONPlayerView(activity, (SurfaceView) findViewById(R.id.json_surface_view));
        mVideoView.setPlayerViewListener(this);
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                if (mRecordListener != null) {
                    mRecordListener.trackSeekBar(seekBar, mVideoView.getDuration());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: duration 120000 ms at progress 250 shows 30000 ms; each move is
                    // reported as the user's.
                    mCurrentTime.setText(JalnorioMediaUtil.stringForTime((long) mVideoView.getDuration() * progress / 1000));
                    if (mRecordListener != null) {
                        mRecordListener.progressChanged(seekBar, mVideoView.getDuration(), true);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                long duration = mVideoView.getDuration();
                // Seeks the player directly; the thumb's thousandths become ms, as in the labels.
                mVideoView.seekTo((int) (duration * seekBar.getProgress() / 1000));
                if (mRecordListener != null) {
                    mRecordListener.afterTrackSeekbar(seekBar, duration);
                }
            }
        });
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                updatePausePlay();
            }
        });
        mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullScreen = !mFullScreen;
                // The flag is set ahead of the turn; onConfigurationChanged later resets it from
                // the orientation actually in force.
                mActivity.setRequestedOrientation(mFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                updateFullScreen();
            }
        });
        mHandler.sendEmptyMessage(0);
    }

    public void setFullScreenCallBack(FullScreenCallBack callBack) {
        mFullScreenCallBack = callBack;
    }

    /**
     * Plays the video at url from time, in seconds.
     */
    public void setMediaUrlAndTime(String url, String time) {
        mPrepared = false;
        mPlayedEnd = false;
        mSeekTime = time;
        mNetworkInfo.setVisibility(View.GONE);
        // Picture and loading mark stay until onBufferComplete hides them.
        setLoadingBeforePlay();
        mVideoView.stop();
        mVideoView.setVideoPath(url);
    }

    public void setRecordListener(SaveRecordInterface recordListener) {
        mRecordListener = recordListener;
    }

    public JalnorioMediaPlayerView getPlayer() {
        return mVideoView;
    }

    public int getCurrentDuratoin() {
        // Returns the current position, the same value as getCurrentPosition.
        return mVideoView.getCurrentPosition();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public boolean isPlayedEndTime() {
        return mPlayedEnd;
    }

    public void setBackGroup(Bitmap bitmap) {
        mBackgroundView.setImageBitmap(bitmap);
    }

    public void setLoadingBeforePlay() {
        mBackgroundView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses while the screen's user looks elsewhere (a dialog, another screen) and plays on when
     * the view is seen again.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser && mVideoView.isPlaying()) {
            mVideoView.pause();
            mPausedByHint = true;
        } else if (isVisibleToUser && mPausedByHint) {
            mPausedByHint = false;
            mVideoView.start();
        }
        updatePausePlay();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void pause() {
        mVideoView.pause();
        updatePausePlay();
    }

    public void stop() {
        // Cleared so the ticks stop changing the controller and the next onPrepared runs its setup
        // again.
        mPrepared = false;
        mVideoView.stop();
        updatePausePlay();
    }

    public void release() {
        mHandler.removeMessages(0);
        mVideoView.release();
    }

    /**
     * Without a network the playback stops, and the view says why.
     */
    public void cancleWhenNoWifi() {
        stop();
        // The loading mark is hidden, since nothing more will load.
        mLoadingView.setVisibility(View.GONE);
        mNetworkInfo.setVisibility(View.VISIBLE);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void onConfigurationChanged() {
        // Read from the real configuration, so the state follows turns from the button and from
        // the device alike.
        mFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateFullScreen();
    }

    void updateFullScreen() {
        mFullScreenButton.setImageResource(mFullScreen ? R.drawable.jalnorio_mediaplayer_contract : R.drawable.jalnorio_mediaplayer_fullscreen);
        if (mFullScreenCallBack != null) {
            // The host lays the view out again for the new size.
            mFullScreenCallBack.adjustVideoView();
        }
    }

    void updatePausePlay() {
        mPlayPause.setImageResource(mVideoView.isPlaying() ? R.drawable.jalnorio_mediaplayer_pause : R.drawable.jalnorio_mediaplayer_play);
    }

    void updateProgress() {
        if (!mPrepared || mDragging) {
            return;
        }
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (duration > 0) {
            // 1000L keeps the product in long, and a zero duration is skipped: position 45000 of
            // 90000 gives 500.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mCurrentTime.setText(JalnorioMediaUtil.stringForTime(position));
        mEndTime.setText(JalnorioMediaUtil.stringForTime(duration));
        if (mVideoView.isPlaying() && mRecordListener != null) {
            // Timer reports go out with fromUser false; drags report true from the seek bar
            // listener.
            mRecordListener.progressChanged(mProgress, duration, false);
        }
    }

    @Override
    public void onPrepared() {
        // Prepared comes again after each seek; the start and the seek to the given time are
        // done once for each video.
        if (mPrepared) {
            return;
        }
        mPrepared = true;
        mVideoView.start();
        if (mSeekTime != null && !mSeekTime.isEmpty() && Long.parseLong(mSeekTime) > 0) {
            // Seconds become ms, "90" seeks to 90000; the mPrepared guard keeps this to once per
            // video.
            mVideoView.seekTo((int) (Long.parseLong(mSeekTime) * 1000));
        }
        updatePausePlay();
    }

    @Override
    public void onBuffering() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion() {
        // Makes isPlayedEndTime true until the next setMediaUrlAndTime.
        mPlayedEnd = true;
        updatePausePlay();
    }

    @Override
    public void onBufferComplete() {
        mLoadingView.setVisibility(View.GONE);
        // The picture stays hidden from here on until setLoadingBeforePlay shows it again.
        mBackgroundView.setVisibility(View.GONE);
        updatePausePlay();
    }

    public interface FullScreenCallBack {
        public void adjustVideoView();
    }
}
