package com.zaldevo.base.adaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevo.base.asyncimage.MCAsyncImageDefine.ImageType;
import com.zaldevo.base.asyncimage.MCCacheManager.ImageLoader;
import com.zaldevo.base.asyncimage.MCImageView;

/**
 * One row of a QuickAdapter: the row's view, kept as its tag so the row is reused, the views found
 * in it by id, and the position it shows now.
 */
public class BaseAdapterHelper {

	/**
	 * Filled on first lookup, so findViewById runs once per id per row.
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag lets get() find this helper again when the list hands the row back for reuse.
		convertView.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A reused row keeps its layout, so one adapter must always pass the same layoutId; a row
		// not made here fails the cast.
		BaseAdapterHelper helper = convertView == null ? new BaseAdapterHelper(context, parent, layoutId)
				: (BaseAdapterHelper) convertView.getTag();
		// Only the position changes on reuse; the found views stay.
		helper.position = position;
		return helper;
	}

	View getView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked: a wrong V throws ClassCastException at the caller's assignment.
		return (V) view;
	}

	public int getPosition() {
		return position;
	}

	public BaseAdapterHelper setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public BaseAdapterHelper setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		// Hidden views are GONE, so they take no space.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseAdapterHelper setAlpha(int viewId, float alpha) {
		getView(viewId).setAlpha(alpha);
		return this;
	}

	public BaseAdapterHelper setProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
		return this;
	}

	/**
	 * Loads the picture at url (a file path when isLocal) through the loader into the MCImageView,
	 * at most width by height, cut round for ImageType.CICLE_IMAGE; defaultBitmap, when given,
	 * shows until then.
	 */
	public BaseAdapterHelper setImageUrl(int viewId, String url, ImageLoader imageLoader, int width, int height,
			boolean isLocal, ImageType imageType, Bitmap defaultBitmap) {
		MCImageView view = getView(viewId);
		// The view's own default resource, when set, replaces this bitmap at once; set before
		// loading so a cached picture, delivered at once, wins.
		if (defaultBitmap != null) {
			view.setImageBitmap(defaultBitmap);
		}
		view.setImageUrl(url, imageLoader, width, height, isLocal, imageType);
		return this;
	}
}
