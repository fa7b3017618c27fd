/*
 * Holds a forum profile: uid, avatar, user name and group, the visit, publish, online and register
 * times, and a list of LibCredit entries.
 */
package com.sdk.libproject.bean;

import java.util.ArrayList;

/**
 * 论坛个人信息
 */
public class LibForumInformation {
	private int uid;
	private String avatar;
	private String userName;
	private String userGroup;
	/**
	 * The times are kept as plain strings, so no parsing or time-zone handling happens here.
	 */
	private String lastVisitTime;
	private String lastPublishTime;
	private String onlineTime;
	private String registerTime;
	/**
	 * Null until setCreditList runs; the getter returns the same list object that was set, so
	 * changes made through it reach this object.
	 */
	private ArrayList<LibCredit> creditList;

	public String getAvatar() {
		return avatar;
	}

	public ArrayList<LibCredit> getCreditList() {
		return creditList;
	}

	public String getLastPublishTime() {
		return lastPublishTime;
	}

	public String getLastVisitTime() {
		return lastVisitTime;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public int getUid() {
		return uid;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public String getUserName() {
		return userName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCreditList(ArrayList<LibCredit> creditList) {
		this.creditList = creditList;
	}

	public void setLastPublishTime(String lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}

	public void setLastVisitTime(String lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
