/*
 * Shows the email to bind and starts a countdown on the resend button at once. The button stays
 * disabled until the countdown ends. Resend restarts the countdown and mails a new code. Confirm
 * sends the typed code through BindEmailTask. On success that task updates the in-memory current
 * account and the database on its worker thread. onPostExecute then notifies the account observers
 * and finishes.
 */
package com.sdk.libproject.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * Verifies the emailed code and binds the email to the current account. On success it finishes
 * with RESULT_CODE_SETTING_FINISH_FALSE.
 */
public class LibBindEmailAuthActivity extends BaseActivity {

	private TextView mAccountTextView;
	private EditText mAuthCodeEditText;
	private Button mConfirmButton;
	private Button mSendAgainButton;
	
	private LibAccount mLibAccount;
	
	private String mEmail;
	
	/**
	 * Seconds left before resend is allowed again. It is shared by the runnable and reset to 60
	 * when a countdown ends.
	 */
	private int timer = 60;
	Handler handler = new Handler();
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Starting from 60, the runnable shows "60秒" down to "0秒" at one-second steps, 61
			// ticks in all. The next run finds timer at -1, resets it and re-enables the button,
			// about 61 seconds after the start.
			if(timer>=0){
				mSendAgainButton.setText(timer+"秒");
				mSendAgainButton.setTextColor(0xff606060);
				timer--;
				handler.postDelayed(this, 1000);
			}else{
				timer = 60;
				mSendAgainButton.setEnabled(true);
				mSendAgainButton.setText("重新发送");
				mSendAgainButton.setTextColor(Color.WHITE);
			}
		}
	};
	
	@Override
	protected void initData(Intent data) {
		mLibAccount = LibPlatform.getInstance().getCurrentAccount();
		// The address comes from EXTRA_ACCOUNT, which LibBindEmailActivity sets.
		mEmail = data.getStringExtra(LibConstants.EXTRA_ACCOUNT);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("绑定邮箱");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_bindemailauth", "layout"));
		mAuthCodeEditText = (EditText) findViewById(getResId("lib_authcode", "id"));
		mAccountTextView = (TextView) findViewById(getResId("lib_account", "id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		mSendAgainButton = (Button) findViewById(getResId("lib_again_send", "id"));
		mAccountTextView.setText(mEmail);
		mSendAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling before posting means the button cannot start a second countdown chain
				// until the reset branch enables it again.
				mSendAgainButton.setEnabled(false);
				handler.postDelayed(timerRunnable, 0);
				new SendAuthcodeTask(LibBindEmailAuthActivity.this, mEmail).execute();
			}
		});
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String authcode = mAuthCodeEditText.getText().toString().trim();
				// A null current account also stops the request here.
				if(LibStringUtil.isNullOrEmpty(authcode)||mLibAccount==null){
					LibToastManager.makeToast(LibBindEmailAuthActivity.this, "您输入的验证码为空");
				}else{
					int network = LibNetworkUtil.getInstance(LibBindEmailAuthActivity.this).getNetworkType();
					if(network == -1){
						LibToastManager.makeToast(LibBindEmailAuthActivity.this, "请检查网络连接");
					}else{
						new BindEmailTask(LibBindEmailAuthActivity.this, authcode).execute();
					}
				}
			}
		});
		mSendAgainButton.setEnabled(false);
		handler.postDelayed(timerRunnable, 0);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	class BindEmailTask extends AsyncTask<Integer, Integer, String> {

		private Context context;
		private String authcode;
		private ProgressDialog dialog;

		public BindEmailTask(Context context, String authcode) {
			this.context = context;
			this.authcode = authcode;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The code is checked against mLibAccount, which was captured in initData.
			String result = new LibDownloader(context).bindEmail(mLibAccount, mEmail, authcode);
			if (TextUtils.isEmpty(result)) {
				result = null;
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					// On success it reads the current account again, sets the email, stores it
					// back in LibPlatform and writes the change to the database. All of this
					// happens before onPostExecute runs.
					LibAccount currentAccount = LibPlatform.getInstance().getCurrentAccount();
					currentAccount.setEmail(mEmail);
					LibPlatform.getInstance().setCurrentAccount(currentAccount);
					LibDBInstance.getInstance(LibBindEmailAuthActivity.this).updateEmail(currentAccount);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// doInBackground turns an empty reply into null, so a blank response is reported here
			// as a network failure.
			if (result == null) {
				LibToastManager.makeToast(LibBindEmailAuthActivity.this, "网络连接失败！");
			} else {
				if (result.equals("")) {
					LibToastManager.makeToast(LibBindEmailAuthActivity.this, "数据获取失败！");
				} else {
					if(result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)){
						LibToastManager.makeToast(LibBindEmailAuthActivity.this, "邮箱绑定成功!");
						// Observers are notified on the UI thread, after the account and the
						// database were already updated in the background.
						LibPlatform.getInstance().notifyAccountObserversUpdate();
						// LibBindEmailActivity treats this code as a request to finish as well.
						setResult(LibConstants.RESULT_CODE_SETTING_FINISH_FALSE);
						finish();
					}else{
						LibToastManager.makeToast(LibBindEmailAuthActivity.this, result);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (dialog == null) {
				dialog = new ProgressDialog(LibBindEmailAuthActivity.this);
				dialog.setMessage("正在验证验证码...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	/**
	 * Unlike the task in LibBindEmailActivity, it mails the code directly without asking
	 * checkUserName first. A null or empty result shows the send-failure toast.
	 */
	class SendAuthcodeTask extends AsyncTask<Integer, Integer, String> {

		private Context context;
		private String email;

		public SendAuthcodeTask(Context context, String email) {
			this.context = context;
			this.email = email;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return new LibDownloader(context).sendEmailWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(),email);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibBindEmailAuthActivity.this, "验证码发送失败！");
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					LibToastManager.makeToast(LibBindEmailAuthActivity.this, "验证码已发送！");
				} else {
					LibToastManager.makeToast(LibBindEmailAuthActivity.this, result);
				}
			}
		}
	}
}
