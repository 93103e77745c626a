package com.zaldevo.imooc.ui.showmooc;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseFragment;

/**
 * 课程评价列表
 */
public class CourseEvaluationFragment extends MCBaseFragment {
	/**
	 * 是否可视
	 */
	private boolean isVisible;

	public boolean getVisible() {
		return isVisible;
	}

	/**
	 * Only stores the flag; the attached-and-visible check below has an empty body, so nothing
	 * runs on becoming visible.
	 */
	public void setVisible(boolean isVisible) {
		int course_details_page_name = R.string.course_details_page_name;
		this.isVisible = isVisible;
		if (getActivity() != null && isAdded() && isVisible) {
		}
	}



}
