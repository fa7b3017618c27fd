/*
 * Collects a nickname and password for an account name received through the intent, checks them
 * locally, then registers over the network with RegisterTask. A confirm click runs checkUserInfo,
 * then the network check, then starts the task. The task registers and logs the new account in off
 * the UI thread, and onPostExecute then opens activation or finishes with RESULT_OK. The save and
 * restore overrides carry typed text and focus across a configuration change through the fields
 * below.
 */
package com.sdk.libproject.ui.nativeuser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.login.LibGameActivationActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.UnsupportedEncodingException;

/**
 * 设置用户信息界面
 */
public class LibSetUserInfoActivity extends BaseActivity{
	
	/**
	 * These three strings hold text only between saveDataBeforeConfigurationChanged and
	 * restoreDataFromLastConfiguration; what gets sent is read fresh from the boxes on each click.
	 */
	private String mNickName;			//昵称
	private String mPwd;				//密码
	private String mPwdAgain;			//确认密码
	private String mAccount;			//账号
	
	private boolean isFocusNickName;	//是否获取了昵称焦点
	private boolean isFocusPwd;			//是否获取了密码焦点
	private boolean isFocusPwdAgain;	//是否获取了确认密码焦点
	
	private Button mConfirmButton;		//确认按钮
	
	private EditText mNameEditText;		//昵称输入框
	private EditText mPwdEditText;		//密码输入框
	private EditText mPwdAgainEditText;	//确认密码输入框
	
	private TextView mAccountTextView;	//显示账号的文本
	private TextView mTipsTextView;		//提示错误的文本
	
	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("注册帐号");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData(Intent mIntent) {
		mAccount = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_setuserinfo", "layout"));
		mAccountTextView = (TextView)findViewById(getResId("lib_account", "id"));
		mTipsTextView = (TextView)findViewById(getResId("error_tips", "id"));
		mNameEditText = (EditText)findViewById(getResId("lib_name", "id"));
		mPwdEditText = (EditText)findViewById(getResId("lib_password", "id"));
		mPwdAgainEditText = (EditText)findViewById(getResId("lib_password_again", "id"));
		mConfirmButton = (Button)findViewById(getResId("lib_confirm", "id"));
		
		// Html.fromHtml turns the font tag into a coloured span around the account name.
		String str = String.format("你填写的帐号是<font color = '#dc0403'>%s</font>，请设置你的昵称和登录密码", mAccount);
		mAccountTextView.setText(Html.fromHtml(str));
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three inputs are trimmed, so surrounding spaces never count toward the
				// length limits and are not part of the password sent.
				String nickName = mNameEditText.getText().toString().trim();
				String pwd = mPwdEditText.getText().toString().trim();
				String pwdAgain = mPwdAgainEditText.getText().toString().trim();
				
				boolean isVaild = checkUserInfo(nickName, pwd, pwdAgain);
				if (isVaild) {
					// A network type of -1 is treated as no connection: only a toast is shown and
					// no task starts.
					if (LibNetworkUtil.getInstance(LibSetUserInfoActivity.this).getNetworkType() == -1) {
						LibToastManager.makeToast(LibSetUserInfoActivity.this, "请检查网络连接");
					} else {
						RegisterTask task = new RegisterTask(LibSetUserInfoActivity.this, mAccount, nickName, pwd);
						task.execute();
					}					
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any error left from an earlier attempt whenever the screen returns to the front;
		// the text stays until the next error overwrites it.
		mTipsTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		
		// Empty saved values are skipped so the boxes keep what they hold. Focus calls run in box
		// order, so if several flags were true the confirm-password box would end up focused.
		if (!TextUtils.isEmpty(mNickName)) {
			mNameEditText.setText(mNickName);
		}
		if (isFocusNickName) {
			mNameEditText.requestFocus();
		}
		if (!TextUtils.isEmpty(mPwd)) {
			mPwdEditText.setText(mPwd);
		}
		if (isFocusPwd) {
			mPwdEditText.requestFocus();
		}
		if (!TextUtils.isEmpty(mPwdAgain)) {
			mPwdAgainEditText.setText(mPwdAgain);
		}
		if (isFocusPwdAgain) {
			mPwdAgainEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		
		if (!TextUtils.isEmpty(mNameEditText.getText().toString())) {
			mNickName = mNameEditText.getText().toString();
		} else {
			mNickName = "";
		}
		isFocusNickName = mNameEditText.isFocused();
		
		if (!TextUtils.isEmpty(mPwdEditText.getText().toString())) {
			mPwd = mPwdEditText.getText().toString();
		} else {
			mPwd = "";
		}
		isFocusPwd = mPwdEditText.isFocused();
		
		if (!TextUtils.isEmpty(mPwdAgainEditText.getText().toString())) {
			mPwdAgain = mPwdAgainEditText.getText().toString();
		} else {
			mPwdAgain = "";
		}
		isFocusPwdAgain = mPwdAgainEditText.isFocused();
	}

	/**
	 * 用户输入信息检查
	 * 
	 * @param nickName 昵称
	 * @param pwd 密码
	 * @param pwdAgain 确认密码
	 * @return true 表示输入正确，false 表示输入有错误
	 */
	private boolean checkUserInfo(String nickName, String pwd, String pwdAgain) {
		boolean isVaild = false;
		// Checks stop at the first failure, so only one message shows, in this order: empty
		// nickname or password, nickname length, mismatch, password length.
		if (LibStringUtil.isNullOrEmpty(nickName) || LibStringUtil.isNullOrEmpty(pwd)) {
			mTipsTextView.setVisibility(View.VISIBLE);
			mTipsTextView.setText("昵称或者密码不能为空！");
			return false;
		}
		
		byte[] nicknameBytes;
		try {
			// Length is counted in GBK bytes, where ASCII letters take one byte and Chinese
			// characters two: "abcd" (4) passes, two Chinese characters (4) pass, one (2) fails,
			// and at most eight fit in 16.
			nicknameBytes = nickName.getBytes("GBK");
			if (nicknameBytes.length >= 4 && nicknameBytes.length <= 16) {

			} else {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("昵称的长度必须为4-16个字符！");
				return false;
			}
			
			// Mismatch is tested before password length, so a valid password with an empty confirm
			// box reports a mismatch rather than a length error.
			if (!pwd.equals(pwdAgain)) {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("两次密码输入不正确！");
				return false;
			}
			
			byte[] passwordBytes;
			passwordBytes = pwd.getBytes("GBK");
			if (passwordBytes.length >= 6 && passwordBytes.length <= 16) {
				isVaild = true;
			} else {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("密码长度为6-16位！");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// 编码不支持时跳过长度检查
			isVaild = true;
		}
		return isVaild;
	}
	
	/**
	 * 联网注册
	 * 
	 */
	class RegisterTask extends AsyncTask<Integer, Integer, String>{
		
		private Context context;
		private String account;
		private String nickName;
		private String password;
		private ProgressDialog dialog;
		
		public RegisterTask(Context context, String account, String nickName, String password) {
			this.context = context;
			this.account = account;
			this.nickName = nickName;
			this.password = password;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A null or empty response makes the task return null, which onPostExecute reports as
			// a network failure.
			LibDownloader downloader = new LibDownloader(context);
			String jsonString = downloader.register(account, nickName, password);
			String strMessage = null;
			
			if (LibStringUtil.isNullOrEmpty(jsonString)) {
				return null;
			}
			
			// The server's result message decides the outcome; on success the account is parsed
			// from the same JSON and passed to loginSuc before the UI thread sees the result.
			strMessage = LibJsonHelper.getResultMessage(jsonString);
			if (strMessage.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibAccount libAccount = LibJsonHelper.getLoginAccount(jsonString);
				// A native account; the third-party logins in LibSetAccountActivity set their own
				// platforms.
				libAccount.setPlatform(LibAccount.PLATFORM_173);
				LibAccountManager.loginSuc(LibSetUserInfoActivity.this, libAccount);
			}
			return strMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// A null result is shown as a network failure, "" as a data failure, and any other
			// non-success string as the server's own error text.
			if (result == null) {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("网络连接失败！");
			} else if(result.equals("")) {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("数据获取失败！");
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					// loginSuc has already run with the parsed account when this reads the
					// platform's current account; an inactive account opens activation while this
					// screen stays open with no result set.
					if (!mLibPlatform.getCurrentAccount().getActiveState()) {
						Intent intent = new Intent(context, LibGameActivationActivity.class);
						context.startActivity(intent);
					} else {
						LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_REG);
						mLibPlatform.getBindInfo(mContext);
						LibSetUserInfoActivity.this.setResult(RESULT_OK);
						LibSetUserInfoActivity.this.finish();
					}
				} else {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText(result);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(LibSetUserInfoActivity.this);
				dialog.setMessage("正在注册帐号...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}			
		}
	}
}
