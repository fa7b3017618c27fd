/*
 * Collects a nickname and a password, typed twice, for an account whose email or phone number
 * arrives in the launching intent, and sends them to the server to complete that account. A click
 * on confirm runs the checks in order: the two passwords must match, then checkUserInfo must pass,
 * then a network must be present. Only then does it start PerfectAccountTask. On the success
 * message the task logs in with the updated account on its worker thread. Back on the UI thread it
 * uploads a registration log, sets RESULT_OK and finishes. Any other non-empty reply is shown in
 * the tips view.
 */
package com.sdk.libproject.ui.perfectaccount;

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
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.UnsupportedEncodingException;

public class LibSetNickNameActivity extends BaseActivity {

	private TextView mAccountTextView;
	private TextView mTipsTextView;
	private EditText  mNicknameEditText;
	private EditText  mPwdEditText;
	private EditText  mCheckPwdEditText;
	private Button    mConfirmButton;
	private LibAccount mLibAccount;
	
	private String accountName;
	
	private String mNickName;
	private boolean isFocusNickName;
	private String mPwd;
	private boolean isFocusPwd;
	private String mCheckPwd;
	private boolean isFocusCheckPwd;
	
	/**
	 * Returns true only if both strings are non-empty, the nickname is 4 to 16 bytes in GBK and
	 * the password is at least 6 bytes in the platform's default charset. Otherwise it shows the
	 * first failing reason in the tips view and returns false. Example: GBK uses 2 bytes for each
	 * Chinese character, so a two-character Chinese nickname is 4 bytes and passes, while "abc" is
	 * 3 bytes and fails.
	 */
	private boolean checkUserInfo(String name, String password) {
		boolean result = false;
		if (LibStringUtil.isNullOrEmpty(name) || LibStringUtil.isNullOrEmpty(password)) {
			mTipsTextView.setVisibility(View.VISIBLE);
			mTipsTextView.setText("昵称或者密码不能为空！");
		} else {
			try {
				// The limit counts encoded bytes, not characters, so a Chinese nickname may have
				// at most 8 characters but an ASCII one may have 16.
				if (name.getBytes("GBK").length < 4 || name.getBytes("GBK").length > 16) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("昵称的长度必须为4-16个字符！");
				} else if (password.getBytes().length < 6) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("密码长度最少为6位！");
				} else {
					result = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// encoding unavailable: the length checks are skipped
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected void initData(Intent data) {
		// Read once here and used only as the template copied by PerfectAccountTask.
		mLibAccount = LibPlatform.getInstance().getCurrentAccount();
		// The extra is read from getIntent(), not from the data parameter. It must be present,
		// because initViews calls contains on it.
		accountName = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("完善帐号");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_setuserinfo", "layout"));
		mAccountTextView = (TextView) findViewById(getResId("lib_account", "id"));
		mTipsTextView = (TextView) findViewById(getResId("error_tips", "id"));
		mNicknameEditText = (EditText) findViewById(getResId("lib_name", "id"));
		mPwdEditText = (EditText) findViewById(getResId("lib_password", "id"));
		mCheckPwdEditText = (EditText) findViewById(getResId("lib_password_again", "id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		String accountMsg = null;
		// An "@" is the only test that picks the email wording over the phone wording. The same
		// test decides email versus phone in LibVerifyAuthCodeActivity.sendAuthCode.
		if(accountName.contains("@")){
			accountMsg = String.format("您填写的邮箱是：<font color = '#dc0403'>%s</font>其将与帐号绑定，请确认后设置昵称密码", accountName);
		}else{
			accountMsg = String.format("您填写的手机号是：<font color = '#dc0403'>%s</font>其将与帐号绑定，请确认后设置昵称密码", accountName);
		}
		// Html.fromHtml turns the font tag into a coloured span, so the account shows in red
		// inside the sentence.
		mAccountTextView.setText(Html.fromHtml(accountMsg));
		mConfirmButton.setText("进入游戏平台");
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mNicknameEditText.getText().toString().trim();
				String password = mPwdEditText.getText().toString().trim();
				String repassword = mCheckPwdEditText.getText().toString().trim();
				// The fields are trimmed before comparing. If both passwords are empty they count
				// as a match and fall through to checkUserInfo, which reports the empty field.
				if (!password.equals(repassword)) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("密码输入错误！");
				} else {
					if (checkUserInfo(name, password)) {
						int network = LibNetworkUtil.getInstance(LibSetNickNameActivity.this).getNetworkType();
						// The code treats -1 from getNetworkType as "no connection" and sends no
						// request.
						if(network == -1){
							LibToastManager.makeToast(LibSetNickNameActivity.this, "请检查网络连接");
						}else{
							new PerfectAccountTask(LibSetNickNameActivity.this, name, password).execute();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Works in the outer activity's state. It reads mLibAccount and accountName, writes the tips
	 * view and finishes the activity. A new instance is created for each click.
	 */
	class PerfectAccountTask extends AsyncTask<Integer,Integer,String>{

		private Context context;
		private String nickName;
		private String password;
		private ProgressDialog dialog;
		
		public PerfectAccountTask(Context context,String nickName,String password){
			this.context = context;
			this.nickName = nickName;
			this.password = password;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The account sent to the server is built from the current account, with the bound
			// email or phone as user name, the new nick and the native platform. The password
			// travels as a separate argument.
			LibAccount currentAccount = LibAccount.newAccount(mLibAccount);
			currentAccount.setUserName(accountName);
			currentAccount.setNick(nickName);
			currentAccount.setPlatform(LibAccount.PLATFORM_173);
			String result = new LibDownloader(context).updateUserInfo(currentAccount, password);
			// An empty reply becomes null, so onPostExecute reports a network failure for both
			// null and empty.
			if(TextUtils.isEmpty(result))
			{
				result = null;
			}else{
				if(result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)){
					// The login runs on the worker thread, before onPostExecute finishes the
					// screen. It uses the same copied account that was sent to the server.
					LibAccountManager.loginSuc(LibSetNickNameActivity.this, currentAccount);
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it never outlives the result handling.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}

			if(result == null){
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("网络连接失败！");
			}else{
				if(result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)){
					LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_REG);
					setResult(RESULT_OK);
					finish();
				}else{
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText(result);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task builds its own dialog, because the field starts null in each new instance.
			if(dialog == null){
				dialog = new ProgressDialog(LibSetNickNameActivity.this);
				dialog.setMessage("正在注册帐号...");
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen hides any error left from an earlier attempt.
		mTipsTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if(!TextUtils.isEmpty(mNickName)){
			mNicknameEditText.setText(mNickName);
		}
		if(isFocusNickName){
			mNicknameEditText.requestFocus();
		}
		if(!TextUtils.isEmpty(mPwd)){
			mPwdEditText.setText(mPwd);
		}
		if(isFocusPwd){
			mPwdEditText.requestFocus();
		}
		if(!TextUtils.isEmpty(mCheckPwd)){
			mCheckPwdEditText.setText(mCheckPwd);
		}
		if(isFocusCheckPwd){
			mCheckPwdEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// An empty field is saved as "" rather than null. restoreDataFromLastConfiguration skips
		// empty values, so the field keeps whatever the new layout holds.
		if(!TextUtils.isEmpty(mNicknameEditText.getText().toString())){
			mNickName = mNicknameEditText.getText().toString();
		}else{
			mNickName = "";
		}
		if(mNicknameEditText.isFocused()){
			isFocusNickName = true;
		}else{
			isFocusNickName = false;
		}
		if(!TextUtils.isEmpty(mPwdEditText.getText().toString())){
			mPwd = mPwdEditText.getText().toString();
		}else{
			mPwd = "";
		}
		if(mPwdEditText.isFocused()){
			isFocusPwd = true;
		}else{
			isFocusPwd = false;
		}
		if(!TextUtils.isEmpty(mCheckPwdEditText.getText().toString())){
			mCheckPwd = mCheckPwdEditText.getText().toString();
		}else{
			mCheckPwd = "";
		}
		if(mCheckPwdEditText.isFocused()){
			isFocusCheckPwd = true;
		}else{
			isFocusCheckPwd = false;
		}
	}

}
