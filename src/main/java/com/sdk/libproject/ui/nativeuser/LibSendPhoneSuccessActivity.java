/*
 * Supplies the account-specific steps of the verification-code screen opened once a code was sent:
 * sending a code again, checking the entered code, and acting on that check's result. A successful
 * check opens LibModifyPasswordActivity with the account.
 */
package com.sdk.libproject.ui.nativeuser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.AuthCodeBaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

public class LibSendPhoneSuccessActivity extends AuthCodeBaseActivity {
	@Override
	protected String checkAuthCode(Context context, String account,
			String authCode) {
		LibDownloader downloader = new LibDownloader(context);
		if (LibStringUtil.isEmail(account)) {
			return downloader.checkEmailCaptchaWithoutLogin(account, authCode);
		} else {
			return downloader.checkRegisterAuthcode(account, authCode);
		}
	}

	@Override
	protected void afterCheckAuthCode(String result, String account) {
		// An empty result is reported as a network failure; any other non-success string is
		// toasted as the server's message.
		if (TextUtils.isEmpty(result)) {
			LibToastManager.makeToast(
					this,
					"网络连接失败！");
		} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
			Intent intent = new Intent(this,
					LibModifyPasswordActivity.class);
			intent.putExtra(LibConstants.EXTRA_ACCOUNT, account);
			startActivityForResult(intent, 4);
		} else
			LibToastManager.makeToast(this, result);
	}

	@Override
	protected String sendAuthCode(Context context, String account) {
		LibDownloader downloader = new LibDownloader(context);
		// An empty account returns null at once, so no request is made.
		if (TextUtils.isEmpty(account))
			return null;
		else if (account.contains("@"))
			return downloader.sendEmailCaptchaWithoutLogin(account);
		else
			return downloader.sendPhoneNumber(account);
	}

}
