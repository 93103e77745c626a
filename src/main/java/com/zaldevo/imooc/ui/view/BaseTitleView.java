/*
 * Builds the bar by inflating base_titlebar into itself and applying the XML attributes once in
 * the constructor; the setters change the same child views afterwards. Showing or hiding the left
 * or right image also shows or hides a word view with the same visibility, so each image and its
 * word always match.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * The title bar of a screen: a back image on the left (it closes the screen), the title in the
 * middle with an optional arrow beside it, and an image or a text on the right. The attributes
 * middle_title, righttext, rightimgicon, rightimgvisible and righttextvisible set them up.
 */
public class BaseTitleView extends RelativeLayout {

	public interface RightClickListener {
		void onRightViewClick();
	}

	public interface CenterTvClickListener {
		void onCenterClick();
	}

	private final ImageView leftImg, rightImg, sanjiao;
	private final TextView centerTv, rightTv;

	public BaseTitleView(Context context) {
		this(context, null);
	}

	public BaseTitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the layout's children direct children of the bar.
		LayoutInflater.from(context).inflate(R.layout.base_titlebar, this, true);
		// A background set in XML is kept; the theme colour is used only when there is none.
		if (getBackground() == null) {
			setBackgroundResource(R.color.theme_color);
		}
		leftImg = (ImageView) findViewById(R.id.left_img);
		centerTv = (TextView) findViewById(R.id.center_tv);
		sanjiao = (ImageView) findViewById(R.id.sanjiao);
		rightImg = (ImageView) findViewById(R.id.right_img);
		rightTv = (TextView) findViewById(R.id.right_tv);
		// When the bar is made in code there are no attributes, and the children keep their layout
		// defaults.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
			centerTv.setText(a.getString(R.styleable.BaseTitleView_middle_title));
			rightTv.setText(a.getString(R.styleable.BaseTitleView_righttext));
			// 0 means the attribute is missing, and the layout's own image stays.
			int icon = a.getResourceId(R.styleable.BaseTitleView_rightimgicon, 0);
			if (icon != 0) {
				rightImg.setImageResource(icon);
			}
			// The right image and the right text are hidden unless their attributes are true; the
			// image goes through the setter so that its word view follows.
			setRightImgVisible(a.getBoolean(R.styleable.BaseTitleView_rightimgvisible, false));
			rightTv.setVisibility(a.getBoolean(R.styleable.BaseTitleView_righttextvisible, false) ? VISIBLE : GONE);
			a.recycle();
		}
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity is finished; in any other context the back image does nothing.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	public void setTitle(String title) {
		centerTv.setText(title);
	}

	public void setLeftImgVisible(boolean visible) {
		leftImg.setVisibility(visible ? VISIBLE : GONE);
		// The word view id comes from cn.com.jalnorio.xlzx.R, and the view must exist in the
		// inflated layout, or this call throws.
		findViewById(cn.com.jalnorio.xlzx.R.id.left_word).setVisibility(leftImg.getVisibility());
	}

	public void setRightImgVisible(boolean visible) {
		rightImg.setVisibility(visible ? VISIBLE : GONE);
		findViewById(cn.com.jalnorio.xlzx.R.id.right_word).setVisibility(rightImg.getVisibility());
	}

	public void setRightText(String text) {
		rightTv.setText(text);
		// Setting the text also shows it, whatever the attribute said.
		rightTv.setVisibility(VISIBLE);
	}

	public void setIv_sanjiaoVisible(boolean visible) {
		sanjiao.setVisibility(visible ? VISIBLE : GONE);
	}

	/** Sets the bar's background to the given colour or drawable resource. */
	public void changeBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setRigImageListener(final RightClickListener listener) {
		// Each call replaces the previous click listener; the one passed must not be null when the
		// image is tapped.
		rightImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightViewClick();
			}
		});
	}

	public void setRigTextListener(final RightClickListener listener) {
		rightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRightViewClick();
			}
		});
	}

	public void setCenterTvListener(final CenterTvClickListener listener) {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCenterClick();
			}
		};
		// The title and the arrow share one listener, so a tap on either one behaves the same.
		centerTv.setOnClickListener(click);
		sanjiao.setOnClickListener(click);
	}
}
