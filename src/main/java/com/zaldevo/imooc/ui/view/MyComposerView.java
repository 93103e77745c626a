package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * One of the course screen's composer buttons: an icon (myicon) with a title (mytitle) under it,
 * and a dot on the icon while there is something new.
 */
public class MyComposerView extends RelativeLayout {

	private final TextView title;
	private final ImageView point;

	public MyComposerView(Context context) {
		this(context, null);
	}

	/**
	 * Title and icon come only from XML attributes; built in code, the view keeps the layout's own
	 * ones until setTitle.
	 */
	public MyComposerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_composer, this, true);
		ImageView icon = (ImageView) findViewById(R.id.ibcomposer);
		title = (TextView) findViewById(R.id.tvcomposer);
		point = (ImageView) findViewById(R.id.ibcomposer_point);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComposerView);
			title.setText(a.getString(R.styleable.ComposerView_mytitle));
			int iconId = a.getResourceId(R.styleable.ComposerView_myicon, 0);
			// 0 means no myicon was given, so the layout's image stays.
			if (iconId != 0) {
				icon.setImageResource(iconId);
			}
			// A TypedArray must be recycled once read, as it is shared by the platform.
			a.recycle();
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setPointVisibility(int visibility) {
		point.setVisibility(visibility);
	}
}
