/*
 * Serializable holder for one topic entry: id, title, publisher name, publish time as a long, and
 * comment count, all read and written through plain accessors.
 */
package com.sdk.libproject.bean;

import java.io.Serializable;

public class LibTheme implements Serializable {
	private int id;
	private String title;
	private String publishName;
	private long publishTime;
	/**
	 * The comment count is kept as a String, so callers must parse it before doing arithmetic.
	 */
	private String commentNum;

	public String getCommentNum() {
		return commentNum;
	}

	public int getId() {
		return id;
	}

	public String getPublishName() {
		return publishName;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getTitle() {
		return title;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
