/*
 * Signs a user in with account and password and stores the returned account. The layout is
 * inflated and its views bound to the annotated fields by LibViewMappingUtil. The login button
 * checks input and connectivity, then LoginTask calls the server off the main thread and saves the
 * account on success. onPostExecute logs the login and either starts game activation or fetches
 * bind info and closes with RESULT_OK. Password recovery, registration and activation are started
 * for a result, and onActivityResult closes this screen when any of them returns RESULT_OK.
 */
package com.sdk.libproject.ui.nativeuser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.login.LibGameActivationActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * 用户登录界面
 */
@LibViewMapping(str_ID = "lib_activity_login", type = "layout")
public class LibLoginActivity extends BaseActivity {

	/**
	 * Annotated fields are set by LibViewMappingUtil.mapView from the id in the annotation and
	 * stay null until initViews has run.
	 */
	@LibViewMapping(str_ID = "lib_account", type = "id")
	private EditText mAccountEditText;

	/**
	 * Account from the intent used to prefill the field; null or empty leaves it blank.
	 */
	private String mAccountName;

	@LibViewMapping(str_ID = "lib_password", type = "id")
	private EditText mPasswordEditText;

	@LibViewMapping(str_ID = "lib_login_button", type = "id")
	private Button mLoginButton;

	@LibViewMapping(str_ID = "lib_register", type = "id")
	private TextView mRegisterTextView;

	@LibViewMapping(str_ID = "lib_forget_password", type = "id")
	private TextView mForgetPwdTextView;

	@LibViewMapping(str_ID = "lib_password_error_tip", type = "id")
	private TextView mTipsTextView;

	@Override
	protected void initData(Intent intent) {
		mAccountName = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("用户登录");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {

		// 通过注解方式将布局中的控件映射到成员变量
		LayoutInflater inflater = getLayoutInflater();
		// The annotated fields resolve only when mapView runs on this inflated view, so every
		// listener below must be set after it.
		View view = inflater.inflate(getResId("lib_activity_login", "layout"), mContentRootView, true);
		LibViewMappingUtil.mapView(this, view);

		if (!LibStringUtil.isNullOrEmpty(mAccountName)) {
			mAccountEditText.setText(mAccountName);
		}

		mForgetPwdTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibLoginActivity.this, LibSendVerifyTypeActivity.class);
				// Both children lead to onActivityResult, where any RESULT_OK from a child closes
				// this screen with RESULT_OK.
				startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBFORGET_PASSWORD);
			}
		});

		mRegisterTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibLoginActivity.this, LibRegisterActivity.class);
				startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBREGISTER);
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both values are trimmed, so whitespace-only input counts as empty and shows the
				// tip instead of calling the server.
				String account = mAccountEditText.getText().toString().trim();
				String password = mPasswordEditText.getText().toString().trim();

				if (!LibStringUtil.isNullOrEmpty(account) && !LibStringUtil.isNullOrEmpty(password)) {

					// A network type of -1 is treated as no connection, and no task is started.
					if (LibNetworkUtil.getInstance(LibLoginActivity.this).getNetworkType() == -1) {

						LibToastManager.makeToast(LibLoginActivity.this, "请检查网络连接");
					}
					else {

						new LoginTask(LibLoginActivity.this, account, password).execute();
					}
				}
				else {

					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("帐号或密码不能为空！");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume hides the error tip, for example after returning from registration or
		// password recovery.
		mTipsTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Result string is null when no response arrived, otherwise the server's result message;
	 * onPostExecute chooses the UI from it.
	 */
	class LoginTask extends AsyncTask<Integer, Integer, String> {

		private Context context;
		private String account;
		private String password;

		private ProgressDialog dialog;

		public LoginTask(Context context, String account, String password) {
			this.context = context;
			this.account = account;
			this.password = password;
		}

		@Override
		protected String doInBackground(Integer... params) {

			String resultMessage = null;
			LibDownloader downloader = new LibDownloader(context);

			String jsonStr = downloader.login(account, password);
			// A null or empty response returns null, which onPostExecute shows as a network
			// failure.
			if (TextUtils.isEmpty(jsonStr)) {
				return resultMessage;
			}

			resultMessage = LibJsonHelper.getResultMessage(jsonStr);

			// loginSuc runs here on the background thread; onPostExecute then reads mLibPlatform's
			// current account for its active state.
			if (resultMessage.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibAccount result = LibJsonHelper.getLoginAccount(jsonStr);
				result.setPlatform(LibAccount.PLATFORM_173);
				LibAccountManager.loginSuc(LibLoginActivity.this, result);
			}

			return resultMessage;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();
			}

			if (result == null) {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("网络连接失败！");
			}
			else {
				// An empty message shows a data failure; any other message that is not the success
				// text is shown as-is in the tip.
				if (result.equals("")) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("数据获取失败！");
				}
				else {
					if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {

						LibPlatformLog.getInstance().uploadOperatorLog(context, LibPlatformLog.ACTION_LOGIN);

						if (!mLibPlatform.getCurrentAccount().getActiveState()) {

							Intent intent = new Intent(LibLoginActivity.this, LibGameActivationActivity.class);
							// onActivityResult closes this screen once activation returns
							// RESULT_OK.
							startActivityForResult(intent, LibConstants.REQUEST_CODE_ACTIVE_GAME);
						}
						else {

							mLibPlatform.getBindInfo(mContext);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
					else {
						mTipsTextView.setVisibility(View.VISIBLE);
						mTipsTextView.setText(result);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Each click creates a new task, so each request gets its own dialog.
			if (dialog == null) {
				dialog = new ProgressDialog(LibLoginActivity.this);
				dialog.setMessage("正在验证帐号和密码...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
