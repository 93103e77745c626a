/*
 * Keeps a visibility flag for a course evaluation fragment, stored by setVisible and read back by
 * getVisible.
 */
package com.zaldevo.imooc.ui.showmooc;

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

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		if (getActivity() != null && isAdded() && isVisible) {
		}
	}



}
