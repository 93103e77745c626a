/*
 * Draws the loaded image clipped to the largest circle centred in the view and then, when
 * border_width is above 0, a stroked ring on top of it.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.MCImageView;

/**
 * A picture view (such as a user's photo) drawn as a circle, with a ring of border_width in
 * border_color around it.
 */
public class CircleImageView extends MCImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Opaque white is used when no border_color is set.
		int borderColor = 0xFFFFFFFF;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side: a 100 by 80 view gives a radius of 40.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// Saving and restoring limits the clip to the image, so the ring is drawn unclipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke lies half inside and half outside its path, so the radius is reduced by
			// half the width: with width 4 the path is 38 and the ring covers 36 to 40, inside the
			// view.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
