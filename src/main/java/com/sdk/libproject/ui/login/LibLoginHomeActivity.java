/*
 * Home login page that offers a quick device-based entry and several account login routes. The
 * start button runs TempLoginTask, which logs in with the device's MAC address or, failing that,
 * its Android id and stores the account as temporary. An inactive account then goes to
 * LibGameActivationActivity, while an active one finishes the login here. The local,
 * PLATFORM_PWRD, Sina and QQ entries open LibLoginActivity or LibWebViewLoginActivity for a
 * result, and onActivityResult closes this page on RESULT_OK. Every way of closing the page
 * reports the platform hidden from onDestroy.
 */
package com.sdk.libproject.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;
import com.sdk.libproject.util.LibDeviceInfo;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

public class LibLoginHomeActivity extends BaseActivity {
	/**
	 * 用第三方平台登陆
	 * 
	 * @param platform
	 */
	private void loginOtherPlatform(short platform) {
		// A network type of -1 is taken as no connection, and nothing is started then.
		if (LibNetworkUtil.getInstance(LibLoginHomeActivity.this)
				.getNetworkType() == -1) {
			LibToastManager.makeToast(LibLoginHomeActivity.this, "请检查网络连接");
		} else {
			Intent intent = new Intent(LibLoginHomeActivity.this,
					LibWebViewLoginActivity.class);
			// Tells the web login page which platform code to use, through EXTRA_PLATEFORM.
			intent.putExtra(LibConstants.EXTRA_PLATEFORM, platform);
			startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN);
		}
	}

	@Override
	protected void initData(Intent intent) {
		// Lets landscape and portrait use different layouts for this page.
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		//无标题
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_login_home", "layout"));
		Button startGameButton = (Button) findViewById(getResId(
				"lib_start_game", "id"));
		startGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LibNetworkUtil.getInstance(LibLoginHomeActivity.this)
						.getNetworkType() == -1) {
					LibToastManager.makeToast(LibLoginHomeActivity.this,
							"请检查网络连接");
				}
				else {
					new TempLoginTask().execute();
				}
			}
		});
		// 本地登陆
		TextView localLoginView = (TextView) findViewById(getResId(
				"lib_local_login", "id"));
		// 密码登陆
		TextView pwrdLoginView = (TextView) findViewById(getResId(
				"lib_pwrd_login", "id"));
		// 新浪登陆
		TextView sinaLoginView = (TextView) findViewById(getResId(
				"lib_sina_login", "id"));
		// qq登陆
		TextView qqLoginView = (TextView) findViewById(getResId("lib_qq_login",
				"id"));
		localLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LibLoginHomeActivity.this,
						LibLoginActivity.class), LibConstants.REQUEST_CODE_LIB173LOGIN);
			}
		});
		pwrdLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_PWRD);
			}
		});

		sinaLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_SINA);
			}
		});
		qqLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_QQ);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this page. With an account logged in it finishes the login, after
		// activation too; without one (返回游戏), onDestroy reports the SDK hidden.
		if (resultCode == RESULT_OK) {
			finishSelf();
			if ((requestCode == LibConstants.REQUEST_CODE_LIB173LOGIN || requestCode == LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN
					|| requestCode == LibConstants.REQUEST_CODE_ACTIVE_GAME)
					&& LibPlatform.getInstance().getCurrentAccount() != null) {
				LibPlatform.getInstance().finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back only closes the page; onDestroy then reports the platform hidden.
		finishSelf();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after a successful login has closed the page.
		LibPlatform.getInstance().platformHidden();
	}
	private class TempLoginTask extends
			AsyncTask<Integer, Integer, Short> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task builds its own dialog once and shows it only if it is not already showing.
			if (dialog == null) {
				dialog = new ProgressDialog(
						LibLoginHomeActivity.this);
				dialog.setMessage("正在进入游戏...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected Short doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(
					LibLoginHomeActivity.this);
			String deviceCode=null;
			try {
				// Any exception while reading the MAC is swallowed so that the Android id fallback
				// below is used.
				deviceCode = LibDeviceInfo.getMac(LibLoginHomeActivity.this);
			} catch (Exception e) {
			}
			if (LibStringUtil.isNullOrEmpty(deviceCode)) {
				deviceCode = LibDeviceInfo
						.getAndroidId(LibLoginHomeActivity.this);
			}
			LibAccount acct = downloader
					.tempLogin(deviceCode);
			if (acct != null) {
				// Marked as a temporary account before loginSuc stores it.
				acct.setPlatform(LibAccount.PLATFORM_TEMP);
				LibAccountManager.loginSuc(
						LibLoginHomeActivity.this, acct);
				return LibConstants.LOGIN_SUCCESS;
			} else {
				return LibConstants.LOGIN_FAIL;
			}
		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// doInBackground returns only LOGIN_SUCCESS or LOGIN_FAIL, so the default branch does
			// nothing.
			switch (result) {
			case LibConstants.LOGIN_FAIL:
				LibToastManager.makeToast(
						LibLoginHomeActivity.this, "登录失败");
				break;
			case LibConstants.LOGIN_SUCCESS:
				// The current account's active flag decides the route; after activation, RESULT_OK
				// comes back to onActivityResult, which finishes the login.
				if (!mLibPlatform.getCurrentAccount().getActiveState()) {
					// 跳转到激活游戏页面
					Intent intent = new Intent(
							LibLoginHomeActivity.this,
							LibGameActivationActivity.class);
					startActivityForResult(intent,
							LibConstants.REQUEST_CODE_ACTIVE_GAME);
				} else {
					// 上传登录日志
					LibPlatformLog.getInstance()
							.uploadOperatorLog(
									LibLoginHomeActivity.this,
									LibPlatformLog.ACTION_LOGIN);
					LibPlatform.getInstance().finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
					// Bind info is requested after finishLogin has reported success, then the page
					// closes.
					mLibPlatform.getBindInfo(mContext);
					finishSelf();
				}
				break;
			default:
				break;
			}
		}
	}
}
