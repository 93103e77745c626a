/*
 * Fills the course detail view in two steps: first with the image and name of the course the
 * hosting ShowSACActivity holds, then with the image, name and credit returned by XLCourseService,
 * which replace them when the request succeeds. The views are found in onCreateView, so
 * refreshByCourse may only run after that.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.model.XLCourseDetailModel;
import cn.com.jalnorio.xlzx.service.XLCourseService;
import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.ui.base.MCBaseFragment;

import java.util.List;

/**
 * 课程详情：课程的图片、名称和学分
 */
public class CourseDetailFragment extends MCBaseFragment {
	/**
	 * 是否可视
	 */
	private boolean isVisible;
	private MCImageView courseImage;
	private TextView courseName;
	private TextView courseCredit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_detail_layout, container, false);
		courseImage = (MCImageView) view.findViewById(R.id.img);
		courseName = (TextView) view.findViewById(R.id.coursename);
		courseCredit = (TextView) view.findViewById(R.id.course_info);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hosting activity must be a ShowSACActivity; any other host fails at this cast.
		refreshByCourse(((ShowSACActivity) getActivity()).getmCourse());
	}

	/**
	 * Shows the course as the screen got it, then its details from the site.
	 */
	public void refreshByCourse(MCCourseModel course) {
		// The placeholder is set before the URL, so it shows until the image loads or if it cannot
		// be loaded.
		courseImage.setDefaultImageResId(R.drawable.course_default_bg);
		courseImage.setImageUrl(course.getImageUrl());
		courseName.setText(course.getName());
		XLCourseService.getInstance().getCourseDetail(course.getId(), new MCAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
				// On failure the local name and image stay, and the credit keeps the layout's
				// text.
				if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
					XLCourseDetailModel detail = (XLCourseDetailModel) resultList.get(0);
					courseImage.setImageUrl(detail.photo);
					courseName.setText(detail.coursename);
					// The credit is shown as the server sends it, after the prefix, e.g. credit 2
					// shows "学分：2".
					courseCredit.setText("学分：" + detail.credit);
				}
			}
		}, getActivity());
	}

	public boolean getVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
