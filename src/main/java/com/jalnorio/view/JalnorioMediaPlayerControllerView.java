/*
 * Inflates the playback controls layout into this LinearLayout and offers methods that update it.
 * Play or pause state is shown through the play button background's drawable level, position
 * through a progress bar scaled to 0–1000 and two formatted time labels, and full-screen or
 * compact styling through updateControlView. Click and seek listeners come from the caller, and
 * the view keeps no playback state of its own. setOnSeekBarChangeListener sets the bar maximum to
 * 1000, which the values from setProgress assume; a ProgressBar's default maximum is 100.
 */
package com.jalnorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mooc.mediaplayer.R;

public class JalnorioMediaPlayerControllerView extends LinearLayout{

	private
	LinearLayout mRootView = null;
	private Context mContent;
	private TextView mEndTime, mCurrentTime;
	private ImageButton mPlayPauseButton,mFullScreen,mPlayNext;
	private ProgressBar mProgress;

	public JalnorioMediaPlayerControllerView(Context context) {
		super(context);
		this.initView(context);
		// mContent is assigned after initView, which uses the parameter instead; mContent is first
		// needed in updateControlView.
		this.mContent =context;
	}

	public JalnorioMediaPlayerControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
		this.mContent =context;

	}


	private void initView(Context context) {
		// Inflating with this as root attaches the layout's children to this view and returns
		// this, so mRootView is this view itself.
		if (this.mRootView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mRootView = (LinearLayout) inflater.inflate(R.layout.jalnorio_video_player_controller, this);
		}
		this.mEndTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_total);
		this.mCurrentTime = (TextView) mRootView.findViewById(R.id.mediacontroller_time_current);
		this.mPlayPauseButton = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_pause);
		this.mProgress = (ProgressBar) mRootView.findViewById(R.id.mediacontroller_seekbar);
		this.mFullScreen = (ImageButton) mRootView.findViewById(R.id.mediacontroller_fullscreen);
		this.mPlayNext = (ImageButton) mRootView.findViewById(R.id.mediacontroller_play_next);

	}
	

	/**
	 * true sets background level 1 and false sets level 0; onPrepared also sets level 1.
	 */
	public void updatePausePlay( boolean play) {
		if(play){
			mPlayPauseButton.getBackground().setLevel(1);
		}else{
			mPlayPauseButton.getBackground().setLevel(0);
		}
	}

	public void updateControlView(boolean isFull){
		// The level is saved because setBackgroundResource installs a new drawable at level 0; it
		// is restored at the end so the play or pause state survives the switch.
		int level = mPlayPauseButton.getBackground().getLevel();

		// Requires this view to be attached to a parent so that layout params exist to resize.
		ViewGroup.LayoutParams params = mRootView.getLayoutParams();
		if(isFull){
			mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);
			mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen_big);
			params.height = (int) mContent.getResources().getDimension(R.dimen.player_60_dp);
		}else{
			mPlayPauseButton.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
			mFullScreen.setImageResource(R.drawable.jalnorio_mediaplayer_fullscreen);
			params.height = (int) mContent.getResources().getDimension(R.dimen.player_30_dp);
			// Only the compact branch hides the next button; the full-screen branch does not show
			// it again, only setPlayNextListener does.
			mPlayNext.setVisibility(GONE);
		}
		mRootView.setLayoutParams(params);

		mPlayPauseButton.getBackground().setLevel(level);
	}

	public void setProgress(long pos,long dur){
		if (mProgress != null) {
			// A zero or negative duration leaves the bar unchanged, while both time labels are
			// still updated.
			if (dur > 0) {
				// use long to avoid overflow
				long position = 1000L * pos / dur;
				mProgress.setProgress( (int) position);
			}
		}
		mEndTime.setText(JalnorioMediaUtil.stringForTime(dur));
		
		mCurrentTime.setText(JalnorioMediaUtil.stringForTime(pos));
	}

	public void setPlayButtonListener(OnClickListener l){
		mPlayPauseButton.setOnClickListener(l);
	}

	public void setFullScreenButtonListener(OnClickListener l){
		mFullScreen.setOnClickListener(l);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l){
		// The cast requires the layout's progress element to be a SeekBar, otherwise it throws
		// ClassCastException.
		SeekBar seeker = (SeekBar) mProgress;
		seeker.setOnSeekBarChangeListener(l);
		mProgress.setMax(1000);
	}
	
	/**
	 *  A image button on the right of controller which changes to another video
	 */
	public void setPlayNextListener(OnClickListener l){
		mPlayNext.setVisibility(VISIBLE);
		mPlayNext.setOnClickListener(l);
	}

	public void onStart() {
		mProgress.setEnabled(true);
		mPlayPauseButton.setEnabled(true);
	}

	public void onError() {
		// Seeking and play/pause stay disabled until onStart enables them again.
		mProgress.setEnabled(false);
		mPlayPauseButton.setEnabled(false);
	}

	public void onPrepared() {
		mPlayPauseButton.getBackground().setLevel(1);
	}

	public void setCurrentTime(String time) {
		// Sets the text as given, unlike setProgress, which formats it through stringForTime.
		mCurrentTime.setText(time);
	}
}
