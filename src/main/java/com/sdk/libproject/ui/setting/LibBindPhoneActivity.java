/*
 * Lets the signed-in user bind a phone number in two steps. The send button validates the number,
 * starts a 60-second countdown on itself and runs SendAuthCodeTask. The confirm button then runs
 * BindPhoneTask with the typed code. Both tasks work from the number stored in mPhoneNum at the
 * last send tap. A successful bind updates the current account in memory and in the local database
 * on the background thread, notifies account observers, sets a result and finishes. Field text and
 * focus are saved and written back through the two overridden configuration methods.
 */
package com.sdk.libproject.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class LibBindPhoneActivity extends BaseActivity {

	private EditText mPhoneEditText;
	private EditText mAuthCodeEditText;
	private Button mSendAuthCodeButton;
	private Button mConfirmButton;

	/**
	 * Copies of the field text and focus, written by saveDataBeforeConfigurationChanged and read
	 * back by restoreDataFromLastConfiguration.
	 */
	private String mPhone;
	private String mAuthCode;
	private boolean isFocusPhone;
	private boolean isFocusAuthCode;

	/**
	 * Trimmed number captured only when the send button passes checkPhone. BindPhoneTask binds
	 * this value, not whatever the phone field holds at confirm time, and it stays null if no code
	 * was ever requested.
	 */
	private String mPhoneNum;
	private LibAccount mLibAccount;
	/**
	 * Seconds shown on the send button; it counts down from 60 and is set back to 60 when the
	 * countdown ends.
	 */
	private int timer = 60;
	Handler handler = new Handler();
	// Counts down once per second on the send button, then re-enables it
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Trace from 60: each run shows the value, then decrements, so the button reads 60秒
			// down to 0秒 over 61 runs, about 61 seconds. The next run sees -1, resets to 60 and
			// re-enables the button. The repeat comes from run posting itself again with a 1000 ms
			// delay.
			if (timer >= 0) {
				mSendAuthCodeButton.setText(timer + "秒");
				mSendAuthCodeButton.setTextColor(0xFF606060);
				timer--;
				handler.postDelayed(this,1000);
			} else {
				timer = 60;
				mSendAuthCodeButton.setEnabled(true);
				mSendAuthCodeButton.setText("重新发送");
				mSendAuthCodeButton.setTextColor(0xFFFFFFFF);
			}
		}
	};

	@Override
	protected void initData(Intent tIntent) {
		mLibAccount = LibPlatform.getInstance().getCurrentAccount();
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("绑定手机");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_bindphone", "layout"));
		mPhoneEditText = (EditText) findViewById(getResId("lib_phonenum", "id"));
		mAuthCodeEditText = (EditText) findViewById(getResId("lib_authcode",
				"id"));
		mSendAuthCodeButton = (Button) findViewById(getResId("lib_sendauth",
				"id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));

		mPhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Returning false lets the editor's default next action still run; the keyboard is
				// hidden only in landscape.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
			    	if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						mInputMethodManager.hideSoftInputFromWindow(mPhoneEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		mAuthCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Unlike the phone field, a next action here is consumed by returning true, so the
				// default focus move does not happen.
				boolean result = false;
		    	if (actionId == EditorInfo.IME_ACTION_NEXT) {
			    	if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						mInputMethodManager.hideSoftInputFromWindow(mPhoneEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
			    	result = true;
				} 
				return result;
			}
		});
		mSendAuthCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneNum = mPhoneEditText.getText().toString().trim();
				if (checkPhone(mPhoneNum)) {
					// The button is disabled and the countdown started before the network check,
					// so even with no connection the user waits out the countdown before sending
					// again.
					mSendAuthCodeButton.setEnabled(false);
					handler.postDelayed(timerRunnable, 0);
					if (LibNetworkUtil
							.getInstance(LibBindPhoneActivity.this)
							.getNetworkType() != -1) {
						new SendAuthCodeTask(LibBindPhoneActivity.this,
								mPhoneNum).execute();
					} else {
						LibToastManager.makeToast(LibBindPhoneActivity.this,
								"请检查网络连接");
					}
				}
			}
		});
		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tAuthCode = mAuthCodeEditText.getText().toString().trim();
				// A null current account is reported with the same empty-code toast, and no
				// request is sent.
				if (LibStringUtil.isNullOrEmpty(tAuthCode) || mLibAccount == null) {
					LibToastManager.makeToast(LibBindPhoneActivity.this, "您输入的验证码为空");
				}else {
					if (LibNetworkUtil.getInstance(LibBindPhoneActivity.this).getNetworkType() != -1) {
						new BindPhoneTask(LibBindPhoneActivity.this, tAuthCode).execute();
				    } else {
					    LibToastManager.makeToast(LibBindPhoneActivity.this, "请检查网络连接");
				    }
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
	
	/**
	 * Returns true only for a non-empty string that LibStringUtil.isPhone accepts; otherwise it
	 * shows the matching toast and returns false.
	 */
	private boolean checkPhone(String phone) {
		boolean result = false;
		if (LibStringUtil.isNullOrEmpty(phone)) {
			LibToastManager.makeToast(LibBindPhoneActivity.this, "手机号不能为空！");
		} else if (LibStringUtil.isPhone(phone)) {
			result = true;
		} else {
			LibToastManager.makeToast(LibBindPhoneActivity.this, "手机号格式不正确！");
		}
		return result;
	}

	/**
	 * Runs the bind request off the main thread, with a progress dialog shown from onPreExecute
	 * until onPostExecute.
	 */
	class BindPhoneTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private ProgressDialog dialog;
		private String authcode;

		public BindPhoneTask(Context context, String authcode) {
			super();
			this.context = context;
			this.authcode = authcode;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			String result = downloader.bindPhoneNumber(mLibAccount, mPhoneNum,
					authcode);
			// An empty response is mapped to null so onPostExecute shows the connection-failure
			// toast; any other non-success text passes through as the message to show.
			if (TextUtils.isEmpty(result)) {
				result = null;
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				// On success the current account's phone is set, the account is stored back on the
				// platform and persisted through updatePhone, all before the UI thread sees the
				// result.
				LibAccount tAccount = LibPlatform.getInstance()
						.getCurrentAccount();
				tAccount.setPhone(mPhoneNum);
				LibPlatform.getInstance().setCurrentAccount(tAccount);
				LibDBInstance.getInstance(LibBindPhoneActivity.this)
						.updatePhone(tAccount);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				LibToastManager.makeToast(LibBindPhoneActivity.this,
						"网络连接失败!");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibToastManager.makeToast(LibBindPhoneActivity.this, "手机绑定成功!");
				LibPlatform.getInstance().notifyAccountObserversUpdate();
				// A caller whose onActivityResult accepts this code, as LibCancelBindActivity's
				// does, can pass it on and close as well.
				setResult(LibConstants.RESULT_CODE_SETTING_FINISH_FALSE);
				finish();
			} else {
				// Any other non-empty response is shown to the user as-is.
				LibToastManager.makeToast(LibBindPhoneActivity.this, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(LibBindPhoneActivity.this);
				dialog.setMessage("正在验证验证码...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

	}

	class SendAuthCodeTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private String phone;

		public SendAuthCodeTask(Context context, String phone) {
			super();
			this.context = context;
			this.phone = phone;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			// Sends the phone through checkUserName. An empty response is treated as a network
			// failure, the success text confirms the code was sent, and anything else is shown as
			// the server's message.
			return downloader.checkUserName(phone);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibBindPhoneActivity.this,
						"网络连接失败！");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibToastManager.makeToast(LibBindPhoneActivity.this, "验证码已发送！");
			} else {
				LibToastManager.makeToast(LibBindPhoneActivity.this, result);
			}
		}
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		// Only non-empty saved values are written back; otherwise the fields keep what the rebuilt
		// layout gives them.
		if (!TextUtils.isEmpty(mPhone)) {
			mPhoneEditText.setText(mPhone);
		}
		if (isFocusPhone) {
			mPhoneEditText.requestFocus();
		}
		if (!TextUtils.isEmpty(mAuthCode)) {
			mAuthCodeEditText.setText(mAuthCode);
		}
		if (isFocusAuthCode) {
			mAuthCodeEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty text is stored as an empty string, which restore then skips.
		if (!TextUtils.isEmpty(mPhoneEditText.getText().toString())) {
			mPhone = mPhoneEditText.getText().toString();
		} else {
			mPhone = "";
		}
		if (mPhoneEditText.isFocused()) {
			isFocusPhone = true;
		} else {
			isFocusPhone = false;
		}

		if (!TextUtils.isEmpty(mAuthCodeEditText.getText().toString())) {
			mAuthCode = mAuthCodeEditText.getText().toString();
		} else {
			mAuthCode = "";
		}
		if (mAuthCodeEditText.isFocused()) {
			isFocusAuthCode = true;
		} else {
			isFocusAuthCode = false;
		}
	}
}
