/*
 * Shows the phone number or email the account is bound to and offers to change it. The button
 * sends a verification code to that address and, on success, opens LibCancelBindAuthActivity for a
 * result. An address containing "@" is treated as an email throughout, from the title and labels
 * to which send call is made. When the opened screen returns RESULT_OK or
 * RESULT_CODE_SETTING_FINISH_FALSE, this screen passes the same code to its own caller and
 * finishes, so the chain closes together.
 */
package com.sdk.libproject.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

public class LibCancelBindActivity extends BaseActivity {

	private String mBindAccount;//绑定的手机号或邮箱

	private TextView mTipsTextView;
	private TextView mBindAccountTextView;
	private Button mCancelBindButton;

	@Override
	protected void initData(Intent tIntent) {
		Intent fromIntent = getIntent();
		// initTitle and initViews both call contains on this value, so the starting intent must
		// carry EXTRA_ACCOUNT.
		mBindAccount = fromIntent.getStringExtra(LibConstants.EXTRA_ACCOUNT);
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		if (mBindAccount.contains("@")) {
			mTitleMiddleTextView.setText("绑定邮箱");
		} else {
			mTitleMiddleTextView.setText("绑定手机");
		}
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_cancelbind", "layout"));
		mTipsTextView = (TextView) findViewById(getResId("lib_tips", "id"));
		mBindAccountTextView = (TextView) findViewById(getResId("lib_bindaccount", "id"));
		mCancelBindButton = (Button) findViewById(getResId("lib_cancelbind", "id"));

		mBindAccountTextView.setText(mBindAccount);
		mCancelBindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LibNetworkUtil.getInstance(LibCancelBindActivity.this).getNetworkType() == -1) {
					LibToastManager.makeToast(LibCancelBindActivity.this, "请检查网络连接");
				} else {
					new SendAuthcodeTask(LibCancelBindActivity.this, mBindAccount).execute();
				}
			}
		});

		if (mBindAccount.contains("@")) {
			mTipsTextView.setText("您绑定的邮箱是：");
			mCancelBindButton.setText("更换邮箱");
		} else {
			mTipsTextView.setText("您绑定的手机号是：");
			mCancelBindButton.setText("更换手机号");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, including a cancel, leave this screen open so the user can send
		// again.
		if (resultCode == RESULT_OK || resultCode == LibConstants.RESULT_CODE_SETTING_FINISH_FALSE) {
			setResult(resultCode);
			finish();
		}
	}
	
	class SendAuthcodeTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private ProgressDialog dialog;
		private String bindAccount;

		public SendAuthcodeTask(Context context, String bindAccount) {
			super();
			this.context = context;
			this.bindAccount = bindAccount;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			String result = null;
			// For an email the server call takes the current account as well as the address; for a
			// phone it takes only the number.
			if (bindAccount.contains("@")) {
				result = downloader.sendEmailWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(), bindAccount);
			} else {
				result = downloader.sendPhoneNumber(bindAccount);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}

			// An empty result means the send failed; any non-success text is the server's message
			// and is shown as-is.
			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibCancelBindActivity.this, "验证码发送失败！");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				LibToastManager.makeToast(LibCancelBindActivity.this, "验证码已发送！");
				Intent intent = new Intent(LibCancelBindActivity.this, LibCancelBindAuthActivity.class);
				intent.putExtra(LibConstants.EXTRA_ACCOUNT, bindAccount);
				// This request code ties the auth screen's result to onActivityResult above.
				startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBCANCELBINDAUTH);
			} else {
				LibToastManager.makeToast(LibCancelBindActivity.this, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(LibCancelBindActivity.this);
				dialog.setMessage("正在发送验证码，请稍候");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
