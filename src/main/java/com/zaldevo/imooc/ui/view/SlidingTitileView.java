package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * The title bar over the slide-out menu's content: the content's name in the middle with an arrow
 * beside it, and an image on the right.
 */
public class SlidingTitileView extends RelativeLayout {

	/** What the right image does for the content shown. */
	public interface IRightListener {
		void onRightListener();
	}

	private final TextView midText;
	private final ImageView arrowImage, rightImage;

	public SlidingTitileView(Context context) {
		this(context, null);
	}

	public SlidingTitileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sliding_title_layout, this, true);
		// A background given in XML is kept; only without one does the theme colour go in.
		if (getBackground() == null) {
			setBackgroundResource(R.color.theme_color);
		}
		midText = (TextView) findViewById(R.id.mid_tv);
		arrowImage = (ImageView) findViewById(R.id.arrow_image);
		rightImage = (ImageView) findViewById(R.id.right_image);
	}

	public void setMidViewText(String text) {
		midText.setText(text);
	}

	/** 0 takes the image away. */
	public void setRightViewImage(int resId) {
		rightImage.setImageResource(resId);
	}

	public void setRightViewVisibility(boolean visible) {
		// GONE, so the layout gives the space back.
		rightImage.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setArrowImageVisibility(boolean visible) {
		arrowImage.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnMidListener(OnClickListener l) {
		midText.setOnClickListener(l);
		// setOnClickListener makes the view clickable; this line puts that back for a null
		// listener.
		midText.setClickable(l != null);
	}

	public ImageView getArrowImageView() {
		return arrowImage;
	}
}
