package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * The course screen's dialog for writing a note or a question on a course: its title, the text
 * and a picture chosen from the gallery through the picture layout.
 */
public class MCSendTalkDialogFragment extends DialogFragment {

	private final String title;
	private final String courseId;
	private PicLayout picLayout;

	public MCSendTalkDialogFragment(String title, String courseId) {
		this.title = title;
		this.courseId = courseId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; 0 keeps the default theme for that style.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sand_blog_comment_diglog, container, false);
		((TextView) view.findViewById(R.id.dialog_title)).setText(title);
		// A new PicLayout is made with each view; getPic_layout returns null until the view has
		// been made.
		picLayout = new PicLayout(getActivity());
		((ViewGroup) view.findViewById(R.id.pic_layout)).addView(picLayout);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * The activity must pass its onActivityResult to this layout, since the gallery is started
	 * from the activity.
	 */
	public PicLayout getPic_layout() {
		return picLayout;
	}

	/**
	 * Chooses a picture for the text: a tap opens the gallery from the activity, which hands the
	 * result back through onActivityResult; the chosen picture then shows.
	 */
	public static class PicLayout extends LinearLayout {

		/**
		 * The request code that lets onActivityResult tell the gallery's result from the
		 * activity's others.
		 */
		static final int REQUEST_PICTURE = 0x51;

		private final ImageView picture;

		public PicLayout(final Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pic_choice_view_layout, this, true);
			picture = (ImageView) findViewById(R.id.pic_image);
			// The context must be an Activity, or the cast in the tap throws.
			findViewById(R.id.choose_pic).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					((Activity) context).startActivityForResult(intent, REQUEST_PICTURE);
				}
			});
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Other requests, a cancelled pick or no data leave the picture as it was.
			if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
				picture.setImageURI(data.getData());
				picture.setVisibility(VISIBLE);
			}
		}
	}
}
