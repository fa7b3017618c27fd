/*
 * Fills in the three hooks of AuthCodeBaseActivity to send and check a registration code for an
 * email or phone account. A correct code leads on to LibSetNickNameActivity for the same account.
 */
package com.sdk.libproject.ui.perfectaccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.AuthCodeBaseActivity;
import com.sdk.libproject.util.LibToastManager;

public class LibVerifyAuthCodeActivity extends AuthCodeBaseActivity {

	@Override
	protected String checkAuthCode(Context context, String account, String authCode) {
		return new LibDownloader(context).checkRegisterAuthcode(account, authCode);
	}

	@Override
	protected void afterCheckAuthCode(String result, String account) {
		// A null or empty result is treated as a network failure. Any other message except the
		// success message is shown as a toast.
		if(TextUtils.isEmpty(result)){
			LibToastManager.makeToast(this, "网络连接失败！");
		}else{
			if(result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)){
				Intent intent = new Intent(this,LibSetNickNameActivity.class);
				intent.putExtra(LibConstants.EXTRA_ACCOUNT, account);
				// The account travels as EXTRA_ACCOUNT, which LibSetNickNameActivity reads and
				// requires.
				startActivityForResult(intent,4);
			}else{
				LibToastManager.makeToast(this, result);
			}
		}
	}

	@Override
	protected String sendAuthCode(Context context, String account) {
		LibDownloader downloader = new LibDownloader(context);
		String result = null;
		// An "@" picks the email sender, and anything else is sent as a phone number. The current
		// account goes along with it in both cases.
		if(account.contains("@")){
			result = downloader.sendEmailWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(), account);
		}else{
			result = downloader.sendPhoneNumberWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(),account);
		}
		return result;
	}

}
