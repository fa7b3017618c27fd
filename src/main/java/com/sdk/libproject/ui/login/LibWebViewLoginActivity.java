/*
 * Shows a QQ, Sina or PWRD sign-in page in a WebView and turns the page's final redirect into
 * account data. initData reads the platform and account type from the intent, and initTitle and
 * initViews then use them to pick the title and the URL from getRequestUrl. MyWebViewClient
 * watches each navigation. Once a URL on the platform's host contains "/m/home", its query
 * parameters are decoded and handed to completeAccount in bind mode, or to receiveLoginResult
 * otherwise. Both handlers stop the page and finish, except when a login needs game activation,
 * which is awaited in onActivityResult; mResult carries the bind message so onDestroy can toast
 * it.
 */
package com.sdk.libproject.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloadParams;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.BaseWebViewClient;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibToastManager;

import java.net.URLDecoder;

/**
 * wap站login界面
 */
public class LibWebViewLoginActivity extends BaseActivity {

	private static final String TAG = "LibWebViewLoginActivity";

	/**
	 * Filled only by completeAccount; onDestroy reads its message for the bind-mode toast.
	 */
	private LibBaseResult mResult = new LibBaseResult();

	/**
	 * Account type from the intent. When it equals ACCOUNT_TYPE_COMPLETE it selects bind mode in
	 * getRequestUrl, urlIntercept and onDestroy.
	 */
	private String mAccountType;

	/**
	 * Platform flag from the intent, compared with LibAccount's PLATFORM_* constants to choose
	 * title and URL, and written onto the account after a successful login or bind.
	 */
	private short mPlatform;

	private WebView mWebView;

	private ProgressDialog mDialog;

	/**
	 * URL first loaded, set in initViews; isRequestHost returns false while it is null.
	 */
	private String mRequestUrl;

	/**
	 * 判断地址是否处于平台的主机：每种登录（QQ、新浪的第一页在其自己的主机）都在平台的主机上结束
	 */
	private boolean isRequestHost(String url) {

		// A null on either side never matches. Hosts compare case-insensitively, so "A.com"
		// equals "a.com". The PWRD sign-in page stands on the platform's host.
		if (mRequestUrl == null || url == null) {
			return false;
		}
		String expected = Uri.parse(LibDownloadParams.getPwrdLoginUrl(0)).getHost();
		String actual = Uri.parse(url).getHost();
		return expected != null && expected.equalsIgnoreCase(actual);
	}

	/**
	 * 地址参数中可能带有token，日志中只保留参数之前的部分
	 */
	private static String stripQuery(String url) {

		if (url == null) {
			return null;
		}
		// Example: "h/m/home?userId=5&token=t" is logged as "h/m/home"; a URL without '?' is
		// logged whole.
		int index = url.indexOf("?");
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Handles the bind-mode redirect. The first parameter's value is parsed as the int result code
	 * and the second parameter's value becomes the message, so their order matters; fewer than two
	 * parameters or a non-numeric code throws, which urlIntercept's catch absorbs.
	 */
	private void completeAccount(WebView webView, String[] params) {

		LibAccount account = mLibPlatform.getCurrentAccount();

		// Takes the text after the first '='. For "code=1" this parses 1; without '=' indexOf
		// gives -1 and the whole text is parsed.
		mResult.setCode(Integer.parseInt(params[0].substring(params[0].indexOf("=") + 1)));

		mResult.setMsg(params[1].substring(params[1].indexOf("=") + 1));

		// Success binds the current account to mPlatform. A failure is only logged.
		// CONNECTION_ERROR keeps the nickname and the page's flag as the platform.
		if (mResult.getCode() == LibHttpResponseCode.CODE_SUCC) {

			LibLogUtil.v(TAG, "bind success");
			for (String param : params) {

				if (param.contains("nickname=")) {
					account.setNick(param.substring(param.indexOf("=") + 1));
				}
			}
			account.setPlatform(mPlatform);
			LibAccountManager.updateAccount(LibWebViewLoginActivity.this, account);
			Intent intent = new Intent(LibWebViewLoginActivity.this, LibAccountActivity.class);
			startActivity(intent);
			setResult(Activity.RESULT_OK);
		}
		else if (mResult.getCode() == LibHttpResponseCode.CODE_FAIL) {

			LibLogUtil.v(TAG, "bind failure " + params[0] + " " + params[1]);
		}
		else if (mResult.getCode() == LibHttpResponseCode.CONNECTION_ERROR) {

			LibLogUtil.v(TAG, "bind failure " + params[0] + " " + params[1]);
			for (String param : params) {

				if (param.contains("nickname=")) {
					account.setNick(param.substring(param.indexOf("=") + 1));
				}
				else if (param.contains("flag=")) {
					account.setPlatform(Short.parseShort(param.substring(param.indexOf("=") + 1)));
				}
			}
			LibAccountManager.updateAccount(LibWebViewLoginActivity.this, account);
		}
		// Every path, including a code matching none of the three branches, stops the page and
		// closes the screen; an unmatched code leaves the account untouched.
		webView.stopLoading();
		finish();
	}

	/**
	 * The QQ, Sina and PWRD platforms each map to a URL; any other value returns null. Bind mode also needs a
	 * current account for its user id and token.
	 */
	private String getRequestUrl() {

		String requestUrl = null;

		// 处于账号绑定直接进入页面的情况
		if (!TextUtils.isEmpty(mAccountType) && mAccountType.equals(LibConstants.ACCOUNT_TYPE_COMPLETE)) {

			if (mPlatform == LibAccount.PLATFORM_SINA) {
				requestUrl = LibDownloadParams.getSinaSetAccountUrl(mLibPlatform.getCurrentAccount().getUserId(),
						mLibPlatform.getAppId(),
						mLibPlatform.getCurrentAccount().getToken());
			}
			else if (mPlatform == LibAccount.PLATFORM_QQ) {

				requestUrl = LibDownloadParams.getQQSetAccountUrl(mLibPlatform.getCurrentAccount().getUserId(),
						mLibPlatform.getAppId(),
						mLibPlatform.getCurrentAccount().getToken());
			}
			else if (mPlatform == LibAccount.PLATFORM_PWRD) {

				requestUrl = LibDownloadParams.getPwrdSetAccountUrl(mLibPlatform.getCurrentAccount().getUserId(),
						mLibPlatform.getAppId(),
						mLibPlatform.getCurrentAccount().getToken());
			}
		} // 处于账号登录页面的情况
		 else {

			if (mPlatform == LibAccount.PLATFORM_SINA) {

				requestUrl = LibDownloadParams.getSinaLoginUrl(LibPlatform.getInstance().getAppId());
			}
			else if (mPlatform == LibAccount.PLATFORM_QQ) {

				requestUrl = LibDownloadParams.getTencentLoginUrl(LibPlatform.getInstance().getAppId());
			}
			else if (mPlatform == LibAccount.PLATFORM_PWRD) {

				requestUrl = LibDownloadParams.getPwrdLoginUrl(LibPlatform.getInstance().getAppId());
			}
		}

		return requestUrl;
	}

	/**
	 * 接受从wap登录界面传递过来的用户登录信息
	 * 
	 * @param webView
	 * @param params
	 *            wap端传递过来的登录信息
	 */
	private void receiveLoginResult(WebView webView, String[] params) {

		LibAccount account = new LibAccount();
		// Matching uses contains, so a parameter goes to the first test whose key appears anywhere
		// in it. Example: "nickname=token=x" sets the nick to "token=x".
		for (String param : params) {
			if (param.contains("userId=")) {
				// userId must be a decimal int; any other text throws NumberFormatException into
				// urlIntercept's catch.
				account.setUserId(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
			}
			else if (param.contains("username=")) {
				account.setUserName(param.substring(param.indexOf("=") + 1));
			}
			else if (param.contains("nickname=")) {
				account.setNick(param.substring(param.indexOf("=") + 1));
			}
			else if (param.contains("token=")) {
				account.setToken(param.substring(param.indexOf("=") + 1));
			}
			else if (param.contains("flag=")) {
				account.setPlatform(Short.parseShort(param.substring(param.indexOf("=") + 1)));
			}
			else if (param.contains("isActive")) {
				// Boolean.parseBoolean yields true only for "true" in any case; anything else,
				// including a missing value, reads as inactive.
				account.setActiveState(Boolean.parseBoolean(param.substring(param.indexOf("=") + 1)));
			}
		}

		/* 保存账号信息到本地 */
		if (account.getUserId() > 0) {
			// The page's flag parsed above is replaced by the platform this screen was opened for.
			account.setPlatform(mPlatform);
			LibAccountManager.loginSuc(this, account);

			// Activation state is read from the current account after loginSuc, not from the
			// parsed account.
			if (!mLibPlatform.getCurrentAccount().getActiveState()) {
				Intent intent = new Intent(this, LibGameActivationActivity.class);
				startActivityForResult(intent, LibConstants.REQUEST_CODE_ACTIVE_GAME);
				// The page waits for the activation's result (onActivityResult) instead of finishing.
				webView.stopLoading();
				return;
			}
			else {

				// Only an already active account logs the login and fetches bind info here.
				LibPlatformLog.getInstance().uploadOperatorLog(this, LibPlatformLog.ACTION_LOGIN);
				mLibPlatform.getBindInfo(mContext);
			}

			setResult(Activity.RESULT_OK);
		}
		else {
			// A missing or non-positive userId counts as failure; the screen still finishes,
			// without RESULT_OK being set here.
			LibToastManager.makeToast(mContext, "登陆失败，请稍后重试！");
		}
		webView.stopLoading();
		finish();
	}

	/**
	 * activity初始化数据函数，一般和intent相关
	 */
	@Override
	protected void initData(Intent intent) {

		// The default 0 matches no web platform, so the title stays unset and the URL is null.
		mPlatform = intent.getShortExtra(LibConstants.EXTRA_PLATEFORM, (short) 0);
		LibLogUtil.v(TAG, "platform = " + mPlatform);
		mAccountType = intent.getStringExtra(LibConstants.EXTRA_ACCOUNT_TYPE);
	}

	/**
	 * 初始化标题函数
	 */
	@Override
	protected void initTitle() {

		mTitleLeftLayout.setVisibility(View.VISIBLE);
		if (mPlatform == LibAccount.PLATFORM_SINA) {

			mTitleMiddleTextView.setText("新浪微博用户登录");
		}
		else if (mPlatform == LibAccount.PLATFORM_QQ) {

			mTitleMiddleTextView.setText("QQ用户登录");
		}
		else if (mPlatform == LibAccount.PLATFORM_PWRD) {

			mTitleMiddleTextView.setText("完美通行证登录");
		}
	}

	/**
	 * activity的初始化view函数
	 */
	@Override
	protected void initViews() {

		setContentLayout(getResId("lib_webview_login", "layout"));

		mWebView = (WebView) findViewById(getResId("lib_login_webview", "id"));

		// getRequestUrl reads mPlatform and mAccountType, so initData has to run before this.
		String requestUrl = getRequestUrl();
		mRequestUrl = requestUrl;

		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在打开网页");

		// The client is installed before loadUrl, so the first load already goes through
		// MyWebViewClient.
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.loadUrl(requestUrl);
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The only child started for a result here is game activation; RESULT_OK from it closes
		// this screen with RESULT_OK, other results leave the page open.
		if (resultCode == Activity.RESULT_OK) {

			setResult(Activity.RESULT_OK);
			finishSelf();
		}
	}

	/**
	 * 系统回调函数，处理返回按钮事件逻辑
	 */
	@Override
	public void onBackPressed() {

		// Back walks the WebView history first and leaves the screen only from the first page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {

		if (mDialog != null && mDialog.isShowing()) {

			mDialog.dismiss();
		}

		mWebView.destroy();
		super.onDestroy();

		// In bind mode the server's message is toasted on close whether the bind succeeded or
		// failed; login mode and an empty message show nothing.
		if (!TextUtils.isEmpty(mAccountType) && !TextUtils.isEmpty(mResult.getMsg()) && mAccountType.equals(LibConstants.ACCOUNT_TYPE_COMPLETE)) {

			LibToastManager.makeToast(this, mResult.getMsg());
		}
	}

	/**
	 * Shows the progress dialog while a page loads, cancels loads that hit SSL errors, and turns
	 * the final redirect into a result.
	 */
	class MyWebViewClient extends BaseWebViewClient {

		@Override
		public void onPageFinished(WebView webView, String url) {

			super.onPageFinished(webView, url);
			if (mDialog != null && mDialog.isShowing()) {

				mDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

			super.onPageStarted(webView, url, bitmap);

			LibLogUtil.v(TAG, "LibWebViewLoginActivity onPageStarted -> url:" + stripQuery(url));

			// isFinishing keeps the dialog from appearing once a handler has already called
			// finish.
			if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {

				mDialog.show();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels that load; there is no path that proceeds past a certificate
			// problem.
			handler.cancel();
		}

		@Override
		public boolean urlIntercept(WebView webView, String url) {

			LibLogUtil.v(TAG, "url:" + stripQuery(url));
			// Both conditions are needed: a "/m/home" path on another host, such as a QQ or Sina
			// page, returns false and is not parsed.
			boolean success = url.contains("/m/home") && isRequestHost(url);

			try {

				if (success) {

					// Without '?', indexOf gives -1 and the whole URL is split as parameters. Each
					// parameter is decoded after the split, so an encoded '&' stays in its value.
					String paramsStr = url.substring(url.indexOf("?") + 1);
					String[] params = paramsStr.split("&");
					for (int i = 0; i < params.length; i++) {
						params[i] = URLDecoder.decode(params[i]);
					}

					if (params != null && params.length > 0) {

						/* account_complete */
						if (!TextUtils.isEmpty(mAccountType) && mAccountType.equals(LibConstants.ACCOUNT_TYPE_COMPLETE)) {

							completeAccount(webView, params);
						}
						else { // account_login
							receiveLoginResult(webView, params);
						}
					}
					// Reached only after a handler ran without throwing; an exception in parsing
					// or in either handler skips it and the method returns false.
					return true;
				}
			}
			catch (Exception e) {

			}
			return false;
		}
	}
}
