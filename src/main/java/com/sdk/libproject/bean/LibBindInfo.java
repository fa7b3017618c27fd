/*
 * Holds whether the account is bound to Sina, QQ Weibo and Qzone, plus the Sina, QQ Weibo and QQ
 * nicknames, in addition to whatever it inherits from LibBaseResult.
 */
package com.sdk.libproject.bean;

public class LibBindInfo extends LibBaseResult {
	
	/**
	 * Booleans default to false, so a binding that was never set reads as unbound, and the
	 * nicknames stay null until set.
	 */
	private boolean isSinaBind;
	private boolean isQQWeiboBind;
	private boolean isQzoneBind;
	private String sinaNickname;
	private String qqWeiboNickname;
	private String qqNickName;
	
	public String getQQNickName() {
		return qqNickName;
	}

	public String getQQWeiboNickname() {
		return qqWeiboNickname;
	}

	public String getSinaNickname() {
		return sinaNickname;
	}
	
	public boolean isQQWeiboBind() {
		return isQQWeiboBind;
	}
	
	public boolean isQzoneBind() {
		return isQzoneBind;
	}
	
	public boolean isSinaBind() {
		return isSinaBind;
	}
	
	public void setQQNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}

	public void setQQWeiboBind(boolean isQQWeiboBind) {
		this.isQQWeiboBind = isQQWeiboBind;
	}

	public void setQQWeiboNickname(String qqWeiboNickname) {
		this.qqWeiboNickname = qqWeiboNickname;
	}

	public void setQzoneBind(boolean isQzoneBind) {
		this.isQzoneBind = isQzoneBind;
	}

	public void setSinaBind(boolean isSinaBind) {
		this.isSinaBind = isSinaBind;
	}

	public void setSinaNickname(String sinaNickname) {
		this.sinaNickname = sinaNickname;
	}
	
}
