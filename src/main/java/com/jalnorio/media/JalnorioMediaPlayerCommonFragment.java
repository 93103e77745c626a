/*
 * Embeds the video player view with its controller and lets the host screen steer and observe it.
 * A main-looper handler ticks every half second from onCreateView until onDestroyView or
 * release(); each tick moves the seek bar, the time labels and, while playing, reports to the
 * record and buffering listeners. The seek bar runs 0..1000, read as thousandths of the duration,
 * and a finished drag seeks through seekTo so the SeekToHandler hears of it too. play() clears
 * mPrepared, so the next onPrepared starts the video, seeks to the saved seconds and reports the
 * total once. Every listener is optional and is set by its setter, best before play().
 */
package com.jalnorio.media;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mediaplayer.JalnorioSegDownloadTaskRunner;
import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.view.JalnorioJSONPlayerView;
import com.jalnorio.view.JalnorioMediaUtil;
import com.jalnorio.view.JalnorioMediaPlayerView;

/**
 * The player that the courseware screens embed: a video on a surface with a controller (play and
 * pause, seek bar 0..1000, times, full screen). It reports the total time once prepared, the
 * position on each tick (for the slide shown beside it), seeks, and the seek bar's moves for the
 * learning record.
 */
public class JalnorioMediaPlayerCommonFragment extends Fragment implements JalnorioMediaPlayerView.PlayerViewListener {

    private View mRootView;
    private View mLoadingView;
    private View mMediaController;
    private ImageButton mPlayPause;
    private ImageButton mFullScreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * Built in onCreateView, so every method that uses it needs the view created first.
     */
    private JalnorioJSONPlayerView mVideoView;

    /**
     * Only toggleFullScreen flips this; the fragment changes no layout itself, the
     * FullScreenHandler does.
     */
    private boolean mFullScreen = false;
    /**
     * When false, a tap no longer shows or hides the controller.
     */
    private boolean mControlShow = true;
    private boolean mCanDrag = false;
    /**
     * Sent with the next progress report made while playing, then cleared.
     */
    private boolean mFromUser = false;
    /**
     * True between the start and stop of a touch on the seek bar, so the ticks don't move the
     * thumb under the finger.
     */
    private boolean mDragging = false;
    /**
     * False from play() until the first onPrepared; while false the ticks change nothing.
     */
    private boolean mPrepared = false;
    private int mParentViewId;
    /**
     * Whole seconds as a decimal string; text Long.parseLong can't read throws
     * NumberFormatException in onPrepared.
     */
    private String mSeekTime;
    /**
     * The last raw touch point, moved on each move event so each move adds only the distance since
     * the one before.
     */
    private float mDownX;
    private float mDownY;

    private FullScreenHandler mFullScreenHandler;
    private SeekToHandler mSeekToHandler;
    private BufferingUpdateHandler mBufferingUpdateHandler;
    private MCTimeInterface mTimeInterface;
    private SFPSaveRecordInterface mSaveRecordInterface;

    // Refreshes the controller and reports the position every half second while the view lives.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            // Reposts itself, so the loop runs until removeMessages(0) in onDestroyView or
            // release().
            sendEmptyMessageDelayed(0, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        mRootView = inflater.inflate(R.layout.jalnorio_video_player_common_fragment, container, false);
        mLoadingView = mRootView.findViewById(R.id.loadingView);
        mMediaController = mRootView.findViewById(R.id.mediacontroller);
        mPlayPause = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
        mFullScreenButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
        mProgress = (SeekBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
        mVideoView = new JalnorioJSONPlayerView(getActivity(), (SurfaceView) mRootView.findViewById(R.id.json_surface_view));
        mVideoView.setPlayerViewListener(this);

        // Progress is in thousandths of the duration.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                if (mSaveRecordInterface != null) {
                    mSaveRecordInterface.trackSeekBar(seekBar, mVideoView.getDuration());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The cast to long comes before the product, so long durations don't overflow
                    // int: 120000 ms at progress 250 shows 30000 ms.
                    mCurrentTime.setText(JalnorioMediaUtil.stringForTime((long) mVideoView.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                long duration = mVideoView.getDuration();
                // Goes through seekTo so the SeekToHandler is told as well; duration 120000 and
                // progress 500 seek to 60000 ms.
                seekTo((int) (duration * seekBar.getProgress() / 1000));
                if (mSaveRecordInterface != null) {
                    mSaveRecordInterface.afterTrackSeekbar(seekBar, duration);
                }
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                // The icon is read from the player's state after the call, not from the branch
                // taken.
                updatePausePlay();
            }
        });
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        // A tap shows or hides the controller; while the view may be dragged, a move drags it.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && mCanDrag) {
                    // Raw coordinates are screen-based, so they stay right while the view itself
                    // moves.
                    v.setX(v.getX() + event.getRawX() - mDownX);
                    v.setY(v.getY() + event.getRawY() - mDownY);
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && mControlShow) {
                    mMediaController.setVisibility(mMediaController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                // Consuming the down is what makes the move and up events of the same gesture
                // arrive here.
                return true;
            }
        });
        mHandler.sendEmptyMessage(0);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeMessages(0);
        super.onDestroyView();
    }

    public void play(String url) {
        // Cleared so the next onPrepared runs its one-time start; the ticks skip until then.
        mPrepared = false;
        mLoadingView.setVisibility(View.VISIBLE);
        // Stops the current video before the new source is set.
        mVideoView.stop();
        mVideoView.setVideoPath(url);
    }

    /**
     * Plays a downloaded segmented video from its download task, with no network.
     */
    public void play(JalnorioSegDownloadTaskRunner downloader) {
        mPrepared = false;
        mLoadingView.setVisibility(View.VISIBLE);
        mVideoView.stop();
        mVideoView.setDataSource(downloader);
    }

    public void seekTo(int time) {
        mVideoView.seekTo(time);
        if (mSeekToHandler != null) {
            mSeekToHandler.afterSeekTo(time);
        }
    }

    public void pause() {
        mVideoView.pause();
        updatePausePlay();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void release() {
        // Ends the tick loop too, so no tick reaches the released player.
        mHandler.removeMessages(0);
        mVideoView.release();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void toggleFullScreen() {
        mFullScreen = !mFullScreen;
        mFullScreenButton.setImageResource(mFullScreen ? R.drawable.jalnorio_mediaplayer_contract : R.drawable.jalnorio_mediaplayer_fullscreen);
        if (mFullScreenHandler != null) {
            mFullScreenHandler.afterToggleFullScreen(this);
        }
    }

    public void hideMediaController() {
        mMediaController.setVisibility(View.GONE);
    }

    public void setControlShow(boolean show) {
        mControlShow = show;
        mMediaController.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    /**
     * The next position report goes to the record listener as the user's.
     */
    public void setFromUser(boolean fromUser) {
        mFromUser = fromUser;
    }

    /**
     * Seconds to start at once the video is prepared.
     */
    public void setSeekTime(String seekTime) {
        mSeekTime = seekTime;
    }

    public void setMCTimeListener(MCTimeInterface timeInterface) {
        mTimeInterface = timeInterface;
    }

    public void setSaveSFPRecordListener(SFPSaveRecordInterface saveRecordInterface) {
        mSaveRecordInterface = saveRecordInterface;
    }

    public void setParentViewId(int parentViewId) {
        mParentViewId = parentViewId;
    }

    public int getParentViewId() {
        return mParentViewId;
    }

    public JalnorioMediaPlayerView getVideoView() {
        return mVideoView;
    }

    public void setSeekToHandler(SeekToHandler handler) {
        mSeekToHandler = handler;
    }

    public void setFullScreenHandler(FullScreenHandler handler) {
        mFullScreenHandler = handler;
    }

    public void setOnBufferingUpdate(BufferingUpdateHandler handler) {
        mBufferingUpdateHandler = handler;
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
            // 1000L keeps the product in long, and a zero duration is skipped, so there is no
            // division by zero: position 30000 of 120000 gives 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mCurrentTime.setText(JalnorioMediaUtil.stringForTime(position));
        mEndTime.setText(JalnorioMediaUtil.stringForTime(duration));
        if (mVideoView.isPlaying()) {
            if (mSaveRecordInterface != null) {
                mSaveRecordInterface.progressChanged(mProgress, duration, mFromUser);
            }
            // Cleared only on a playing tick, so setFromUser(true) marks exactly one report made
            // while playing.
            mFromUser = false;
            if (mBufferingUpdateHandler != null) {
                mBufferingUpdateHandler.afterBufferingUpdate((int) position);
            }
        }
    }

    @Override
    public void onPrepared() {
        // The player reports Prepared again after each seek; the start, the seek to the saved
        // time and the total are done once for each video.
        if (mPrepared) {
            return;
        }
        mPrepared = true;
        mVideoView.start();
        // Seconds become ms, "90" seeks to 90000; null, empty and values of 0 or less start from
        // the beginning.
        if (mSeekTime != null && !mSeekTime.isEmpty() && Long.parseLong(mSeekTime) > 0) {
            seekTo((int) (Long.parseLong(mSeekTime) * 1000));
        }
        // Cleared so a later video started without setSeekTime starts at 0.
        mSeekTime = null;
        if (mTimeInterface != null) {
            // The total is reported once per video, right after the start.
            mTimeInterface.getSFPTimeTotal(mVideoView.getDuration());
        }
        updatePausePlay();
    }

    @Override
    public void onBuffering() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion() {
        // Refreshes the icon from the player's state after playback ends.
        updatePausePlay();
    }

    @Override
    public void onBufferComplete() {
        // Hides the loading mark that play() and onBuffering showed.
        mLoadingView.setVisibility(View.GONE);
        updatePausePlay();
    }

    public interface FullScreenHandler {
        public void afterToggleFullScreen(JalnorioMediaPlayerCommonFragment videoFragment);
    }

    public interface SeekToHandler {
        public void afterSeekTo(int time);
    }

    public interface BufferingUpdateHandler {
        public void afterBufferingUpdate(int position);
    }

    public interface PlayNextHandler {
        public void playNext(View v);
    }

    /**
     * Adds no members to the service interface; it gives it a name inside this class.
     */
    public interface SFPSaveRecordInterface extends com.jalnorio.service.SFPSaveRecordInterface {
    }
}
