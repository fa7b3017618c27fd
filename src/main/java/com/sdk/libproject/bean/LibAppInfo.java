/*
 * Plain holder of the three values that identify the game; nothing checks them, so an unset id
 * reads 0 and an unset key reads null.
 */
package com.sdk.libproject.bean;

/**
 * The game's app id, app key and channel id.
 */
public class LibAppInfo {
	private int appId;
	private String appKey;
	private int channelId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
