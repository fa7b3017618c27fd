/*
 * Tells the user the current account has not yet activated this game and sends the entered
 * activation code to the server. The submit button checks that the code is not empty, then
 * SendCodeToActivateGameTask posts it; on a success code it marks the account active, saves it,
 * uploads a login log, fetches bind info and closes with RESULT_OK. The title's back control and
 * the back key both run LogoutTask instead, which logs the account out in the database, clears the
 * platform's current account and opens the account selection page. LibViewMappingUtil fills the
 * annotated view fields, so it must run before they are used.
 */
package com.sdk.libproject.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

/**
 * 激活游戏
 */
public class LibGameActivationActivity extends BaseActivity {
	/**
	 * Filled by LibViewMappingUtil.mapView in initViews from the id named in the annotation; it is
	 * null before that.
	 */
	@LibViewMapping(str_ID = "lib_activation_desc", type = "id")
	private TextView mDescriptionTextView;

	@LibViewMapping(str_ID = "lib_input_activation_num", type = "id")
	private EditText mActivationNumEditText;

	@LibViewMapping(str_ID = "lib_submit", type = "id")
	private Button mSubmitButton;

	/**
	 * 检查激活码
	 * 
	 * @param code
	 *            激活码
	 * @return 检查通过返回true，否则返回false
	 */
	private boolean checkCode(String code) {
		// 激活码不能为空
		if (TextUtils.isEmpty(code)) {
			// Only emptiness is checked here; whether the code is valid is left to the server.
			LibToastManager.makeToast(LibGameActivationActivity.this, "激活码输入不能为空");
			return false;
		}
		return true;
	}

	@Override
	protected void initData(Intent intent) {
		super.initData(intent);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出登录
				new LogoutTask().execute();
			}
		});
		mTitleMiddleTextView.setText("账号激活");
		mTitleRightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initViews() {
		View viewLayout = getLayoutInflater().inflate(
				getResId("lib_activity_activate_game", "layout"),
				mContentRootView, true);
		// Must run before any annotated field is touched below.
		LibViewMappingUtil.mapView(this, viewLayout);// mapping view

		// 设置账号提示描述文字
		LibAccount account = mLibPlatform.getCurrentAccount();
		String loginAccountName = account.getNick();
		String desText = "帐号" + loginAccountName + "尚未激活本游戏";
		// indexOf finds the nick's first occurrence; e.g. nick abc gives span 2 to 5, just after
		// the two-character prefix.
		int startIndex = desText.indexOf(loginAccountName), endIndex = startIndex
				+ loginAccountName.length();
		SpannableStringBuilder ssb = new SpannableStringBuilder(desText);
		// 需要将它的颜色设置为红色;
		ssb.setSpan(new ForegroundColorSpan(0xFFFF0000), startIndex, endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 需要将它的字体设置为黑体
		ssb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mDescriptionTextView.setText(ssb);

		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = mActivationNumEditText.getText().toString()
						.trim();
				if (checkCode(code)) {
					// 提交激活游戏任务
					new SendCodeToActivateGameTask(
							LibGameActivationActivity.this, code).execute();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 退出登录
		new LogoutTask().execute();
	}

	/**
	 * 发送激活码到服务器进行激活游戏
	 */
	class SendCodeToActivateGameTask extends AsyncTask<String, String, String> {
		private Context mContext;
		private String mCode;
		private ProgressDialog dialog;

		/**
		 * 提交激活游戏任务
		 * 
		 * @param code
		 *            激活码
		 */
		public SendCodeToActivateGameTask(Context context, String code) {
			mContext = context;
			mCode = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在发送请求，请稍候...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response text; an empty result is handled in onPostExecute as a
			// failed request.
			return new LibDownloader(mContext).activeGame(mCode);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (!TextUtils.isEmpty(result)) {
				LibBaseResult libBaseResult = LibJsonHelper
						.getBaseResult(result);
				// The server's message is shown for every code; the "" prefix turns a null message
				// into the text null.
				LibToastManager.makeToast(mContext, "" + libBaseResult.getMsg());
				// Only success counts; any other code leaves the user on this page to try again.
				if (libBaseResult.getCode() == LibHttpResponseCode.CODE_SUCC) {// 激活成功
					// 激活登录
					LibAccount account = mLibPlatform.getCurrentAccount();
					account.setActiveState(true);
					LibAccountManager.updateAccount(mContext, account);
					// 上传登录日志
					LibPlatformLog.getInstance().uploadOperatorLog(mContext,
							LibPlatformLog.ACTION_LOGIN);
					// 获取绑定信息
					mLibPlatform.getBindInfo(mContext);
					// Started without a caller awaiting the result (the auto-login), this page
					// finishes the login itself.
					if (getCallingActivity() == null) {
						mLibPlatform.finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
					}
					// 返回
					setResult(Activity.RESULT_OK);
					finish();
				}
			} else {
				// Reached only when no response came back; the page stays open.
				LibToastManager.showFailToast(mContext, "请求失败，请稍后重试！");
			}
		}
	}

	private class LogoutTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Writes the logout on a worker thread, then clears the platform's current account.
			LibDBInstance.getInstance(LibGameActivationActivity.this)
					.setAccountLogout(LibPlatform.getInstance().getCurrentAccount());
			LibPlatform.getInstance().setCurrentAccount(null);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Intent intent = new Intent(LibGameActivationActivity.this,
					LibSelectAccountActivity.class);
			// REORDER_TO_FRONT brings an existing selection page forward instead of starting a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finishSelf();
		}

	}
}
