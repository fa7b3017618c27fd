/*
 * Mutable holder of one game record: icon has both a getter and a setter, while the other fields
 * have only setters.
 */
package com.sdk.libproject.bean;

/**
 * A game that the account plays.
 */
public class LibGame {
	private String icon;
	private String name;
	private int appId;
	private int userId;
	private String ip;
	/**
	 * Kept as a string, in whatever form it arrives, with no parsing.
	 */
	private String createTime;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
