/*
 * Lets a player with a current account add an email or phone number, or sign in through one of
 * three other platforms by web login. Confirm checks the format locally, checks the name over the
 * network with CheckAccountTask, then sends an email to the nickname screen and a phone number to
 * the auth-code screen. Each screen reached from confirm or the platform links is started for a
 * result, and RESULT_OK from any of them is passed up and closes this screen. The exit button logs
 * out and returns to account selection, and isExit stops onDestroy from calling platformHidden in
 * that case.
 */
package com.sdk.libproject.ui.perfectaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;
import com.sdk.libproject.ui.login.LibWebViewLoginActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * 完善帐号（绑定手机号码或者邮箱）界面
 * 
 */
public class LibSetAccountActivity extends BaseActivity{
	
	/**
	 * Set only by the exit button, before logout, so onDestroy can tell a logout exit from any
	 * other way of leaving.
	 */
	private boolean isExit = false;		//是否点击了退出按钮
	private boolean isFocusAccount;		//账号输入框是否获取焦点
	
	private LibAccount mLibAccount;		//当前玩家的帐号对象
	private String mAccount;			//输入的邮箱或手机号码		
	
	private Button mExitButton;			//退出按钮
	private Button mConfirmButton;		//确认按钮
	private EditText mAccountEditText;	//账号输入框
	private TextView mTipsTextView;		//提示文本（可含超链接）
	private TextView mWeiboTextView;	//微博登录
	private TextView mQQTextView;		//QQ登录
	private TextView mTortatixTextView;	//完美登录

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("完善帐号");
	}

	@Override
	protected void initData(Intent mIntent) {
		mLibAccount = LibPlatform.getInstance().getCurrentAccount();
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_setaccount", "layout"));

		mAccountEditText = (EditText) findViewById(getResId("lib_account", "id"));
		mTipsTextView = (TextView) findViewById(getResId("lib_tip", "id"));
		// LinkMovementMethod makes links inside the tip text respond to taps.
		mTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		mExitButton = (Button) findViewById(getResId("lib_exit", "id"));
		mWeiboTextView = (TextView) findViewById(getResId("lib_weibo_set_account", "id"));
		mQQTextView =  (TextView) findViewById(getResId("lib_qq_set_account", "id"));
		mTortatixTextView = (TextView) findViewById(getResId("lib_tortatix_set_account", "id"));
		
		mWeiboTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_SINA);
			}
		});
		
		mQQTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_QQ);
			}
		});
		
		mTortatixTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOtherPlatform(LibAccount.PLATFORM_PWRD);
			}
		});
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccountEditText.getText().toString().trim();
				boolean isVaild = checkAccountName(account);
				// With no current account the click does nothing, even after the format check
				// passes.
				if (isVaild && mLibAccount != null ) {
					if (LibNetworkUtil.getInstance(LibSetAccountActivity.this).getNetworkType() == -1) {
						LibToastManager.makeToast(LibSetAccountActivity.this, "请检查网络连接");
					} else {
						CheckAccountTask task = new CheckAccountTask(LibSetAccountActivity.this, account);
						task.execute();
					}
				}
			}
		});
		
		mExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExit = true;
				LibPlatform.getInstance().logoutAccount(mContext);
				
				Intent tntent = new Intent(LibSetAccountActivity.this, LibSelectAccountActivity.class);
				// REORDER_TO_FRONT brings an existing account-selection screen forward instead of
				// stacking a new copy when one is already in the task.
				tntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(tntent);
				finishSelf();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so success from web login, the nickname screen or the
		// auth-code screen alike closes this screen with RESULT_OK.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			finishSelf();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finishSelf like exit but without logout, so isExit stays false and
		// onDestroy still calls platformHidden.
		finishSelf();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isExit) {
			LibPlatform.getInstance().platformHidden();
		}
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// Only a non-empty saved account is written back, and focus is requested after the text is
		// set.
		if (!TextUtils.isEmpty(mAccount)) {
			mAccountEditText.setText(mAccount);
		}
		
		if (isFocusAccount) {
			mAccountEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		
		// An empty box is stored as "", which restore treats as nothing to write back.
		if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
			mAccount = mAccountEditText.getText().toString();
		} else {
			mAccount = "";
		}		
		isFocusAccount = mAccountEditText.isFocused();
	}

	/**
	 * 玩家登录其他平台绑定账号
	 * 
	 * @param loginType 其他登录的平台，1：qq, 2：微博登录  3：完美平台
	 */
	private void loginOtherPlatform(short loginType) {
		if (LibNetworkUtil.getInstance(LibSetAccountActivity.this).getNetworkType() == -1) {
			LibToastManager.makeToast(LibSetAccountActivity.this, "请检查网络连接");
		} else {
			Intent intent = new Intent(LibSetAccountActivity.this, LibWebViewLoginActivity.class);
			// loginType is a short, so the extra is stored as a short and must be read back as
			// one.
			intent.putExtra(LibConstants.EXTRA_PLATEFORM, loginType);
			intent.putExtra(LibConstants.EXTRA_ACCOUNT_TYPE, LibConstants.ACCOUNT_TYPE_COMPLETE);
			startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN);
		}
	}
	
	/**
	 * 根据玩家输入检查邮箱或者手机号格式
	 * 
	 * @param account 输入的邮箱或手机号码
	 * @return true 表示格式正确
	 */
	private boolean checkAccountName(String account) {
		boolean isVaild = false;
		// Empty input gets its own toast; otherwise the input passes when either isEmail or
		// isPhone accepts it.
		if (LibStringUtil.isNullOrEmpty(account)) {
			LibToastManager.makeToast(LibSetAccountActivity.this, "邮箱或手机号不能为空！");
		} else {
			if (LibStringUtil.isEmail(account) || LibStringUtil.isPhone(account)) {
				isVaild = true;
			} else {
				LibToastManager.makeToast(LibSetAccountActivity.this, "邮箱或手机号格式不正确！");
			}
		}
		
		return isVaild;
	}
	
	/**
	 * 联网检查玩家获取的帐号名有效性
	 */
	class CheckAccountTask extends AsyncTask<Integer, Integer, String>{
				
		private Context context;
		private ProgressDialog dialog;
		private String accountName;
		
		public CheckAccountTask(Context context, String account) {
			this.context = context;
			this.accountName = account;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);			
			// Returns the downloader's raw message string, which onPostExecute checks on the UI
			// thread.
			return downloader.checkUserName(accountName);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Null or empty means no usable response and is shown as a network failure; any other
			// non-success string is the server's message, shown as a toast.
			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibSetAccountActivity.this, "网络连接失败！");
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					Intent goToAccountIntent;
					int requestCode;
					// The input already passed isEmail or isPhone, so an "@" marks an email. Email
					// goes straight to the nickname screen; a phone number goes to the auth code
					// screen.
					if (accountName.contains("@")) {
						goToAccountIntent = new Intent(LibSetAccountActivity.this, LibSetNickNameActivity.class);
						requestCode = LibConstants.REQUEST_CODE_LIBSETNICKNAME;
					} else {
						goToAccountIntent = new Intent(LibSetAccountActivity.this, LibVerifyAuthCodeActivity.class);
						requestCode = LibConstants.REQUEST_CODE_LIBVERIFYAUTHCODE;
					}
					// Both routes carry the account name as EXTRA_ACCOUNT and start for a result,
					// so onActivityResult can close this screen once they succeed.
					goToAccountIntent.putExtra(LibConstants.EXTRA_ACCOUNT, accountName);
					LibSetAccountActivity.this.startActivityForResult(goToAccountIntent, requestCode);
				} else {
					LibToastManager.makeToast(LibSetAccountActivity.this, result);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each confirm click builds a new task, so a new dialog is created for each check.
			if (dialog == null) {
				dialog = new ProgressDialog(LibSetAccountActivity.this);
				dialog.setMessage("正在验证帐号...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
