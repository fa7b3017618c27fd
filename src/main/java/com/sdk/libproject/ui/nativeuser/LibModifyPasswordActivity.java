/*
 * Sets a new password for the account passed in the intent and signs the user in with the server's
 * reply. The confirm button validates both fields with checkPwd, stores the value in mPassword and
 * runs ModifyPasswordTask. That task picks the email or phone reset call by the account's form. On
 * success the returned account is saved and the screen closes with RESULT_OK; on failure the
 * server's message, or a network message, replaces the tip. saveDataBeforeConfigurationChanged and
 * restoreDataFromLastConfiguration carry typed text and focus across a configuration change.
 */
package com.sdk.libproject.ui.nativeuser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * 密码修改界面
 */
public class LibModifyPasswordActivity extends BaseActivity {

	private EditText mNewPwdEditText;
	private EditText mCheckNewPwdEditText;

	/**
	 * Account from the intent; whether it is an email decides which reset call is made.
	 */
	private String mAccount;
	/**
	 * Password sent to the server, set from the confirmation field only after checkPwd passes.
	 */
	private String mPassword;
	/**
	 * This and the next three fields hold typed text and focus saved before a configuration change
	 * and put back afterwards.
	 */
	private String mNewPwd;
	private String mCheckNewPwd;
	private TextView mTip;
	private boolean isFocusNewPwd;
	private boolean isFocusCheckNewPwd;

	/**
	 * Returns true only if both values are non-empty, the confirmation is 6 to 16 characters and
	 * the two match; each failure writes its message in red to mTip. Example: "abc12" twice fails
	 * on length, "abcdef" with "abcdeg" fails on mismatch.
	 */
	private boolean checkPwd(String newPwd, String checkNewPwd) {

		if (LibStringUtil.isNullOrEmpty(newPwd) || LibStringUtil.isNullOrEmpty(checkNewPwd)) {

			mTip.setText("密码不能为空！");
			mTip.setTextColor(0xffdc0403);
			return false;
		}

		if (checkNewPwd.length() < 6 || checkNewPwd.length() > 16) {

			mTip.setText("密码过长或过短（6-16字符）");
			mTip.setTextColor(0xffdc0403);
			return false;
		}

		if (!newPwd.equals(checkNewPwd)) {

			mTip.setText("两次输入的密码不一致");
			mTip.setTextColor(0xffdc0403);
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * activity初始化数据函数，一般和intent相关
	 */
	@Override
	protected void initData(Intent intent) {

		mAccount = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
		setIsSameLayoutBetweenLandAndPort(false);
	}

	/**
	 * 初始化标题函数
	 */
	@Override
	protected void initTitle() {

		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleMiddleTextView.setText("忘记密码");
	}

	/**
	 * activity的初始化view函数
	 */
	@Override
	protected void initViews() {

		setContentLayout(getResId("lib_reset_password", "layout"));

		mTip = (TextView) findViewById(getResId("lib_password_edit_tip", "id"));
		// The tip starts black; checkPwd turns it red on a failed check.
		mTip.setText("请输入新密码");
		mTip.setTextColor(Color.BLACK);
		mTip.setVisibility(View.VISIBLE);

		mNewPwdEditText = (EditText) findViewById(getResId("lib_oldpwd", "id"));
		mCheckNewPwdEditText = (EditText) findViewById(getResId("lib_newpwd", "id"));

		Button confirm = (Button) findViewById(getResId("lib_confirm", "id"));

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = mNewPwdEditText.getText().toString().trim();
				String checkNewPwd = mCheckNewPwdEditText.getText().toString().trim();
				if (checkPwd(newPwd, checkNewPwd)) {
					// The confirmation value is sent; checkPwd has already made it equal to the
					// first field.
					mPassword = checkNewPwd;
					if (LibNetworkUtil.getInstance(LibModifyPasswordActivity.this).getNetworkType() == -1) {
						LibToastManager.makeToast(LibModifyPasswordActivity.this, "请检查网络连接");
					}
					else {
						new ModifyPasswordTask().execute();
					}
				}
			}
		});
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();

		// Saved text that is empty is skipped, so nothing is written into the field.
		if (!TextUtils.isEmpty(mNewPwd)) {
			mNewPwdEditText.setText(mNewPwd);
		}

		if (isFocusNewPwd) {
			mNewPwdEditText.requestFocus();
		}

		if (!TextUtils.isEmpty(mCheckNewPwd)) {
			mCheckNewPwdEditText.setText(mCheckNewPwd);
		}

		if (isFocusCheckNewPwd) {
			mCheckNewPwdEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();

		// Empty text is saved as "", which the restore step skips.
		if (!TextUtils.isEmpty(mNewPwdEditText.getText().toString())) {
			mNewPwd = mNewPwdEditText.getText().toString();
		}
		else {
			mNewPwd = "";
		}

		isFocusNewPwd = mNewPwdEditText.isFocused();

		if (!TextUtils.isEmpty(mCheckNewPwdEditText.getText().toString())) {
			mCheckNewPwd = mCheckNewPwdEditText.getText().toString();
		}
		else {
			mCheckNewPwd = "";
		}

		isFocusCheckNewPwd = mCheckNewPwdEditText.isFocused();
	}

	private class ModifyPasswordTask extends AsyncTask<Integer, Integer, Integer> {

		private ProgressDialog dialog;
		private String message;

		@Override
		protected Integer doInBackground(Integer... params) {

			int resultCode;

			LibDownloader downloader = new LibDownloader(LibModifyPasswordActivity.this);
			String jsonStr;
			// Anything isEmail does not accept is sent as a phone number.
			if (LibStringUtil.isEmail(mAccount)) {
				jsonStr = downloader.resetPasswordByEmail(mAccount, mPassword);
			}
			else {
				jsonStr = downloader.resetPasswordByPhone(mAccount, mPassword);
			}

			// A success also logs the user in with the returned account as a native account.
			// That is why onPostExecute uploads a login log.
			if (LibJsonHelper.getResultCode(jsonStr) == LibHttpResponseCode.CODE_SUCC) {

				LibAccount result = LibJsonHelper.getLoginAccount(jsonStr);
				result.setPlatform(LibAccount.PLATFORM_173);
				LibAccountManager.loginSuc(LibModifyPasswordActivity.this, result);
				resultCode = LibHttpResponseCode.CODE_SUCC;
			}
			else {

				// The failure message is shown in mTip with whatever color the tip already has.
				// No response at all means the server could not be reached.
				message = TextUtils.isEmpty(jsonStr) ? "网络连接失败！" : LibJsonHelper.getResultMessage(jsonStr);
				resultCode = LibHttpResponseCode.CODE_FAIL;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();
			}

			if (result == LibHttpResponseCode.CODE_SUCC) {
				LibPlatformLog.getInstance().uploadOperatorLog(LibModifyPasswordActivity.this, LibPlatformLog.ACTION_LOGIN);
				LibModifyPasswordActivity.this.setResult(Activity.RESULT_OK);
				LibModifyPasswordActivity.this.finish();
			}
			else {
				// message is set in doInBackground only on the failure branch, which is the only
				// case that reaches here.
				mTip.setText(message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Each click starts a new task, so the dialog is created once per request.
			if (dialog == null) {
				dialog = new ProgressDialog(LibModifyPasswordActivity.this);
				dialog.setMessage("正在修改密码");
			}

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
