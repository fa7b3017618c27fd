/*
 * Mutable holder with getters and setters and no logic; unset ints read 0 and unset strings read
 * null.
 */
package com.sdk.libproject.bean;

/**
 * An image attached to a post.
 */
public class LibAttachment {
	private int id;
	private String name;
	private String url;
	/**
	 * Address of a smaller version of the image, kept apart from url.
	 */
	private String thumbUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
