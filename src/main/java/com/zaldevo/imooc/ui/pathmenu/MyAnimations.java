/*
 * Builds the composer button animations of the course screen. startAnimationsIn moves every child
 * of the wrapper from the show/hide button at its bottom right corner to the child's own place,
 * spinning once and staggered over 100 ms; startAnimationsOut runs the same path backwards and
 * hides each child when it ends. Both measure the path from the child's layout position and the
 * offsets, which initOffset scales to screen density and so should set before either runs. The
 * rotate and grow or shrink animations are returned for the caller to start on the show/hide
 * button and the tapped buttons.
 */
package com.zaldevo.imooc.ui.pathmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the course screen's composer buttons: they fly out of the show/hide button in the
 * bottom right corner of their wrapper and back into it, the tapped one grows away and the others
 * shrink away.
 */
public class MyAnimations {

	/** How far inside the wrapper's corner the show/hide button's centre sits, in px. */
	private static int xOffset = 15;
	/**
	 * Negative: the button's centre sits above the wrapper's bottom edge.
	 */
	private static int yOffset = -13;

	public static void initOffset(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 3: xOffset = (int) 32.001 = 32 and yOffset = -(int) 26.001 = -26.
		xOffset = (int) (10.667 * density);
		yOffset = -(int) (8.667 * density);
	}

	public static void startAnimationsIn(ViewGroup wrapper, int durationMillis) {
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			View button = wrapper.getChildAt(i);
			// Shown and made tappable before the animation, since the exit animation left it GONE.
			button.setVisibility(View.VISIBLE);
			button.setClickable(true);
			button.setFocusable(true);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			// Starts at the show/hide button's centre and ends at the button's layout place, where
			// it stays.
			set.addAnimation(new TranslateAnimation(distanceX(wrapper, button), 0, distanceY(wrapper, button), 0));
			set.setDuration(durationMillis);
			// The last child starts 100 ms after the first: 5 children start at 0, 25, 50, 75 and
			// 100 ms; Math.max keeps a single child from dividing by zero.
			set.setStartOffset(i * 100 / Math.max(1, wrapper.getChildCount() - 1));
			button.startAnimation(set);
		}
	}

	public static void startAnimationsOut(ViewGroup wrapper, int durationMillis) {
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			final View button = wrapper.getChildAt(i);
			// Taps are turned off at once, so a button cannot be hit while it flies back.
			button.setClickable(false);
			button.setFocusable(false);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			// No fill after, so the button would jump back to its place; setting it GONE when the
			// animation ends hides it instead.
			set.addAnimation(new TranslateAnimation(0, distanceX(wrapper, button), 0, distanceY(wrapper, button)));
			set.setDuration(durationMillis);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					button.setVisibility(View.GONE);
				}
			});
			button.startAnimation(set);
		}
	}

	private static float distanceX(ViewGroup wrapper, View button) {
		// Wrapper width 300, xOffset 32, button left 100 and width 40 give 300 - 32 - 120 = 148 px
		// to the right.
		return wrapper.getWidth() - xOffset - (button.getLeft() + button.getWidth() / 2f);
	}

	private static float distanceY(ViewGroup wrapper, View button) {
		// Wrapper height 300, yOffset -26, button top 50 and height 40 give 300 - 26 - 70 = 204 px
		// down.
		return wrapper.getHeight() + yOffset - (button.getTop() + button.getHeight() / 2f);
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Fill after keeps the button at the end angle, so an in and out pair can rotate it there
		// and back.
		rotate.setFillAfter(true);
		return rotate;
	}

	/** The tapped button: grows to four times its size and fades. */
	public static Animation getMaxAnimation(int durationMillis) {
		return scaleAndFade(4f, durationMillis);
	}

	/** The other buttons: shrink to nothing and fade. */
	public static Animation getMiniAnimation(int durationMillis) {
		return scaleAndFade(0f, durationMillis);
	}

	private static Animation scaleAndFade(float toScale, int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, toScale, 1f, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		// Fill after keeps the button scaled and faded out after the end, while its visibility is
		// left unchanged.
		set.setFillAfter(true);
		return set;
	}
}
