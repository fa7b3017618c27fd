/*
 * Mutable holder of one post as the answer gives it, with no parsing or checks of its own; unset
 * numbers read 0.
 */
package com.sdk.libproject.bean;

/**
 * One post of a thread.
 */
public class LibComment {
	private int pid;
	private int tid;
	private String author;
	/**
	 * authorid is the numeric id of the author, kept next to the display name in author.
	 */
	private int authorid;
	private String avatar;
	/**
	 * Kept as a long with no unit fixed here; nothing in this class converts it.
	 */
	private long dbdateline;
	/**
	 * Kept as text rather than an int, so any form the answer gives passes through unchanged.
	 */
	private String number;
	private String message;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getDbdateline() {
		return dbdateline;
	}

	public void setDbdateline(long dbdateline) {
		this.dbdateline = dbdateline;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
