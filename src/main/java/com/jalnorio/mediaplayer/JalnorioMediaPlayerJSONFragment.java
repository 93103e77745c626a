/*
 * Customises the player UI from its JalnorioJsonPlayPlayerFragment base with its own play and
 * pause icons and a controller bar height that depends on the full-screen state. Callers can also
 * put a bitmap on the background view. Buffering text shows only the download speed.
 */
package com.jalnorio.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.mooc.mediaplayer.R;

public class JalnorioMediaPlayerJSONFragment extends JalnorioJsonPlayPlayerFragment {

    private ImageView im_backGroup;


    /**
     * Finds the background view again as an ImageView; it relies on mRootView, which onCreateView
     * sets before calling initViews.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void initViews() {
        super.initViews();
        im_backGroup = (ImageView) mRootView.findViewById(R.id.backgroundView);
    }

    /**
     * Only swaps the icon and never disables the button, whatever the playback state.
     */
    @Override
    public void updatePausePlay() {
        if (mPlayPauseButton != null && mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.pause_new);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.play_new);
            }
        }
    }

    /**
     * Sets the bar to 50dp while the handler reports full screen and to 60dp otherwise, and
     * refreshes the play/pause icon. The full-screen handler, controller view, button and player
     * must all be non-null.
     */
    public void  updateControlBeforeToggle(){
        ViewGroup.LayoutParams layoutParams = mMediaControllerView.getLayoutParams();
        if(mFullScreenHandler.isFullScreen()){
            layoutParams.height = (int) getResources().getDimension(R.dimen.player_50_dp);
            if (mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.pause_new);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.play_new);
            }

        }
        else {
            layoutParams.height = (int)getResources().getDimension(R.dimen.player_60_dp);
            if (mPlayer.isPlaying()) {
                mPlayPauseButton.setImageResource(R.drawable.pause_new);
            } else {
                mPlayPauseButton.setImageResource(R.drawable.play_new);
            }
        }
        mMediaControllerView.setLayoutParams(layoutParams);
    }
    public void updateControlQuitFullScreen(){
        ViewGroup.LayoutParams layoutParams = mMediaControllerView.getLayoutParams();
        // Always 50dp, whatever the current full-screen state.
        layoutParams.height = (int) getResources().getDimension(R.dimen.player_50_dp);
        mMediaControllerView.setLayoutParams(layoutParams);
    }

    public void setBackGroupImageView(final Bitmap bitmap){
        // Posting runs the update on the view's UI thread, so callers on other threads can use it;
        // initViews must have run first.
        im_backGroup.post(new Runnable() {
            @Override
            public void run() {
                im_backGroup.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void updateBufferingUI() {

        if (mDownloadSpeed != null) {

            // Buffering shows only the speed, and only on Jelly Bean and later; the Preparing
            // branch sets no text.
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Buffering && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mDownloadSpeed.setText(getSpeedStr(mPlayer.getDownloadSpeed()));
            }
            if (mPlayer != null && mPlayer.getPlaybackState() == JalnorioMediaPlayer.PlayerState.Preparing) {
            }
        }
    }
}
