/*
 * Mutable holder with no logic in which one entry carries two ids, favId and tid, in separate
 * fields.
 */
package com.sdk.libproject.bean;

/**
 * A thread in the user's favourites.
 */
public class LibPersonalCollection {
	private int favId;
	private int tid;
	private String title;
	/**
	 * A long with no unit fixed here.
	 */
	private long time;

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
