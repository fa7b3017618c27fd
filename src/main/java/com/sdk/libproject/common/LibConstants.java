/*
 * Gathers the library's shared constants: result codes, login outcomes, Intent extra keys, bind
 * and share targets, SharedPreferences keys, and activity request and result codes. Its only logic
 * builds per-user preference file names from a user id. It also joins the current account's stored
 * cookie entries into one name=value string. getCookie needs the platform singleton to already
 * have a current account, because it reads that account's user id to pick the file.
 */
package com.sdk.libproject.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.libproject.LibPlatform;

import java.util.Iterator;
import java.util.Map;

public class LibConstants {
	/** 请求成功 **/
	public static final int SUCCESS = 0;
	/** 网络错误，请求无法完成 **/
	public static final int NETWORK_ERROR = -1;
	/** 无内容 **/
	public static final int NO_CONTENT = 1;
	/** 0 = 登陆失败，1 = 登陆成功，2 = 有帐号列表，3 = 无帐号 **/
	public static final short LOGIN_FAIL = 0x0000;
	/**
	 * Login outcomes are shorts numbered 0 to 3, in the order given by the comment above
	 * LOGIN_FAIL.
	 */
	public static final short LOGIN_SUCCESS = 0x0001;
	public static final short HAS_ACCOUNT_LIST = 0x0002;
	public static final short NO_ACCOUNT = 0x0003;
	/**
	 * These are Intent extra keys, and "plateform" is the literal key text, so sender and receiver
	 * must both use this constant rather than retyping it.
	 */
	public static final String EXTRA_PLATEFORM = "plateform";
	public static final String EXTRA_FID = "fid";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_ACCOUNT_TYPE = "account_type";
	public static final String EXTRA_BIND_TYPE = "extra_bind_type";
	public static final String EXTRA_BIND_INFO = "extra_bind_info";
	public static final String EXTRA_PAYTYPE = "paytype";
	public static final String EXTRA_PRICE = "price";
	public static final String EXTRA_SUBJECT = "subject";
	/**
	 * The key text is "orderNo", the same as the order number field name in LibPayRecord.
	 */
	public static final String EXTRA_ORDER = "orderNo";
	public static final String EXTRA_SHARE_CONTENT = "share_content";
	public static final String EXTRA_SHARE_TITLE = "share_title";
	public static final String EXTRA_SHARE_URL = "share_url";
	public static final String EXTRA_SHARE_PIC_URL = "share_pic_url";
	public static final String EXTRA_SHARE_PIC_PATH = "share_pic_path";
	public static final String EXTRA_SHARE_SUMMARY = "share_summary";
	public static final String EXTRA_THEME = "theme";
	public static final String EXTRA_PAY_RECORD = "payrecord";

	public static final String ACCOUNT_TYPE_LOGIN = "account_type_login";
	public static final String ACCOUNT_TYPE_COMPLETE = "account_type_complete";

	/**
	 * Bind targets are not in value order: QZONE is 0, QQ weibo 1 and Sina 2.
	 */
	public static final short BIND_QQ_WEIBO = 1;
	public static final short BIND_QZONE = 0;
	public static final short BIND_SINA = 2;

	/** 微信好友分享 **/
	public static final short WEIXIN_SHARE_TO_FRIEND = 0;
	/** 微信朋友圈分享 **/
	public static final short WEIXIN_SHARE_TO_COMMUNITY = 1;

	/** 上次登陆时间 */
	public static final String PREFERENCE_LAST_LOGIN_TIME = "lastLoginTime";
	/** 用户id */
	public static final String PREFERENCE_MEMBER_ID = "memberId";
	/** 用户昵称 */
	public static final String PREFERENCE_MEMBER_NAME = "memberName";
	/** 平台用户 fid */
	public static final String PREFERENCE_FID = "fid";
	/** COOKIE */
	public static final String PREFERENCE_COOKIE = "cookie";
	/** 用户发帖 formhash */
	public static final String PREFERENCE_FORMHASH = "formhash";

	// 游戏ID
	public static final String PREFERENCE_APP_ID = "preference_app_id";
	// 游戏 key
	public static final String PREFERENCE_APP_KEY = "preference_app_key";
	// 渠道号 ID
	public static final String PREFERENCE_APP_CHANNEL_ID = "preference_app_channel_id";

	public static final String PREFERENCE_APP_INFO = "preference_app_info";

	/**
	 * SharePreferences 文件名（"forumAccount_" + UserId
	 * = SharePreferences Name）
	 * 
	 * @param num
	 *            用户id
	 */
	public static String getPreferenceForumAccount(int num) {
		// Builds the per-user preference file name with the id in decimal: user 42 gives
		// forumAccount_42, and -5 gives forumAccount_-5.
		return String.format("forumAccount_%d", num);
	}

	/**
	 * Cookie SharePreferences 文件名（getPreferenceForumAccount + "_cookie" =
	 * SharePreferences Name）
	 * 
	 * @param num
	 *            用户id
	 */
	public static String getPreferenceCookie(int num) {
		// Uses the same prefix as getPreferenceForumAccount plus _cookie, so user 42's cookies
		// live in forumAccount_42_cookie, a file separate from that user's other preferences.
		return String.format("forumAccount_%d_cookie", num);
	}

	/**
	 * 获得当前用户对应的cookie
	 * 
	 * @param context
	 * @return Cookie string, format:"name1=content1;name2=content2"
	 */
	@SuppressWarnings("rawtypes")
	public static String getCookie(Context context) {
		// Opens the private cookie file named by the current account's user id, so the result
		// follows whichever account the platform currently holds.
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(
						getPreferenceCookie(LibPlatform.getInstance()
								.getCurrentAccount().getUserId()),
						Context.MODE_PRIVATE);
		// Every stored entry becomes one cookie, whatever its stored type, and each value is
		// turned into text by string concatenation.
		Map map = preferences.getAll();
		
		StringBuilder sb = new StringBuilder();
		Iterator i = map.keySet().iterator();
		while (i.hasNext()) {
			// Concatenating with an empty string turns the key into text, which is used both for
			// the output and for the map lookup.
			String key = "" + i.next();
			sb.append(key).append("=").append(map.get(key)).append(";");
		}

		// Each entry appends a trailing ;, so the last one is dropped here. Entries a=1 and b=2
		// build a=1;b=2; and end as a=1;b=2, in whatever order the map iterates. With no entries
		// the builder stays empty and an empty string is returned.
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	/** 跳转发帖页面 */
	public final static int REQUEST_CODE_LIBPUBLISHTHEMEACTIVITY = 29;
	/** 帖子详情 */
	public final static int REQUEST_CODE_LIBTHEMEDETAIL = 30;
	/** 个人主页 */
	public final static int REQUEST_CODE_LIBFORUMPERSIONDETAIL = 31;
	/** 个人主贴 */
	public final static int REQUEST_CODE_LIBPERSIONSUBJECT = 32;
	/** 个人收藏 */
	public final static int REQUEST_CODE_LIBPERSIONCOLLECTION = 33;
	/** 跳转到第三方登陆绑定 */
	public final static int REQUEST_CODE_BIND_THIRD_PARTY = 34;

	/**
	 * 设置页面时，吐司的显示时间
	 */
	public static final int SETTING_TOAST_SHOWTIME = 1000;

	/**
	 * 设置返回值
	 */
	public static final int RESULT_CODE_SETTING_FINISH_FALSE = 25;

	/** 跳转注册页面 */
	public final static int REQUEST_CODE_LIBREGISTER = 3;
	/** 跳转登陆页面 */
	public static final int REQUEST_CODE_LIB173LOGIN = 2;
	/** 跳转网页登陆页面 */
	public static final int REQUEST_CODE_LIBWEBVIEWLOGIN = 1;
	/** 跳转补充用户信息页面 */
	public final static int REQUEST_CODE_LIBSETUSERINFO = 4;
	/** 跳转验证码页面 */
	public final static int REQUEST_CODE_LIBVERIFICATION = 5;
	/** 跳转邮箱发送成功页面 */
	public final static int REQUEST_CODE_LIBSENDEMAIL_SUCCESS = 6;
	/** 跳转手机发送成功页面 */
	public final static int REQUEST_CODE_LIBSENDPHONE_SUCCESS = 7;
	/** 跳转忘记密码页面 */
	public final static int REQUEST_CODE_LIBFORGET_PASSWORD = 8;
	/** 跳转设置昵称页面 */
	public final static int REQUEST_CODE_LIBSETNICKNAME = 9;
	/** 跳转验证码验证页面 */
	public final static int REQUEST_CODE_LIBVERIFYAUTHCODE = 10;
	/** 跳转绑定邮箱页面 */
	public final static int REQUEST_CODE_LIBBINDEMAIL = 11;
	/** 跳转绑定手机页面 */
	public final static int REQUEST_CODE_LIBBINDPHONE = 12;
	/** 跳转修改昵称页面 */
	public final static int REQUEST_CODE_LIBSMODIFYNICK = 13;
	/** 跳转修改密码 **/
	public final static int REQUEST_CODE_LIBMODIFYPWD = 14;
	/** 跳转头像界面 */
	public final static int REQUEST_CODE_LIBSETAVATAR = 15;
	/** 跳转设置验证码页面 */
	public final static int REQUEST_CODE_LIBSETTINGCODE = 16;
	/** 跳转取消绑定页面 **/
	public final static int REQUEST_CODE_LIBCANCELBIND = 17;
	/** 跳转解绑验证页面 **/
	public final static int REQUEST_CODE_LIBCANCELBINDAUTH = 18;
	/** 跳转重新绑定页面 **/
	public final static int REQUEST_CODE_LIBBINDEMAILAUTH = 19;
	/** 相机 **/
	public final static int REQUEST_CODE_LAUNCHCAMERA = 20;
	/** 相册 **/
	public final static int REQUEST_CODE_LAUNCHALBUM = 21;
	/** 图片剪裁 **/
	public final static int REQUEST_CODE_PHOTOPICKED = 22;
	/** 快速游戏充值 */
	public static final int REQUEST_CODE_LIBPAYMENTCODE = 23;
	/** 账号设置 */
	public static final int REQUEST_CODE_LIBSETACCOUNT = 24;
	/** 激活游戏 */
	public static final int REQUEST_CODE_ACTIVE_GAME = 26;

	/** 跳转社区信息界面 */
	public final static int REQUEST_CODE_LIBCOMMUNITYINFORMATION = 26;

	/** 跳转到主题界面 */
	public final static int REQUEST_CODE_LIBTHEMEACTIVITY = 27;
	/** 跳转到搜索主题界面 */
	public final static int REQUEST_CODE_LIBSEARCHTHEMEACTIVITY = 28;
	/** js临时模板 */
	public static final String JS_TEMP_VERSION = "js_temp_version";
	/**
	 * Listed with JS_TEMP_VERSION under the js template heading above.
	 */
	public static final String JS_TEMP_CODE = "js_temp_code";
}
