/*
 * Holds one account's login and profile data, with key strings for its fields and short codes for
 * the login platform and the current-login flag. newAccount returns a shallow clone. getGameList
 * parses the stored games string through LibJsonHelper on every call. userId, platform,
 * isCurrentLoginAccount and credit start at -1 until they are set.
 */
package com.sdk.libproject.bean;

import com.sdk.libproject.net.LibJsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 账号信息
 */
public class LibAccount implements Serializable, Cloneable {
	/**
	 * Codes for the platform field; PLATFORM_TEMP equals the field's -1 default.
	 */
	public static final short PLATFORM_TEMP = -1;
	public static final short PLATFORM_173 = 0;
	public static final short PLATFORM_QQ = 1;
	public static final short PLATFORM_SINA = 2;
	public static final short PLATFORM_PWRD = 3;

	/**
	 * Values for isCurrentLoginAccount; the field starts at -1, which is neither value.
	 */
	public static final short IS_CURRENT_LOGIN_ACCOUNT_TRUE = 1;
	public static final short IS_CURRENT_LOGIN_ACCOUNT_FALSE = 0;

	// 1账号登录 2游客登录
	public static final int NOT_LOGIN = 0;
	public static final int ACCOUNT_LOGIN = 1;
	public static final int GUEST_LOGIN = 2;

	public static final int PAYTYPE_ALIPAY = 6;

	/**
	 * Key strings paired with the fields below; USER_GAMES is the key for the games string and
	 * PLATEFORM the key for the platform code.
	 */
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String NICK_NAME = "nick";
	public static final String TOKEN = "token";
	public static final String IS_CURRENT_LOGIN_ACCOUNT = "isCurrentLoginAccount";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String CREDIT = "credit";
	public static final String USER_GAMES = "games";
	public static final String PLATEFORM = "plateform";
	public static final String AVATAR = "avatar";

	/**
	 * Starts true and changes only through setActiveState.
	 */
	private boolean activeState = true;

	private int id;
	private int userId = -1; // 用户ID
	private String userName; // 173登录账号
	private String nick; // 昵称
	private String token; // 登录标识
	private short platform = -1; // 登录平台
	private short isCurrentLoginAccount = -1;
	private String email;
	private String phone;
	private String games;
	private int credit = -1;
	private String avatar;

	private LibBindInfo bindInfo;

	/**
	 * A null account gives null. clone is not overridden, so Object.clone copies fields one to
	 * one, and the copy shares bindInfo and the strings with the original. Because the class
	 * implements Cloneable, the catch is not reached in practice; if it were, null would be
	 * returned.
	 */
	public static LibAccount newAccount(LibAccount account) {
		LibAccount tempAcc = null;
		if (account != null) {
			try {			
				tempAcc = (LibAccount) account.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return tempAcc;
	}

	public boolean getActiveState() {
		return activeState;
	}

	public String getAvatar() {
		return avatar;
	}

	public LibBindInfo getBindInfo() {
		return bindInfo;
	}

	public int getCredit() {
		return credit;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Parses the games string on each call, so the list is not cached and changes made to it are
	 * not stored back.
	 */
	public ArrayList<LibGame> getGameList() {
		return LibJsonHelper.getGames(games);
	}

	public String getGames() {
		return games;
	}

	public short getIsCurrentLoginAccount() {
		return isCurrentLoginAccount;
	}

	public String getNick() {
		return nick;
	}

	public String getPhone() {
		return phone;
	}

	public short getPlatform() {
		return platform;
	}

	public String getToken() {
		return token;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * True only for exactly 1; both 0 and the -1 default give false.
	 */
	public boolean isCurrentLoginAccount() {
		return isCurrentLoginAccount == IS_CURRENT_LOGIN_ACCOUNT_TRUE;
	}

	public void setActiveState(boolean activeState) {
		this.activeState = activeState;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBindInfo(LibBindInfo bindInfo) {
		this.bindInfo = bindInfo;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGames(String games) {
		this.games = games;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
		this.isCurrentLoginAccount = isCurrentLoginAccount;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPlatform(short platform) {
		this.platform = platform;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
