/*
 * Verifies the user's current bound phone number or email before they can bind a new one; whether
 * the account string contains "@" picks the email or phone path. The send button starts a
 * one-second countdown on the shared handler and fires SendAuthcodeTask. The confirm button checks
 * the typed code locally and then runs CheckAuthcodeTask, which on success opens the phone or
 * email binding screen for a result. When that screen returns RESULT_OK or the
 * setting-finish-false code, the code is passed back up and this screen closes.
 */
package com.sdk.libproject.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * 修改绑定-验证原手机号/邮箱界面
 */
public class LibCancelBindAuthActivity extends BaseActivity {
	private EditText mAuthCodeEditText;
	private TextView mAccountTextView;
	private Button mConfirmButton;
	private Button mSendAgainButton;
	private String account;
	
	/**
	 * Seconds left before the resend button is enabled again; timerRunnable counts it down and
	 * resets it to 60 once it drops below zero.
	 */
	private int timer = 60;
	Handler handler = new Handler();
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable runs once a second, showing "60秒" at once and "0秒" about 60 seconds
			// later; the 62nd run sees -1, so it resets the counter and enables the button again.
			if(timer >= 0){
				mSendAgainButton.setText(timer + "秒");
				mSendAgainButton.setTextColor(0xff606060);
				timer--;
				handler.postDelayed(this, 1000);
			}else{
				// Resetting here means the next press starts a full 60-second count again.
				timer = 60;
				mSendAgainButton.setEnabled(true);
				mSendAgainButton.setText("重新发送");
				mSendAgainButton.setTextColor(0xff606060);
			}
		}
		
	};
	
	@Override
	protected void initData(Intent intent) {
		// The value is read from the activity's own intent; an "@" in it decides between email and
		// phone handling for every later step.
		account = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
	}

	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		if(account.contains("@")) {
			mTitleMiddleTextView.setText("更换邮箱");
		} else {
			mTitleMiddleTextView.setText("更换手机号");
		}
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_cancelbindauth", "layout"));
			
		mAuthCodeEditText = (EditText) findViewById(getResId("lib_authcode",
				"id"));
		mAccountTextView = (TextView) findViewById(getResId("lib_account", "id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		mSendAgainButton = (Button) findViewById(getResId("lib_again_send",
				"id"));

		mAccountTextView.setText(account);
		
		mSendAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled first so repeated taps cannot start a second countdown or
				// request; only the countdown's final run enables it again.
				mSendAgainButton.setEnabled(false);
				handler.postDelayed(timerRunnable, 0);
				// The send runs alongside the countdown; a failed send does not stop the countdown
				// or enable the button early.
				new SendAuthcodeTask(LibCancelBindAuthActivity.this, account).execute();
			}
		});
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String authCode = mAuthCodeEditText.getText()
						.toString().trim();
				// An empty trimmed code is rejected locally; a network type of -1 is treated as no
				// connection, and only otherwise is the code checked on the server.
				if(!LibStringUtil.isNullOrEmpty(authCode)) {
					if (LibNetworkUtil.getInstance(
							LibCancelBindAuthActivity.this).getNetworkType() == -1)
						LibToastManager.makeToast(
								LibCancelBindAuthActivity.this,
								"请检查网络连接");
					else {
						new CheckAuthcodeTask(LibCancelBindAuthActivity.this, account, authCode).execute();
					}
				} else {
					LibToastManager.makeToast(LibCancelBindAuthActivity.this, "您输入的验证码为空");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, such as RESULT_CANCELED when the user backs out of the binding
		// screen, leave this screen open so the user can retry.
		if(resultCode == RESULT_OK || resultCode == LibConstants.RESULT_CODE_SETTING_FINISH_FALSE) {
			setResult(resultCode);
			finish();
		}
	}
	
	class SendAuthcodeTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private String bindAccount;

		public SendAuthcodeTask(Context context, String account) {
			this.context = context;
			this.bindAccount = account;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			// Email accounts send a code tied to the current platform account; phone accounts send
			// a code to the number alone.
			if(bindAccount.contains("@")) {
				return downloader.sendEmailWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(), bindAccount);
			} else {
				return downloader.sendPhoneNumber(bindAccount);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result gives a failure toast, the success constant gives a confirmation,
			// and any other string is shown as the server's own message.
			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibCancelBindAuthActivity.this, "验证码发送失败！");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibToastManager.makeToast(LibCancelBindAuthActivity.this, "验证码已发送！");
			} else {
				LibToastManager.makeToast(LibCancelBindAuthActivity.this, result);
			}
		}
	}

	class CheckAuthcodeTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private String account;
		private String authcode;
		private ProgressDialog dialog;
		
		public CheckAuthcodeTask(Context context, String account, String authcode) {
			this.context = context;
			this.account = account;
			this.authcode = authcode;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			// Phone codes use the registration check and email codes use the no-login email check,
			// matching the send path chosen by the same "@" test.
			if(!account.contains("@")) {
				return downloader.checkRegisterAuthcode(account, authcode);
			} else {
				return downloader.checkEmailCaptchaWithoutLogin(account, authcode);
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is created and shown in onPreExecute, so it is dismissed here before any
			// outcome is handled.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibCancelBindAuthActivity.this, "网络连接失败！");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				// The request code only labels which binding screen returns; onActivityResult acts
				// on the result code alone.
				if(!account.contains("@")) {
					startActivityForResult(new Intent(LibCancelBindAuthActivity.this, LibBindPhoneActivity.class), LibConstants.REQUEST_CODE_LIBBINDPHONE);
				} else {
					startActivityForResult(new Intent(LibCancelBindAuthActivity.this, LibBindEmailActivity.class), LibConstants.REQUEST_CODE_LIBBINDEMAIL);
				}
			} else {
				LibToastManager.makeToast(LibCancelBindAuthActivity.this, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task instance builds its own dialog, so these checks only guard against a
			// repeat call within the same task.
			if (dialog == null) {
				dialog = new ProgressDialog(LibCancelBindAuthActivity.this);
				dialog.setMessage("正在验证验证码...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
