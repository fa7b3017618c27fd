/*
 * Holds a forum login: ids, a form hash, the login cookie and the time it was saved, and a temp
 * code and version. isCookieInvalid compares the saved time with the clock to decide whether the
 * cookie is more than a day old.
 */
package com.sdk.libproject.bean;

public class LibForumAccount {

	private String fId;		// 版块ID
	private String msg;		// 附加信息
	private String memberUid;
	private String memberUserName;
	private String formhash;
	private String cookie;	// 论坛登录Cookie
	/**
	 * Milliseconds comparable with System.currentTimeMillis; the default of 0 makes the cookie
	 * count as expired.
	 */
	private long lastCookieTime; // 记录cookie 有效期
	private String tempCode;
	private int tempVersion;

	public String getCookie() {
		return cookie;
	}

	public String getFormhash() {
		return formhash;
	}

	public long getLastCookieTime() {
		return lastCookieTime;
	}

	public String getMemberUid() {
		return memberUid;
	}

	public String getMemberUserName() {
		return memberUserName;
	}

	public String getMsg() {
		return msg;
	}

	public String getTempCode() {
		return tempCode;
	}

	public int getTempVersion() {
		return tempVersion;
	}

	public String getfId() {
		return fId;
	}

	/**
	 * Expired only once more than 86,400,000 ms (24 × 60 × 60 × 1000) have passed, so exactly one
	 * day still counts as valid. For example, saved at 1,000 and checked at 86,401,001 gives
	 * 86,400,001, so the result is true.
	 */
	public boolean isCookieInvalid() {
		return (System.currentTimeMillis() - lastCookieTime) > 24 * 60
				* 60 * 1000;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public void setLastCookieTime(long lastCookieTime) {
		this.lastCookieTime = lastCookieTime;
	}

	public void setMemberUid(String memberUid) {
		this.memberUid = memberUid;
	}

	public void setMemberUserName(String memberUserName) {
		this.memberUserName = memberUserName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTempCode(String tempCode) {
		this.tempCode = tempCode;
	}

	public void setTempVersion(int tempVersion) {
		this.tempVersion = tempVersion;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

}
