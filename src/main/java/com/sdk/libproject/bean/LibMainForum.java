/*
 * Holds one page of a forum: the forum name, the page number, and lists of LibSubject and LibTheme
 * entries.
 */
package com.sdk.libproject.bean;

import java.util.List;

public class LibMainForum {

	private int page;
	private String mForumName;
	/**
	 * Both lists are null until set, and they are stored and returned as the same objects.
	 */
	private List<LibSubject> mSubjects;
	private List<LibTheme> mThemes;

	public String getForumName() {
		return mForumName;
	}

	public int getPage() {
		return page;
	}

	public List<LibSubject> getSubjects() {
		return mSubjects;
	}

	public List<LibTheme> getThemes() {
		return mThemes;
	}

	public void setForumName(String mForumName) {
		this.mForumName = mForumName;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSubjects(List<LibSubject> mSubjects) {
		this.mSubjects = mSubjects;
	}

	public void setThemes(List<LibTheme> mThemes) {
		this.mThemes = mThemes;
	}
}
