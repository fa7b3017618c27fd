/*
 * Supplies the registration hooks of AuthCodeBaseActivity: sendAuthCode calls the downloader's
 * checkUserName for the account, checkAuthCode calls checkRegisterAuthcode, and afterCheckAuthCode
 * turns the check's result into a toast or opens LibSetUserInfoActivity with the account.
 */
package com.sdk.libproject.ui.nativeuser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.AuthCodeBaseActivity;
import com.sdk.libproject.util.LibToastManager;

/**
 * 注册帐号时的验证码检查界面
 */
public class LibVerificationActivity extends AuthCodeBaseActivity {

	@Override
	protected void afterCheckAuthCode(String result, String account) {
		// An empty or null result counts as a network failure; any non-success string is shown as
		// the server's message.
		if (TextUtils.isEmpty(result)) {
			LibToastManager.makeToast(this, "网络连接失败！");
		} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
			Intent intent = new Intent(LibVerificationActivity.this, LibSetUserInfoActivity.class);
			intent.putExtra(LibConstants.EXTRA_ACCOUNT, account);
			// LibSetUserInfoActivity sets RESULT_OK when registration finishes on an active account.
			startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBSETUSERINFO);
		} else {
			LibToastManager.makeToast(this, result);
		}
	}

	@Override
	protected String checkAuthCode(Context context, String account,
			String authCode) {
		// Each call builds its own LibDownloader from the given context.
		LibDownloader downloader = new LibDownloader(context);
		return downloader.checkRegisterAuthcode(account, authCode);
	}

	@Override
	protected String sendAuthCode(Context context, String account) {
		LibDownloader downloader = new LibDownloader(context);
		return downloader.checkUserName(account);
	}

}
