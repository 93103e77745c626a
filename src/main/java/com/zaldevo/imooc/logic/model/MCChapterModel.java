/*
 * Holds a chapter's name and its section list. Both are set through setters, and this class has no
 * getters.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程的一章及其小节
 */
@SuppressWarnings("serial")
public class MCChapterModel implements Serializable {
	private String name;
	private List<MCSectionModel> sections;

	public void setName(String name) {
		this.name = name;
	}

	public void setSections(List<MCSectionModel> sections) {
		this.sections = sections;
	}
}
