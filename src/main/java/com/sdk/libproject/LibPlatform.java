/*
 * Keeps the SDK's shared state on one lazily created instance: app info, the current account, the
 * current order, cached forum data and the listeners that receive results. A login starts at
 * loginForGame or loginForApp. Each checks app info, held in memory or restored from
 * SharedPreferences, and then runs LoginTask on a background thread. That task revalidates the
 * stored token or logs in as a guest, and its onPostExecute either reports success to the login
 * listener or opens the account-select or login screen. Payment, sharing and the account center
 * read mAccount, so they need a logged-in account. Forum data and a downloaded script are cached
 * per user id in preferences and in a file under the app's data directory.
 */
package com.sdk.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibAppInfo;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.bean.LibBindInfo;
import com.sdk.libproject.bean.LibForumAccount;
import com.sdk.libproject.bean.LibOrder;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.db.LibDBHelper;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.loginfo.LibCrashHandler;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.pay.LibPayTypeActivity;
import com.sdk.libproject.third.tencent.Weixin;
import com.sdk.libproject.ui.login.LibGameActivationActivity;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.sdk.libproject.ui.login.LibLoginHomeForAppActivity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;
import com.sdk.libproject.ui.perfectaccount.LibPerfectAccountTipsActivity;
import com.sdk.libproject.ui.perfectaccount.LibSetAccountActivity;
import com.sdk.libproject.ui.setting.LibWebViewBindThirdPartyActivity;
import com.sdk.libproject.ui.share.LibShareMethodPickerActivity;
import com.sdk.libproject.ui.share.LibShareToQzoneActivity;
import com.sdk.libproject.ui.share.LibShareToWeiboActivity;
import com.sdk.libproject.util.LibDeviceInfo;
import com.sdk.libproject.util.LibFileManager;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LibPlatform类为SDK对外接口类，由于SDK不同于普通应用，应用主体为游戏开发者，因而SDK对外就有很多的功能接口供开发者调用。
 * 该类中包括登录、注销、支付等所有平台提供的对外功能接口
 */
public class LibPlatform {
	private static final String TAG = "LibPlatform";
	/**
	 * Created on first use inside getInstance under the class lock; every SDK state field below
	 * lives on this one object.
	 */
	private static LibPlatform INSTANCE;
	/**
	 * Returned unchanged by getJSVersion; nothing in this class compares it with the server's
	 * script version.
	 */
	private static final String JS_VERSION = "2.0.0";

	/**
	 * Values meant for setScreenOrientation; it stores whatever int it is given, with no range
	 * check, and getScreenOrientation returns it unchanged.
	 */
	public static final int SCREEN_ORIENTATION_NO_SETTING = 0;
	public static final int SCREEN_ORIENTATION_LAND = 1;
	public static final int SCREEN_ORIENTATION_SENSOR_LAND = 2;
	public static final int SCREEN_ORIENTATION_PORT = 3;
	public static final int SCREEN_ORIENTATION_SENSOR_PORT = 4;

	/**
	 * Logged-in account. It is set by a successful token check, by setCurrentAccount, or by
	 * loading from the database in getCurrentAccount(Context), and cleared by logoutAccount.
	 * ValidAccountTask and LoginTask assign it from their background threads.
	 */
	private LibAccount mAccount;
	/**
	 * Filled by initAppInfo, or restored by checkAppInfo from the app-info preferences. While it
	 * is null, the getters return 0 or an empty string.
	 */
	private LibAppInfo mAppInfo;
	/**
	 * Set only by payment; the order getters return 0 or an empty string until the first accepted
	 * payment call.
	 */
	private LibOrder mOrder;

	/**
	 * One-shot listener: validAccount calls it and then sets it to null, so each getValidAccount
	 * call gets at most one callback.
	 */
	private OnValidAccountListener mOnValidAccountListener;
	/**
	 * Replaced on every accepted payment call; finishPay reports to whichever listener was set
	 * last.
	 */
	private OnPayProcessListener mOnPayProcessListener;
	/**
	 * Set by loginForApp and loginForGame only when no login is running. It receives login results
	 * and also the logout and hidden codes.
	 */
	private OnLibLoginListener mOnLibLoginListener;
	/**
	 * Set only by the share overloads that take a listener. The other overloads leave it as it
	 * was, so a later share without a listener still reports to the earlier one through
	 * finishShare.
	 */
	private OnShareListener mOnShareListener;

	/**
	 * Created once by initWeixin. shareToWeixin calls it without a null check, so initWeixin has
	 * to run before any Weixin share.
	 */
	private Weixin mWeixin;

	/**
	 * Lets getValidAccount upload the start log only on its first call on this instance.
	 * initAppInfo uploads a start log on every call regardless.
	 */
	private boolean isFirstStart = true;
	/**
	 * Set true in the LoginTask constructor and false at the end of its onPostExecute. loginForApp
	 * and loginForGame ignore calls while it is true; switchAccount does not check it.
	 */
	private boolean isLogining;
	/**
	 * Mode of the last login: true shows the game login screen and false the app one.
	 * switchAccount reuses it, and getValidAccount resets it to false.
	 */
	private boolean isGame;
	private int mScreenOrientation = SCREEN_ORIENTATION_NO_SETTING;   //默认0，不设置，有0、1、2、3、4
	private boolean isFullScreen = false;  //默认不全屏

	/**
	 * Observers registered through registerAccountObserver. Nulls and duplicates are not added.
	 * notifyAccountObserversUpdate passes each observer LibAccount.newAccount(mAccount).
	 */
	private List<AccountDateUpdateObserver> observers = new ArrayList<AccountDateUpdateObserver>();

	//和论坛集成接口的属性
	private LibForumAccount mForumAccount;
	private String mForumJSPath = "";

	/**
	 * 私有化构造函数，提供单例模式
	 */
	private LibPlatform() {
	}

	/**
	 * 绑定第三方，并附带绑定完成后使用的数据
	 *
	 * @param context  当前场景的上下文，需为Activity
	 * @param bindType 绑定类型：绑定QQ空间填0，绑定新浪微博填2
	 * @param bindInfo 附带的数据，可为null
	 */
	private void bindThirdParty(Context context, short bindType, Map<String, String> bindInfo) {
		// The result comes back to the calling activity under REQUEST_CODE_BIND_THIRD_PARTY
		// through startActivityForResult, so the context must be an Activity or the cast below
		// throws.
		Intent intent = new Intent(context, LibWebViewBindThirdPartyActivity.class);
		intent.putExtra(LibConstants.EXTRA_BIND_TYPE, bindType);
		// Callers here pass either a HashMap or null. The cast lets the map travel as one
		// serializable extra, which the bind screen receives along with the bind type.
		intent.putExtra(LibConstants.EXTRA_BIND_INFO, (Serializable) bindInfo);
		((Activity) context).startActivityForResult(intent, LibConstants.REQUEST_CODE_BIND_THIRD_PARTY);
	}

	/**
	 * 判断插件是否已经初始化<br>
	 * 判断标准，应用信息已经加载<br>
	 *
	 * @param context
	 * @return true:已经初始化 false:未初始化
	 */
	private boolean checkAppInfo(Context context) {
		// Memory first, then preferences. The presence of the app id key alone decides whether the
		// cached app info counts as initialised.
		if (mAppInfo == null) {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(LibConstants.PREFERENCE_APP_INFO,
							Context.MODE_PRIVATE);
			if (sp.contains(LibConstants.PREFERENCE_APP_ID)) {// 有缓存的应用信息，直接加载
				mAppInfo = new LibAppInfo();
				// These keys are the ones initAppInfo writes. A missing key and channel id read as
				// 0 and a missing app key reads as null.
				mAppInfo.setAppId(sp.getInt(LibConstants.PREFERENCE_APP_ID, 0));
				mAppInfo.setAppKey(sp.getString(LibConstants.PREFERENCE_APP_KEY, null));
				mAppInfo.setChannelId(sp.getInt(LibConstants.PREFERENCE_APP_CHANNEL_ID, 0));
				return true;
			} else {// 没有应用信息，提示初始化
				LibLogUtil.e(TAG, "appInfo is null");
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 服务端下发修改的temp数据时，下载并保存到js文件中
	 *
	 * @param context      context
	 * @param forumAccount 与论坛集成接口的账号类
	 * @param forumJSPath  js文件路径
	 */
	private void checkJSUpdate(Context context, LibForumAccount forumAccount, String forumJSPath) {
		// Preferences are named per user id, so this needs mAccount to be non-null. Only
		// updateForumJavaScript calls it, after loginForum has used mAccount's token.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(LibConstants.getPreferenceForumAccount(mAccount.getUserId()),
						Context.MODE_PRIVATE);
		// The defaults "" and 0 mean that nothing was cached for this user yet.
		String tempCode = sp.getString(LibConstants.JS_TEMP_CODE, "");
		int version = sp.getInt(LibConstants.JS_TEMP_VERSION, 0);

		// Example: with ("a", 3) stored, the server pair ("", 3) skips the download, while ("b",
		// 3) and ("a", 4) both trigger it. An empty server code never counts as a change, but a
		// different version always does.
		if ((!TextUtils.isEmpty(forumAccount.getTempCode()) && !tempCode.equals(forumAccount.getTempCode()))
				|| version != forumAccount.getTempVersion()) {
			LibDownloader downloader = new LibDownloader(context);
			// Fetches the script text for the server's code and version. An empty or null result
			// writes nothing, and the cached code and version are left as they were.
			String tempJS = downloader.updateTempJS(forumAccount.getTempCode(), forumAccount.getTempVersion());
			LibLogUtil.v("fxch", "jsContent:" + tempJS);

			boolean written = false;
			if (!TextUtils.isEmpty(tempJS)) {
				File jsFile = new File(forumJSPath);
				FileWriter writer = null;
				try {
					// FileWriter truncates the file and writes in the platform default charset, so
					// the old script is replaced whole.
					writer = new FileWriter(jsFile);
					writer.write(tempJS.toCharArray());
					writer.flush();
					writer.close();
					written = true;
				} catch (IOException e) {
					e.printStackTrace();
					// Closes the writer on the failure path as well; any error from that close is
					// ignored.
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException ex) {
						}
					}
				}
			}

			// The new code and version are stored only once the script is written, so a download
			// that returned nothing or a failed write is tried again at the next login.
			if (written) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(LibConstants.JS_TEMP_CODE, forumAccount.getTempCode());
				editor.putInt(LibConstants.JS_TEMP_VERSION, forumAccount.getTempVersion());
				editor.commit();
			}
		}
	}

	/**
	 * 从缓存数据中获取论坛用账户引用，若有缓存数据且cookie未过期，则返回该引用，否则返回null
	 *
	 * @param context1
	 * @return
	 */
	private LibForumAccount getForumAccountFromPreference(Context context1) {
		// Returns null when no account is held. Otherwise it replaces mForumAccount with the
		// cached value, or with null when the formhash or fid key is missing or the cookie has
		// expired.
		if (mAccount != null) {
			SharedPreferences sp = context1.getApplicationContext()
					.getSharedPreferences(LibConstants.getPreferenceForumAccount(mAccount.getUserId()),
							Context.MODE_PRIVATE);

			if (sp.contains(LibConstants.PREFERENCE_FORMHASH)
					&& sp.contains(LibConstants.PREFERENCE_FID)) {
				mForumAccount = new LibForumAccount();
				// A missing time reads as 0. setForumCookieInvalid stores 0 under this key, and
				// isCookieInvalid then decides from whatever value is stored.
				mForumAccount.setLastCookieTime(sp.getLong(LibConstants.PREFERENCE_LAST_LOGIN_TIME, 0));
				if (mForumAccount.isCookieInvalid()) {
					mForumAccount = null;
				} else {
					// The cookie comes from LibConstants.getCookie; every other field comes from
					// this user's forum preferences, with "" for any missing key.
					mForumAccount.setCookie(LibConstants.getCookie(context1));
					mForumAccount.setfId(sp.getString(LibConstants.PREFERENCE_FID, ""));
					mForumAccount.setFormhash(sp.getString(LibConstants.PREFERENCE_FORMHASH, ""));
					mForumAccount.setMemberUid(sp.getString(LibConstants.PREFERENCE_MEMBER_ID, ""));
					mForumAccount.setMemberUserName(sp.getString(LibConstants.PREFERENCE_MEMBER_NAME, ""));
				}
			} else {
				mForumAccount = null;
			}
			return mForumAccount;
		}
		return null;
	}

	/**
	 * LibPlatform类整个插件的唯一标识，提供单例模式
	 *
	 * @return 返回插件唯一的实例
	 */
	public static LibPlatform getInstance() {
		// Every call takes the class lock, so two threads calling at once cannot create two
		// instances. Later calls return the same object.
		synchronized (LibPlatform.class) {
			if (INSTANCE == null) {
				INSTANCE = new LibPlatform();
			}
			return INSTANCE;
		}
	}

	/**
	 * 获取论坛集成接口的js版本号
	 *
	 * @return js版本号
	 */
	public static String getJSVersion() {
		return JS_VERSION;
	}

	/**
	 * 登录方法，验证通过后会返回验证结果
	 *
	 * @param context              当前上下文
	 * @param isGame               是否游戏，若为游戏中调用，则展示游戏登录界面，否则展示应用登录界面
	 * @param isAutoLogin          是否是自动登录
	 * @see LoginTask
	 */
	private void login(Context context, boolean isGame, boolean isAutoLogin) {
		// Stores the mode before starting the task so that switchAccount can repeat it. The
		// LoginTask constructor raises isLogining before execute runs.
		this.isGame = isGame;
		new LoginTask(context, isGame, isAutoLogin).execute();
	}

	/**
	 * 账号登录后，弹出toast提示
	 *
	 * @param context context
	 */
	private void makeToast(Context context) {
		// The layout and view are looked up by name at runtime with getIdentifier. The host app
		// must package lib_welcome_toast and lib_welcome, and mAccount must be non-null because
		// its nick is shown.
		View toastView = LayoutInflater.from(context).inflate(
				context.getResources()
						.getIdentifier("lib_welcome_toast", "layout", context.getPackageName()),
				null
		);

		TextView textView = (TextView) toastView
				.findViewById(context.getResources().getIdentifier("lib_welcome", "id", context.getPackageName()));
		textView.setText(mAccount.getNick());

		LibToastManager.welcomeToast(context, toastView);
	}

	/**
	 * 保存论坛账户数据到缓存
	 *
	 * @param context1 context
	 */
	private void saveForumAccount(Context context1) {
		// Does nothing without a forum account. The preference name needs mAccount's user id, and
		// the saved time becomes the last login time that getForumAccountFromPreference uses to
		// judge cookie expiry.
		if (mForumAccount != null) {
			SharedPreferences sp = context1.getApplicationContext()
					.getSharedPreferences(LibConstants.getPreferenceForumAccount(mAccount.getUserId()),
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(LibConstants.PREFERENCE_COOKIE, mForumAccount.getCookie())
					.putString(LibConstants.PREFERENCE_FID, mForumAccount.getfId())
					.putString(LibConstants.PREFERENCE_FORMHASH, mForumAccount.getFormhash())
					.putString(LibConstants.PREFERENCE_MEMBER_ID, mForumAccount.getMemberUid())
					.putString(LibConstants.PREFERENCE_MEMBER_NAME, mForumAccount.getMemberUserName())
					.putLong(LibConstants.PREFERENCE_LAST_LOGIN_TIME, System.currentTimeMillis())
					.commit();
		}
	}

	/**
	 * 设置应用文件的路径，需要sdcard卡的支持
	 */
	private void setLibFilePath() {
		// Only runs with external storage mounted. Otherwise the image and database paths are not
		// set here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//初始化sdcard目录
			LibFileManager.initFileDir();

			// LibFileManager.initFileDir fills sFileDir; an empty value skips every directory and
			// path step below.
			if (!TextUtils.isEmpty(LibFileManager.sFileDir)) {
				LibFileManager.makeDirs(LibFileManager.sFileDir);

				//设置SDK图片目录
				LibImageLoad.setImagePath(LibFileManager.sFileDir + "images/");

				//设置“.nomedia”文件目录
				LibFileManager.makeDirs(LibImageLoad.getImagesParentPath());
				// An empty .nomedia file in the images' parent directory tells Android's media
				// scanner not to index the cached images.
				LibFileManager.createNewFile(LibImageLoad.getImagesParentPath() + ".nomedia");

				//设置数据库路径
				LibDBHelper.setDatabasePath(LibFileManager.sFileDir);
			}
		}
	}

	/**
	 * 微信分享网页
	 *
	 * @param context      当前场景上下文
	 * @param shareType    0 分享给好友，1 分享到朋友圈
	 * @param title        分享网页标题
	 * @param url          分享网页地址
	 * @param content      分享网页内容
	 * @param thumbnailUrl 分享网页缩略图网址
	 */
	private void shareToWeixin(Context context, short shareType, String title, String url,
							   String content, String thumbnailUrl) {
		// Checks run in order: a missing Weixin app shows a toast, then no network (type -1) shows
		// a toast, and only then is the share sent.
		if (!mWeixin.isWeixinAppInstalled()) {
			LibToastManager.makeToast(context, "未安装微信，请安装微信客户端！");
		} else if (LibNetworkUtil.getInstance(context).getNetworkType() == -1) {
			LibToastManager.makeToast(context, "网络连接失败，请稍后再试！");
		} else {
			// A friend share passes true and a moments share false to sendUrl. Any other value does nothing,
			// with no toast.
			switch (shareType) {
				case LibConstants.WEIXIN_SHARE_TO_FRIEND:
					mWeixin.sendUrl(url, title, content, thumbnailUrl, true);
					break;
				case LibConstants.WEIXIN_SHARE_TO_COMMUNITY:
					mWeixin.sendUrl(url, title, content, thumbnailUrl, false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 开启账号管理中心页面
	 *
	 * @param context context
	 * @param index   进入账号管理中心活动的默认页面索引：0为首页，1为论坛
	 */
	private void startAccount(Context context, int index) {
		// Needs both a held account and app info, and otherwise only logs. Guest accounts go to
		// the set-account screen and all others to the account center at the given tab. NEW_TASK
		// lets a non-activity context start either screen.
		if (mAccount != null && checkAppInfo(context)) {
			if (mAccount.getPlatform() == LibAccount.PLATFORM_TEMP) { //游客账号跳到设置界面
				Intent intent = new Intent(context, LibSetAccountActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LibAccountActivity.class);
				intent.putExtra(LibAccountActivity.EXTRA_INDEX, index);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			LibLogUtil.e(TAG, "no Account or no AppInfo");
		}
	}

	/**
	 * 从服务端下载或更新js临时数据，保存到临时文件中
	 *
	 * @param context context
	 */
	private void updateForumJavaScript(Context context) {
		String path = context.getFilesDir().getParent() + File.separator + "themedetail.js";
		mForumJSPath = "file://" + path;
		LibLogUtil.v(TAG, "mForumJSPath = " + mForumJSPath);

		try {
			File file = new File(path);
			// After this the file exists even when no script is ever downloaded; a failure to
			// create it is only printed.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A forum account whose getMsg is non-empty skips the script check, and so does a null
		// forum account, such as after a failed loginBbs.
		if (mForumAccount != null && TextUtils.isEmpty(mForumAccount.getMsg())) {
			checkJSUpdate(context, mForumAccount, path);
		}
	}

	/**
	 * 验证账号，调用OnValidAccountListener监听器返回验证账号结果
	 *
	 * @param account 账号引用
	 */
	private void validAccount(LibAccount account) {
		// The listener is cleared after the call. Later results from other paths only log an error
		// until getValidAccount sets a new listener.
		if (mOnValidAccountListener != null) {
			mOnValidAccountListener.onValidAccount(account);
		} else {
			LibLogUtil.e(TAG, "OnValidAccountListener is null");
		}
		mOnValidAccountListener = null;
	}

	/**
	 * 绑定第三方<br>
	 * 无bindinfo数据
	 *
	 * @param context  当前场景的上下文
	 * @param bindType 绑定类型：绑定QQ空间填0，绑定新浪微博填2
	 */
	public void bindThirdParty(Context context, short bindType) {
		// Binds with no data to carry through the bind screen.
		bindThirdParty(context, bindType, null);
	}

	/**
	 * Shows the welcome toast for any held account. For a guest account it also asks the server,
	 * through CheckRemindTask, whether to show the account-completion tips.
	 */
	public void checkGuestAccount(Context context) {
		if (mAccount != null) {
			makeToast(context);
			if (mAccount != null && mAccount.getPlatform() == LibAccount.PLATFORM_TEMP) {
				new CheckRemindTask(context).execute();
			}
		}
	}

	/**
	 * 登录完成，调用OnLibLoginListener监听器返回登录结果
	 *
	 * @param loginState 登录结果码
	 */
	public void finishLogin(int loginState) {
		// Reports success, failure, logout and the hidden code through the same method. The
		// listener is kept afterwards, so it can receive several codes.
		if (mOnLibLoginListener != null) {
			mOnLibLoginListener.finishLoginProgress(loginState);
		} else {
			LibLogUtil.e(TAG, "OnLibLoginListener is null");
		}
	}

	/**
	 * 支付完成，调用OnPayProcessListener监听器返回支付结果
	 *
	 * @param payState 支付结果码<br>
	 */
	public void finishPay(int payState) {
		// The pay listener is kept after the call, so each later finishPay reaches it too.
		if (mOnPayProcessListener != null) {
			mOnPayProcessListener.finishPayProcess(payState);
		} else {
			LibLogUtil.e(TAG, "OnPayProcessListener is null");
		}
	}

	/**
	 * Without a share listener the state is dropped, with no log.
	 */
	public void finishShare(int shareState) {
		if (mOnShareListener != null) {
			mOnShareListener.onShareCallBack(shareState);
		}
	}

	/**
	 * 获取应用id
	 *
	 * @return 应用id
	 */
	public int getAppId() {
		// 0 before app info exists; getChannelId uses the same rule.
		return (mAppInfo == null) ? 0 : mAppInfo.getAppId();
	}

	/**
	 * 获取应用key
	 *
	 * @return 应用key
	 */
	public String getAppKey() {
		return (mAppInfo == null) ? "" : mAppInfo.getAppKey();
	}

	/**
	 * 获取用户绑定了第三方的信息
	 *
	 * @param context 当前上下文
	 */
	public void getBindInfo(Context context) {
		// Fetches bind info on a background thread, stores it on mAccount and then notifies the
		// account observers on the main thread.
		new GetBindInfoTask(context).execute();
	}

	public int getChannelId() {
		return (mAppInfo == null) ? 0 : mAppInfo.getChannelId();
	}

	/**
	 * 获取当前登录账户的引用
	 *
	 * @return 当前登录账号
	 * @see LibAccount
	 */
	public LibAccount getCurrentAccount() {
		// Returns LibAccount.newAccount(mAccount), not the field itself, so callers do not get the
		// instance this class holds.
		return LibAccount.newAccount(mAccount);
	}

	public LibAccount getCurrentAccount(Context context) {
		if (mAccount == null) {
			// Falls back to the database only when nothing is held in memory, and caches the
			// loaded account in mAccount for later calls.
			mAccount = LibDBInstance.getInstance(context).getCurrentLoginAccount();
		}

		return LibAccount.newAccount(mAccount);
	}

	/**
	 * 获取当前订单引用的描述
	 *
	 * @return 当前订单引用的描述
	 */
	public String getDescription() {
		// Like the other order getters, this returns "" or 0 until payment has stored an order.
		return (mOrder == null) ? "" : mOrder.getDescription();
	}

	/**
	 * 获取当前订单引用的Ext<br>
	 *
	 * @return 当前订单引用的Ext
	 */
	public String getExt() {
		return (mOrder == null) ? "" : mOrder.getExt();
	}

	/**
	 * 获取论坛账号引用，若无缓存数据，则返回null
	 *
	 * @param context context
	 * @return 论坛账号引用
	 */
	public LibForumAccount getForumAccount(Context context) {
		// Reads preferences only while the field is null. A null result leaves it null, so the
		// next call reads the preferences again.
		if (mForumAccount == null) {
			mForumAccount = getForumAccountFromPreference(context);
		}
		return mForumAccount;
	}

	/**
	 * 获取论坛集成接口js临时更新文件的路径<br>
	 *
	 * @return js临时更新文件的路径，未设置时为空字符串
	 */
	public String getForumJSPath() {
		return mForumJSPath;
	}

	public boolean getIsGame() {
		return isGame;
	}

	/**
	 * 获取当前用户的状态
	 *
	 * @return 0 未登录，1 正式账号登录，2 游客方式登录
	 */
	public int getLibLoginStatus() {
		// Any other platform value reports NOT_LOGIN even with an account held.
		int state = LibAccount.NOT_LOGIN;
		// No held account gives NOT_LOGIN. For example, PLATFORM_TEMP gives GUEST_LOGIN and
		// PLATFORM_QQ gives ACCOUNT_LOGIN.
		if (mAccount != null) {
			switch (mAccount.getPlatform()) {
				case LibAccount.PLATFORM_TEMP:
					state = LibAccount.GUEST_LOGIN;
					break;
				case LibAccount.PLATFORM_173:
				case LibAccount.PLATFORM_QQ:
				case LibAccount.PLATFORM_SINA:
				case LibAccount.PLATFORM_PWRD:
					state = LibAccount.ACCOUNT_LOGIN;
					break;
				default:
					break;
			}
		}
		return state;
	}

	/**
	 * 获取当前订单的订单号<br>
	 *
	 * @return 当前订单的订单号
	 */
	public String getOrder() {
		return (mOrder == null) ? "" : mOrder.getOrder();
	}

	/**
	 * 获取当前订单的总价格
	 *
	 * @return 当前订单的总价格
	 */
	public int getPrice() {
		return (mOrder == null) ? 0 : mOrder.getPrice();
	}

	public int getScreenOrientation() {
		return mScreenOrientation;
	}

	/**
	 * 获取当前订单宿主游戏服务器ID
	 *
	 * @return 当前订单宿主游戏服务器ID
	 */
	public int getServerId() {
		return (mOrder == null) ? 0 : mOrder.getServerId();
	}

	/**
	 * 验证上次登录的账号是否仍然有效<br>
	 * 验证结果通过OnValidAccountListener返回，无效时返回null<br>
	 *
	 * @param context                context
	 * @param onValidAccountListener 验证账号监听器
	 */
	public void getValidAccount(Context context, OnValidAccountListener onValidAccountListener) {
		// The listener is stored before any check, so both the immediate failure below and the
		// task's result reach it.
		mOnValidAccountListener = onValidAccountListener;
		if (isFirstStart) {
			isFirstStart = false;
			// The start log goes up only on the first call on this instance.
			LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_START);
		}
		if (!checkAppInfo(context)) {
			// Without app info the listener is called at once, on the calling thread, with null,
			// and no network check runs.
			validAccount(null);
		} else {
			isGame = false;
			// The game mode is reset to false before the token check starts.
			new ValidAccountTask(context).execute();
		}
	}

	public Weixin getWeixin() {
		return mWeixin;
	}

	/**
	 * 初始化应用数据<br>
	 * appId和appKey为各个游戏（应用）的唯一标识<br>
	 * channelId是各个渠道自己的唯一标识，由渠道方自主定义<br>
	 *
	 * @param context   上下文引用
	 * @param appId     应用ID
	 * @param appKey    应用Key
	 * @param channelId 渠道号
	 */
	public void initAppInfo(Context context, int appId, String appKey, int channelId) {
		if (context == null) {
			LibLogUtil.e(TAG, "context is null");
		}

		// Reuses the existing object. The values are also saved to preferences, so checkAppInfo
		// can restore them after the process restarts.
		if (mAppInfo == null) {
			mAppInfo = new LibAppInfo();
		}
		mAppInfo.setAppId(appId);
		mAppInfo.setAppKey(appKey);
		mAppInfo.setChannelId(channelId);

		SharedPreferences.Editor editor = context.getApplicationContext()
				.getSharedPreferences(LibConstants.PREFERENCE_APP_INFO, Context.MODE_PRIVATE).edit();
		editor.putInt(LibConstants.PREFERENCE_APP_ID, mAppInfo.getAppId());
		editor.putString(LibConstants.PREFERENCE_APP_KEY, mAppInfo.getAppKey());
		editor.putInt(LibConstants.PREFERENCE_APP_CHANNEL_ID, mAppInfo.getChannelId());
		// commit writes synchronously, so the app info is on disk before the start log, crash
		// handler and file setup below run.
		editor.commit();

		LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_START);
		LibCrashHandler.getInstance().init(context);
		// Directory, image and database paths are set only here and only when external storage is
		// mounted.
		setLibFilePath();
		LibPlatformLog.getInstance().initLoginInfo(context);
	}

	public void initWeixin(Context context, String weixinID) {
		// Only the first id takes effect; later calls with another id keep the first Weixin
		// object.
		if (mWeixin == null) {
			mWeixin = new Weixin(context, weixinID);
		}
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * 登录方法，验证通过后会返回验证结果
	 *
	 * @param context                 当前活动的上下文
	 * @param onLibLoginListener      登录监听器
	 * @see LoginTask
	 */
	public void loginForApp(Context context, OnLibLoginListener onLibLoginListener) {
		// Defaults to auto-login, so a stored valid account logs in without showing a screen.
		loginForApp(context, onLibLoginListener, true);
	}

	/**
	 * 登录方法，验证通过后会返回验证结果
	 *
	 * @param context                 context
	 * @param onLibLoginListener      登录监听器
	 * @param isAutoLogin             是否自动登录，若为否，则不自动登陆，跳出登陆界面让用户选择账号信息登陆
	 * @see LoginTask
	 */
	public void loginForApp(Context context, OnLibLoginListener onLibLoginListener, boolean isAutoLogin) {
		// A call made while a login runs is dropped completely: the listener is not replaced and
		// no callback is made.
		if (!isLogining) {
			mOnLibLoginListener = onLibLoginListener;

			if (!checkAppInfo(context)) {
				// A login failure is reported when no app info is available.
				finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_FAIL);
			} else {
				login(context, false, isAutoLogin);
			}
		}
	}

	/**
	 * 登录方法，验证通过后会返回验证结果
	 *
	 * @param context                 当前活动的上下文
	 * @param onLibLoginListener      登录监听器
	 * @see LoginTask
	 */
	public void loginForGame(Context context, OnLibLoginListener onLibLoginListener) {
		loginForGame(context, onLibLoginListener, true);
	}

	/**
	 * 以游戏身份登录<br>
	 * 如果调用该方法时，用户上次登录的账号仍然有效，则会直接登录成功<br>
	 * 否则，会弹出登录界面<br>
	 * <p/>
	 * 该方法为异步方法，登录结果会回调OnLibLoginListener监听器中的方法：finishLoginProgress（）<br>
	 *
	 * @param context                 游戏上下文<br>
	 * @param onLibLoginListener      登录完成监听器<br>
	 * @param isAutoLogin             是否自动登录，若为否，则不自动登陆，跳出登陆界面让用户选择账号信息登陆<br>
	 */
	public void loginForGame(Context context, OnLibLoginListener onLibLoginListener, boolean isAutoLogin) {
		// Same flow as loginForApp, but in game mode, so a failed auto-login with no stored
		// accounts opens LibLoginHomeActivity.
		if (!isLogining) {
			mOnLibLoginListener = onLibLoginListener;

			if (!checkAppInfo(context)) {
				finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_FAIL);
			} else {
				login(context, true, isAutoLogin);
			}
		}
	}

	/**
	 * 与论坛集成接口<br>
	 * 调起论坛登录<br>
	 * 该方法从服务端获取论坛所需用户信息，用以实现自动登录。<br>
	 * 因而该方法为同步方法，需要在异步线程中调用该方法。<br>
	 *
	 * @param context context
	 * @return 返回与论坛相关的账号信息
	 */
	public LibForumAccount loginForum(Context context) {
		// A cached forum account with a valid cookie is returned without any network call. The
		// method blocks on the network otherwise, so it must not run on the main thread.
		LibForumAccount account = getForumAccountFromPreference(context);
		if (account == null) {
			LibDownloader downloader = new LibDownloader(context);
			// Uses mAccount's token, so a user must be logged in. A null result leaves
			// mForumAccount null, and the save and script steps then do nothing.
			mForumAccount = downloader.loginBbs(mAccount.getToken());

			// Saves the fresh forum data and the current time before the script check, which only
			// runs when the account's message is empty.
			saveForumAccount(context);
			updateForumJavaScript(context);
		}

		return mForumAccount;
	}

	public void logoutAccount(Context context) {
		// Uses the database fallback, so an account loaded only from the database is still logged
		// out. When no account is found, nothing is logged or reported.
		LibAccount account = getCurrentAccount(context);
		if (account != null) {
			LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_EXIT, account);
			LibDBInstance.getInstance(context).setAccountLogout(account);
			// The account is cleared before the logout is reported, so listeners already see no
			// current account.
			mAccount = null;
			finishLogin(LibResponseCode.LIB_PLATFORM_LOGOUT);
		}
	}

	public void notifyAccountObserversUpdate() {
		// Called on the main thread from GetBindInfoTask.onPostExecute after bind info is stored.
		// Each observer gets the result of LibAccount.newAccount(mAccount).
		for (AccountDateUpdateObserver observer : observers) {
			observer.onUpdate(LibAccount.newAccount(mAccount));
		}
	}

	public void openPickerToShare(Context context, String title, String url, String content, String thumbUrl, String imagePath) {
		// Only SINGLE_TOP is set, without NEW_TASK, so the context is expected to be an Activity.
		Intent intent = new Intent(context, LibShareMethodPickerActivity.class);
		intent.putExtra(LibConstants.EXTRA_SHARE_TITLE, title);
		intent.putExtra(LibConstants.EXTRA_SHARE_URL, url);
		intent.putExtra(LibConstants.EXTRA_SHARE_CONTENT, content);
		intent.putExtra(LibConstants.EXTRA_SHARE_PIC_URL, thumbUrl);
		intent.putExtra(LibConstants.EXTRA_SHARE_PIC_PATH, imagePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public void openPickerToShare(Context context, String title, String url, String content,
	                              String thumbnailUrl, String imagePath, OnShareListener onShareListener) {
		// The listener is stored before the picker opens, so the share result can reach it through
		// finishShare.
		mOnShareListener = onShareListener;
		openPickerToShare(context, title, url, content, thumbnailUrl, imagePath);
	}

	/**
	 * 订单支付，打开支付方式选择界面
	 *
	 * @param order                 订单引用
	 * @param context               context
	 * @param onPayProcessListener  支付监听器
	 * @see LibOrder
	 */
	public void payment(LibOrder order, Context context, OnPayProcessListener onPayProcessListener) {
		// Any missing piece ends the call with only a log; the pay listener is not called and any
		// earlier order stays.
		if (mAccount == null || mAppInfo == null || order == null) {
			LibLogUtil.e(TAG, "not login or no AppInfo or no Order");
			return;
		}

		mOnPayProcessListener = onPayProcessListener;
		// getOrder, getPrice, getServerId, getDescription and getExt read this order until the
		// next payment replaces it.
		mOrder = order;
		Intent intent = new Intent(context, LibPayTypeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * SDK界面隐藏，会返回相应的结果码
	 */
	public void platformHidden() {
		LibLogUtil.v(TAG, "platformHidden");
		// Hiding the SDK is reported through the login listener.
		finishLogin(LibResponseCode.LIB_PLATFORM_HIDDEN);
	}

	public void registerAccountObserver(AccountDateUpdateObserver observer) {
		// Duplicates are judged by the list's contains, which uses equals; null is ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * 保存来自服务端的返回的cookie
	 *
	 * @param cookie 服务端返回的cookie
	 */
	public void saveForumAccountCookie(String cookie) {
		// Changes only the in-memory forum account; the cookie saved in preferences keeps its old
		// value.
		if (mForumAccount != null) {
			mForumAccount.setCookie(cookie);
		}
	}

	public void setCurrentAccount(LibAccount account) {
		// Replaces the held account directly, with no database write and no observer notification.
		this.mAccount = account;
	}

	/**
	 * 设置插件运行是否处于调试状态<br>
	 *
	 * @param isDebug 是否处在调试状态<br>
	 */
	public void setDebugMode(boolean isDebug) {
		LibLogUtil.setLOG(isDebug);
	}

	/**
	 * 设置当前账号对应的cookie已经过期
	 *
	 * @param context context
	 */
	public void setForumCookieInvalid(Context context) {
		// Storing 0 as the last login time and dropping the in-memory forum account makes the next
		// getForumAccount or loginForum re-read the preferences with that time.
		LibAccount account = getCurrentAccount(context);
		if (account != null) {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(LibConstants.getPreferenceForumAccount(account.getUserId()),
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(LibConstants.PREFERENCE_LAST_LOGIN_TIME, 0);
			editor.commit();

			mForumAccount = null;
		}
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * 设置横竖屏方向
	 *
	 * @param screenOrientation 不设置：SCREEN_ORIENTATION_NO_SETTING（0）；
	 *                          使用[SCREEN_ORIENTATION_LAND]类型作为参数传入，屏幕就会跳转到横屏效果
	 *                          使用[SCREEN_ORIENTATION_SENSOR_LAND]类型作为参数传入,效果如同[SCREEN_ORIENTATION_LAND]，区别是360度旋转
	 *                          使用[SCREEN_ORIENTATION_PORT]类型作为参数传入，就会强制屏幕竖屏效果
	 *                          使用[SCREEN_ORIENTATION_SENSOR_PORT]类型作为参数传入,效果如同[SCREEN_ORIENTATION_PORT]，区别是360度旋转
	 * @see SCREEN_ORIENTATION_NO_SETTING
	 * @see SCREEN_ORIENTATION_LAND
	 * @see SCREEN_ORIENTATION_SENSOR_LAND
	 * @see SCREEN_ORIENTATION_PORT
	 * @see SCREEN_ORIENTATION_SENSOR_PORT
	 */
	public void setScreenOrientation(int screenOrientation) {
		// Stored as given, with no check against the SCREEN_ORIENTATION_* constants.
		mScreenOrientation = screenOrientation;
	}

	public void shareToQzone(Context context, String title, String url, String content,
							 String summary, String imageUrl) {
		// Three outcomes follow. Bind info not fetched yet (getBindInfo runs after a successful
		// login) shows a toast. An unbound account opens the bind screen carrying the share
		// fields. A bound account opens the share screen directly. mAccount must be non-null.
		if (mAccount.getBindInfo() == null) {
			LibToastManager.makeToast(context, "暂未获取到用户绑定信息，请稍候再试...");
		} else if (!mAccount.getBindInfo().isQzoneBind()) {
			Map<String, String> shareContent = new HashMap<String, String>();
			shareContent.put(LibConstants.EXTRA_SHARE_TITLE, title);
			shareContent.put(LibConstants.EXTRA_SHARE_URL, url);
			shareContent.put(LibConstants.EXTRA_SHARE_CONTENT, content);
			shareContent.put(LibConstants.EXTRA_SHARE_SUMMARY, summary);
			shareContent.put(LibConstants.EXTRA_SHARE_PIC_URL, imageUrl);
			// The share fields travel as the bind info, so the context must be an Activity for
			// bindThirdParty's cast.
			bindThirdParty(context, LibConstants.BIND_QZONE, shareContent);
		} else {
			Intent shareIntent = new Intent(context, LibShareToQzoneActivity.class);
			shareIntent.putExtra(LibConstants.EXTRA_SHARE_TITLE, title);
			shareIntent.putExtra(LibConstants.EXTRA_SHARE_URL, url);
			shareIntent.putExtra(LibConstants.EXTRA_SHARE_CONTENT, content);
			shareIntent.putExtra(LibConstants.EXTRA_SHARE_SUMMARY, summary);
			shareIntent.putExtra(LibConstants.EXTRA_SHARE_PIC_URL, imageUrl);
			context.startActivity(shareIntent);
		}
	}

	public void shareToQzone(Context context, String title, String url, String content,
							 String summary, String imageUrl, OnShareListener onShareListener) {
		// Stores the listener and then runs the same three-way flow.
		mOnShareListener = onShareListener;
		shareToQzone(context, title, url, content, summary, imageUrl);
	}

	public void shareToSinaWeibo(Context context, String content, String imagePath) {
		// Same pattern as shareToQzone, but it checks the Sina binding and carries only the
		// content and the image path.
		if (mAccount.getBindInfo() == null) {
			LibToastManager.makeToast(context, "暂未获取到用户绑定信息，请稍候再试...");
		} else if (!mAccount.getBindInfo().isSinaBind()) {
			Map<String, String> shareContent = new HashMap<String, String>();
			shareContent.put(LibConstants.EXTRA_SHARE_CONTENT, content);
			shareContent.put(LibConstants.EXTRA_SHARE_PIC_PATH, imagePath);
			bindThirdParty(context, LibConstants.BIND_SINA, shareContent);
		} else {
			Intent intent = new Intent(context, LibShareToWeiboActivity.class);
			intent.putExtra(LibConstants.EXTRA_SHARE_CONTENT, content);
			intent.putExtra(LibConstants.EXTRA_SHARE_PIC_PATH, imagePath);
			context.startActivity(intent);
		}
	}

	public void shareToSinaWeibo(Context context, String content, String imagePath,
								 OnShareListener onShareListener) {
		mOnShareListener = onShareListener;
		shareToSinaWeibo(context, content, imagePath);
	}

	/**
	 * 分享网页地址到微信朋友圈，无分享监听器
	 *
	 * @param context      当前场景上下文
	 * @param title        分享网页标题
	 * @param url          分享网页地址
	 * @param content      分享网页内容
	 * @param thumbnailUrl 分享网页缩略图网址
	 */
	public void shareToWeixinCommunity(Context context, String title, String url,
									   String content, String thumbnailUrl) {
		// Passes the moments share type, which shareToWeixin maps to sendUrl with false.
		shareToWeixin(context, LibConstants.WEIXIN_SHARE_TO_COMMUNITY, title, url, content, thumbnailUrl);
	}

	/**
	 * 分享网页地址给微信好友，无分享监听器
	 *
	 * @param context      当前场景上下文
	 * @param title        分享网页标题
	 * @param url          分享网页地址
	 * @param content      分享网页内容
	 * @param thumbnailUrl 分享网页缩略图网址
	 */
	public void shareToWeixinFriend(Context context, String title, String url,
									String content, String thumbnailUrl) {
		// Passes the friend share type, which shareToWeixin maps to sendUrl with true.
		shareToWeixin(context, LibConstants.WEIXIN_SHARE_TO_FRIEND, title, url, content, thumbnailUrl);
	}

	public void shareWithQQ(Context context, String content, String imagePath) {
		// An unbound account opens the bind screen with no share data. A bound account sends the
		// share on a background task; no share listener is called on this path.
		if (mAccount.getBindInfo() == null) {
			LibToastManager.makeToast(context, "暂未获取到用户绑定信息，请稍候再试...");
		} else if (!mAccount.getBindInfo().isQzoneBind()) {
			bindThirdParty(context, LibConstants.BIND_QZONE);
		} else {
			new ShareTaskWithQQ(context, content, imagePath).execute();
		}
	}

	/**
	 * 开启账号管理中心，默认为论坛界面
	 *
	 * @param context context
	 */
	public void startAccountForum(Context context) {
		// Opens the account center on its community tab; guest accounts still go to the
		// set-account screen.
		startAccount(context, LibAccountActivity.COMMUNITY_FRAGMENT);
	}

	/**
	 * 开启账号管理中心，默认为首页界面
	 *
	 * @param context context
	 */
	public void startAccountHome(Context context) {
		startAccount(context, LibAccountActivity.PERSION_FRAGMENT);
	}

	/**
	 * 切换账号
	 */
	public void switchAccount(Context context) {
		// Auto-login is off, so the task always ends on the select or login screen. It reuses the
		// last mode and neither checks isLogining nor replaces the login listener.
		login(context, isGame, false);
	}

	public void unRegisterAccountObserver(AccountDateUpdateObserver observer) {
		// Null or unknown observers are ignored.
		if (observer != null && observers.contains(observer)) {
			observers.remove(observer);
		}
	}

	public void updateForumFormhash(Context context, String formhash) {
		// Needs mAccount for the preference name. Preferences are written only when the formhash
		// changed, but the in-memory forum account is always updated.
		if (mForumAccount != null) {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(LibConstants.getPreferenceForumAccount(mAccount.getUserId()), Context.MODE_PRIVATE);
			String sPreFormhash = sp.getString(LibConstants.PREFERENCE_FORMHASH, "");

			if (!sPreFormhash.equals(formhash)) {
				sp.edit()
						.putString(LibConstants.PREFERENCE_FORMHASH, formhash)
						.commit();
			}

			mForumAccount.setFormhash(formhash);
		}
	}

	public void welcomeToast(Context context) {
		// Shows nothing when no account is held.
		if (mAccount != null) {
			makeToast(context);
		}
	}

    /**
     * Checks the stored token off the main thread and reports through validAccount on the main
     * thread. Unlike LoginTask, it does not fetch fresh user info and never tries a guest login.
     */
    private class ValidAccountTask extends AsyncTask<Integer, Integer, Short> {
        private Context context;

        public ValidAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            LibAccount account = LibDBInstance.getInstance(context).getCurrentLoginAccount();
            LibDownloader downloader = new LibDownloader(context);

            // 上次登陆使用的账号信息存在
            if (account != null && !LibStringUtil.isNullOrEmpty(account.getToken())) {
                // Blocking network check of the stored account's token.
                int result = downloader.checkToken(account);
                // Same token rule as in LoginTask: success adopts the stored account, a connection
                // error leaves it alone, and anything else marks its token as errored.
                if (result == LibHttpResponseCode.CODE_SUCC) {
                    // token验证成功，令当前活动账号为上次退出时登陆的账号
                    mAccount = account;
                    return LibConstants.LOGIN_SUCCESS;
                } else if (result != LibHttpResponseCode.CONNECTION_ERROR) {
                    // token验证失败，设置token错误
                    LibDBInstance.getInstance(context).setTokenError(account);
                }
            }

            // Reached with no stored account, an empty token, a connection error or a rejected
            // token.
            return LibConstants.LOGIN_FAIL;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);

            // A failed check hands the listener null, whatever account was already held.
            validAccount(result == LibConstants.LOGIN_SUCCESS ? mAccount : null);
        }
    }

    /**
     * Runs one login attempt. doInBackground tries the stored account (a guest login for guests, a
     * token check for others) and otherwise reports whether any accounts are stored. onPostExecute
     * turns that result into a callback or a screen.
     */
    private class LoginTask extends AsyncTask<Integer, Integer, Short> {
        private Context context;
        private boolean isAutoLogin;
        private boolean isGame;

        /**
         * 登录方法，验证通过后会返回验证结果
         *
         * @param context     当前游戏上下文（游戏引用）
         * @param isGame      是否游戏登陆
         * @param isAutoLogin 是否自动登录
         */
        public LoginTask(Context context, boolean isGame, boolean isAutoLogin) {
            this.context = context;
            this.isGame = isGame;
            this.isAutoLogin = isAutoLogin;

            // Set on the calling thread before execute, so a second loginForApp or loginForGame
            // right after this sees the flag and is dropped.
            isLogining = true;
        }

        /**
         * 验证当前活动用户的账号是否有效
         *
         * @param account    用于验证的账号
         * @param downloader 验证使用的下载器
         * @return 是否验证成功
         */
        private boolean checkCurrentAccountToken(LibAccount account, LibDownloader downloader) {
            // 对上次记录的用户数据进行验证，若成功，则直接使用上次登录用户的数据自动登录
            int result = downloader.checkToken(account);
            // Any result other than success and a connection error marks the stored account's
            // token as errored. A connection error leaves the stored record untouched.
            // mAccount is assigned before getUserInfo because that call is given
            // getCurrentAccount(), which is built from mAccount.
            if (result == LibHttpResponseCode.CODE_SUCC) {
                // token验证成功，令当前活动账号为上次退出时登陆的账号
                mAccount = account;

                // 登录成功后获取最新的用户信息
                LibAccount netAccount = downloader.getUserInfo(LibPlatform.getInstance().getCurrentAccount());
                // A valid token counts as success only when the user info fetch also returns data.
                // A null result returns false, while mAccount stays set to the stored account.
                if (netAccount != null) {
                    // Updates the stored account with the server's latest user info.
                    LibAccountManager.updateAccount(context, netAccount);
                    return true;
                }
            } else if (result != LibHttpResponseCode.CONNECTION_ERROR) {
                // token验证失败，设置token错误
                LibDBInstance.getInstance(context).setTokenError(account);
            }

            return false;
        }

        /**
         * 使用游客ID登录游戏
         *
         * @param downloader
         * @return
         */
        private boolean tempAccountLogin(LibDownloader downloader) {
            // The guest id is the device MAC. Any exception from getMac is swallowed, and a null
            // or empty MAC falls back to the Android id.
            String temporaryId = null;
            try {
                temporaryId = LibDeviceInfo.getMac(context);
            } catch (Exception e) {
            }

            // 取不到MAC地址时使用ANDROID_ID
            if (LibStringUtil.isNullOrEmpty(temporaryId)) {
                temporaryId = LibDeviceInfo.getAndroidId(context);
            }
            // Asks the server for a guest account for this device id; null ends the guest login
            // with false.
            LibAccount tempAccount = downloader.tempLogin(temporaryId);
            if (tempAccount != null) {
                // 保存游客账号记录
                tempAccount.setPlatform(LibAccount.PLATFORM_TEMP);
                // getUserInfo below is given getCurrentAccount(), so it works with whatever
                // account mAccount holds after this call.
                LibAccountManager.loginSuc(context, tempAccount);

                // 登录成功后获取最新的用户信息
                LibAccount netAccount = downloader.getUserInfo(LibPlatform.getInstance().getCurrentAccount());
                if (netAccount != null) {
                    LibAccountManager.updateAccount(context, netAccount);
                    return true;
                }
            }

            return false;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // 自动登录时，尝试使用数据库中上次登录的账户登录
            // 否则根据是否有登录过的账号，进入选择账号界面或登录界面
            if (isAutoLogin) {
                LibAccount account = LibDBInstance.getInstance(context).getCurrentLoginAccount();
                LibDownloader downloader = new LibDownloader(context);

                // 上次登陆使用的账号信息存在
                if (account != null && !LibStringUtil.isNullOrEmpty(account.getToken())) {
                    // A stored guest account does not reuse its token; a fresh guest login is made
                    // with the device id.
                    if (account.getPlatform() == LibAccount.PLATFORM_TEMP) {
                        // 使用游客ID登录游戏
                        if (tempAccountLogin(downloader)) {
                            return LibConstants.LOGIN_SUCCESS;
                        }
                    } else {
                        if (checkCurrentAccountToken(account, downloader)) {
                            return LibConstants.LOGIN_SUCCESS;
                        }
                    }
                }
            }

            // Reached when auto-login is off, when there is no stored token, or when the
            // auto-login attempt failed. Any stored account leads to the select screen;
            // none leads to the login screen.
            ArrayList<LibAccount> accountList = LibDBInstance.getInstance(context).getAccountList();
            // The size is only logged; the decision follows below.
            if (accountList != null) {
                LibLogUtil.v("platform", "accountList.size() == " + accountList.size());
            }

            if (accountList != null && !accountList.isEmpty()) { // 查询到该游戏上登录过的账号
                return LibConstants.HAS_ACCOUNT_LIST;
            } else { // 账号为空
                return LibConstants.NO_ACCOUNT;
            }
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);

            // 根据不同的登录结果，展示不同的登录界面
            switch (result) {
                case LibConstants.LOGIN_SUCCESS:
                    // Success implies mAccount was set in doInBackground. An inactive account is
                    // sent to activation, which finishes the login itself once activated.
                    if (!mAccount.getActiveState()) {//未激活，进入激活页面激活账号
                        Intent intent = new Intent(context, LibGameActivationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // The login log is uploaded first, then the listener is told, and then
                        // bind info is fetched in the background for the share methods.
                        LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_LOGIN);
                        finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
                        getBindInfo(context);
                    }
                    break;
                case LibConstants.HAS_ACCOUNT_LIST: { // 选择账号登陆
                    // Both screens get SINGLE_TOP and NEW_TASK, so a repeated login does not stack
                    // a copy, and a non-activity context can start them.
                    Intent intent = new Intent(context, LibSelectAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                case LibConstants.NO_ACCOUNT: { // 账号登陆
                    Intent intent;
                    // The task's own mode flag, copied at construction, picks the game or app
                    // login screen.
                    if (isGame) {
                        intent = new Intent(context, LibLoginHomeActivity.class);
                    } else {
                        intent = new Intent(context, LibLoginHomeForAppActivity.class);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                // doInBackground returns only the three values above.
                default:
                    break;
            }

            // Cleared for every result. While a login or select screen is still open, a new
            // loginForApp or loginForGame call starts another task.
            isLogining = false;
        }
    }

    /**
     * Fetches and parses the bind info off the main thread, then notifies the observers on the
     * main thread even when no account is held.
     */
    class GetBindInfoTask extends AsyncTask<String, Integer, Integer> {

        private Context mContext;

        public GetBindInfoTask(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            LibDownloader downloader = new LibDownloader(mContext);
            String json = downloader.getBindInfo();
            LibBindInfo bindInfo = LibJsonHelper.getBindInfo(json);

            if (mAccount != null) {
                // Written from the background thread, and only when an account is still held; a
                // logout in the meantime leaves the parsed data unused.
                mAccount.setBindInfo(bindInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer n) {
            super.onPostExecute(n);

            notifyAccountObserversUpdate();
        }

    }

    /**
     * Sends the content and image path through LibDownloader.shareWithQQ off the main thread.
     */
    class ShareTaskWithQQ extends AsyncTask<String, Integer, LibBaseResult> {

        private Context mContext;
        private String mContent;
        private String mPicPath;

        public ShareTaskWithQQ(Context context, String content, String path) {
            this.mContext = context;
            this.mContent = content;
            this.mPicPath = path;
        }

        @Override
        protected LibBaseResult doInBackground(String... params) {
            LibDownloader downloader = new LibDownloader(mContext);

            return downloader.shareWithQQ(mContent, mPicPath);
        }

        @Override
        protected void onPostExecute(LibBaseResult result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Asks the server, using the held account, whether the guest should see the tips screen. A
     * true result opens LibPerfectAccountTipsActivity with NEW_TASK.
     */
    private class CheckRemindTask extends AsyncTask<Integer, Integer, Boolean> {

        private Context context;

        public CheckRemindTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            LibDownloader downloader = new LibDownloader(context);
            // Passes mAccount itself, so the check uses the account held when the task runs.
            return downloader.checkRemindTip(mAccount);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                Intent intent = new Intent(context, LibPerfectAccountTipsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    }

    /**
     * 账号信息更新监听器
     */
    public interface AccountDateUpdateObserver {

        /**
         * 更新账号信息
         *
         * @param account 写入了新的信息的账号引用
         */
        public void onUpdate(LibAccount account);
    }

    /**
     * Receives the state passed to finishShare; it is set by the share overloads that take a
     * listener.
     */
    public interface OnShareListener {

        public void onShareCallBack(int state);
    }

    /**
     * 支付过程监听器
     */
    public interface OnPayProcessListener {
        /**
         * 支付结束
         *
         * @param resultCode 支付结果<br/>
         */
        public void finishPayProcess(int resultCode);
    }

    /**
     * 登录过程监听器
     */
    public interface OnLibLoginListener {
        /**
         * 登录结束
         *
         * @param resultCode 登录结果<br/>
         */
        public void finishLoginProgress(int resultCode);
    }

    /**
     * 账号验证监听器
     */
    public interface OnValidAccountListener {
        /**
         * 验证账号
         *
         * @param account 验证成功则为有效账号，否则为null
         */
        public void onValidAccount(LibAccount account);
    }

}
