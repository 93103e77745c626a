package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaldevo.base.asyncimage.MCAsyncImageDefine.ImageType;
import com.zaldevo.base.asyncimage.MCCacheManager.ImageLoader;

/**
 * An ImageView that shows the picture at a URL, loaded through the shared image loader, and its
 * default image until the picture comes and when it can't be had.
 */
public class MCImageView extends ImageView {

	private int defaultResId;
	private String url;
	/**
	 * True once a picture shows; setDefaultImageResId then leaves the picture in place.
	 */
	private boolean loaded;

	public MCImageView(Context context) {
		super(context);
	}

	public MCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MCImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImageResId(int resId) {
		defaultResId = resId;
		if (!loaded) {
			setImageResource(resId);
		}
	}

	public void setImageUrl(String url) {
		setImageUrl(url, MCCacheManager.getInstance().getImageLoader(), 0, 0, false, null);
	}

	public void setImageUrl(final String url, ImageLoader imageLoader, int width, int height, boolean isLocal,
			ImageType type) {
		this.url = url;
		// Cleared first, so a default set while loading still shows.
		loaded = false;
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		}
		// The url is recorded even when empty, so loads started for an earlier url are ignored.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		imageLoader.load(url, width, height, isLocal, type, new ImageLoader.Callback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				// A later setImageUrl wins over a load still under way.
				if (!url.equals(MCImageView.this.url)) {
					return;
				}
				if (bitmap != null) {
					loaded = true;
					setImageBitmap(bitmap);
				} else if (defaultResId != 0) {
					setImageResource(defaultResId);
				}
			}
		});
	}

	/** Shows a picture already in memory, such as a slide read from a file. */
	public void setImageBitmapByOri(Bitmap bitmap) {
		// Clearing url makes any load still under way drop its result.
		url = null;
		loaded = true;
		setImageBitmap(bitmap);
	}
}
