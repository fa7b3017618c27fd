/*
 * Mutable holder of one token row, keyed by the pair of app id and user id, with no checks of its
 * own.
 */
package com.sdk.libproject.bean;

/**
 * The token of a user for an app, as the usertoken table keeps it.
 */
public class LibUserToken {
	private int appId;
	private String token;
	private int userId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
