/*
 * Asks for an email address to bind to the current account and sends a verification code to it. A
 * click first checks the format and the network. Then SendAuthcodeTask asks the server about the
 * name with checkUserName, and sends the code mail only if that reply is the success message. On a
 * successful send it opens LibBindEmailAuthActivity for a result. onActivityResult passes
 * RESULT_OK or RESULT_CODE_SETTING_FINISH_FALSE upward and finishes, so both screens close
 * together.
 */
package com.sdk.libproject.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

public class LibBindEmailActivity extends BaseActivity {

	private EditText mEmailEditText;
	private Button   mConfirmButton;
	
	private String mEmail;
	private boolean isFocusEmail;
	
	/**
	 * Returns true only for a non-empty string that LibStringUtil.isEmail accepts. On failure it
	 * shows a toast naming the problem.
	 */
	private boolean checkEmail(String email){
		boolean result = false;
		if(LibStringUtil.isNullOrEmpty(email)){
			LibToastManager.makeToast(this, "邮箱不能为空！");
		}else if(!LibStringUtil.isEmail(email)){
			LibToastManager.makeToast(this, "邮箱格式不正确！");
		}else{
			result = true;
		}
		return result;
	}
	
	@Override
	protected void initData(Intent data) {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("绑定邮箱");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_bindemail", "layout"));
		mEmailEditText = (EditText) findViewById(getResId("lib_email", "id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEmailEditText.getText().toString().trim();
				if(checkEmail(email)){
					int network = LibNetworkUtil.getInstance(LibBindEmailActivity.this).getNetworkType();
					// The code treats -1 as "no connection" and starts no task.
					if(network == -1){
						LibToastManager.makeToast(LibBindEmailActivity.this, "请检查网络连接");
					}else{
						new SendAuthcodeTask(LibBindEmailActivity.this, email).execute();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other code, such as a plain back press from the auth screen, keeps this screen open
		// so the user can try another address.
		if(resultCode==RESULT_OK||resultCode == LibConstants.RESULT_CODE_SETTING_FINISH_FALSE){
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if(!TextUtils.isEmpty(mEmail)){
			mEmailEditText.setText(mEmail);
		}
		if(isFocusEmail){
			mEmailEditText.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// An empty field is saved as "", which the restore step skips.
		if(!TextUtils.isEmpty(mEmailEditText.getText().toString())){
			mEmail = mEmailEditText.getText().toString();
		}else{
			mEmail = "";
		}
		if(mEmailEditText.isFocused()){
			isFocusEmail = true;
		}else{
			isFocusEmail = false;
		}
	}
	
	/**
	 * Sends two requests one after the other on the same downloader. The second runs only if the
	 * first returns the success message.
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
			LibDownloader downloader = new LibDownloader(context);
			// 检查邮箱是否被绑定过
			String result = downloader.checkUserName(email);
			// An empty reply becomes null. A non-success reply from checkUserName is returned
			// unchanged and shown as a toast without any code being sent.
			if (TextUtils.isEmpty(result)) {
				result = null;
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					result = downloader.sendEmailWithAccountInfo(LibPlatform.getInstance().getCurrentAccount(), email);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// isEmpty covers both the null from a network failure and an empty reply.
			if (TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibBindEmailActivity.this, "验证码发送失败！");
			} else {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					LibToastManager.makeToast(LibBindEmailActivity.this, "验证码已发送！");
					Intent intent = new Intent(LibBindEmailActivity.this,LibBindEmailAuthActivity.class);
					intent.putExtra(LibConstants.EXTRA_ACCOUNT, email);
					// The result is handled in onActivityResult.
					startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBBINDEMAILAUTH);
				} else {
					LibToastManager.makeToast(LibBindEmailActivity.this, result);
				}
			}
		}
	}
}
