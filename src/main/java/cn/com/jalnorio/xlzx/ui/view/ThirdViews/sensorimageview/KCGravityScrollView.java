/*
 * A FrameLayout that builds a single OrientationSensorImageView child in code, sets its move step
 * duration and lean factor, and centres it at its own size. Every public method forwards to that
 * child. Images come from a resource id, a Drawable, a URL passed to the child's setImageUrl, or a
 * URL that Glide loads into the child. The start, pause and resume calls are passed straight
 * through.
 */
package cn.com.jalnorio.xlzx.ui.view.ThirdViews.sensorimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

public class KCGravityScrollView extends FrameLayout {
    
    OrientationSensorImageView child;
    
    public KCGravityScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public KCGravityScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * Both constructors call this, so the child exists before any setter or playback method runs.
     */
    private void init() {
        child = new OrientationSensorImageView(getContext());
        child.setMoveStepDuration(35);
        child.setLeanFactor(0.45f );
        // WRAP_CONTENT for both sides, so the child keeps its own size and is centred in the
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        addView(child,params);

    }

    public void set_drawable(int resId) {
        child.setImageResource(resId);

    }

    public void set_drawable(Drawable drawable) {
        child.setImageDrawable(drawable);

    }
    public void set_ImageView (String url) {
        child.setImageUrl(url);
    }

    /**
     * Glide ties this request to the given context rather than to the view's own, so the load
     * follows that context's lifecycle.
     */
    public void set_ImageView(String url, Context context) {
        Glide.with(context).load(url).into(child);

    }
    /**
     * 恢复播放
     */
    public void resume() {
        child.resume();
    }
    /**
     * 开始播放
     */
    public void start() {
        child.start();
    }
    /**
     * 暂停播放
     */
    public void pause() {
        child.pause();
    }

}
