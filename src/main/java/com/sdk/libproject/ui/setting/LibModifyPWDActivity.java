/*
 * Lets the user change the password of a platform account. Layout views are bound to the annotated
 * fields through LibViewMappingUtil before any listener is set. The confirm button rejects
 * accounts whose platform is not 0, validates the three trimmed inputs in checkPwd, checks for a
 * connection and then runs ModifyPwdTask. That task sends the current account with the old and new
 * passwords and closes the screen on success. The typed passwords and the focused box are kept in
 * fields across a configuration change through the save and restore hooks.
 */
package com.sdk.libproject.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * 修改密码界面
 */
@LibViewMapping(str_ID="lib_activity_modifypwd", type="layout")
public class LibModifyPWDActivity extends BaseActivity {
	@LibViewMapping(str_ID="lib_oldpwd", type="id")
	private EditText mOldPwdEditText;
	@LibViewMapping(str_ID="lib_newpwd", type="id")
	private EditText mNewPwdEditText;
	@LibViewMapping(str_ID="lib_checknewpwd", type="id")
	private EditText mCheckNewPwdEditText;
	@LibViewMapping(str_ID = "lib_password_edit_tip", type = "id")
	private TextView mTipsTextView;
	@LibViewMapping(str_ID = "lib_confirm", type = "id")
	private Button mConfirmButton;
	
	/**
	 * These fields hold the typed text only between saveDataBeforeConfigurationChanged and
	 * restoreDataFromLastConfiguration; the request itself never uses them.
	 */
	private String mOldPwd;
	private String mNewPwd;
	private String mCheckNewPwd;
	/**
	 * Taken from the platform in initData; when it is null, a valid form still sends nothing.
	 */
	private LibAccount mLibAccount;
	
	// 配置改变时保存以及恢复数据所用到的变量
	private boolean isFocusOldPwd;
	private boolean isFocusNewPwd;
	private boolean isFocusCheckNewPwd;
	
	/**
	 * 检查密码的合法性、以及两次输入密码的一致性
	 */
	private boolean checkPwd(String oldPwd, String newPwd, String checkNewPwd) {
		// The checks run in order and the first failure sets the tip: any empty box, then an old
		// or new password outside 6-16 characters, then a mismatch. For example, old "abcdef" with
		// new "abc12" fails on length at 5 characters; the confirmation box needs no length check
		// of its own because it must equal the new password.
		boolean flag = false;

		if (LibStringUtil.isNullOrEmpty(oldPwd)
				|| LibStringUtil.isNullOrEmpty(newPwd)
				|| LibStringUtil.isNullOrEmpty(checkNewPwd)) {
			mTipsTextView.setVisibility(View.VISIBLE);
			mTipsTextView.setText("密码不能为空！");
		} else {
			if (oldPwd.length() < 6 || oldPwd.length() > 16
					|| newPwd.length() < 6 || newPwd.length() > 16) {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText("密码过长或过短（6-16字符）");
			} else {
				if (!newPwd.equals(checkNewPwd)) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("两次输入的密码不一致");
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	protected void initData(Intent intent) {
		setIsSameLayoutBetweenLandAndPort(false);
		mLibAccount = mLibPlatform.getCurrentAccount();
	}

	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleMiddleTextView.setText("修改密码");
	}

	@Override
	protected void initViews() {
		View view = getLayoutInflater().inflate(getResId("lib_activity_modifypwd", "layout"), null);
		// Fills the annotated fields from the inflated view; it must run before the listener line,
		// which uses mConfirmButton without looking it up.
		LibViewMappingUtil.mapView(this, view);
		setContentLayout(view);
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 非本平台帐号不允许修改密码
				if (mLibAccount != null && mLibAccount.getPlatform() != 0) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("第三方帐号不能修改密码！");
				} else {
					String oldPwd = mOldPwdEditText.getText().toString().trim();
					String newPwd = mNewPwdEditText.getText().toString().trim();
					String checkNewPwd = mCheckNewPwdEditText.getText().toString().trim();
					
					if (checkPwd(oldPwd, newPwd, checkNewPwd) && mLibAccount != null) {
						// A network type of -1 is treated as no connection and only produces a
						// toast.
						if (LibNetworkUtil.getInstance(LibModifyPWDActivity.this).getNetworkType() == -1) {
							LibToastManager.makeToast(
									LibModifyPWDActivity.this,
									"请检查网络连接");
						} else {
							new ModifyPwdTask(LibModifyPWDActivity.this, oldPwd, newPwd).execute();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides a tip left from an earlier attempt whenever the screen returns.
		mTipsTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 恢复配置改变之前保存的数据
	 */
	@Override
	protected void restoreDataFromLastConfiguration() {
		// Each box is refilled only when its saved text is non-empty; only one box can hold focus
		// at save time, so at most one requestFocus call fires.
		if (!TextUtils.isEmpty(mOldPwd)) {
			mOldPwdEditText.setText(mOldPwd);
		}
		if (isFocusOldPwd) {
			mOldPwdEditText.requestFocus();
		}
		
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

	/**
	 * 保存数据，以防配置改变（横竖屏切换）时丢失
	 */
	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty boxes are saved as "" rather than null, and restore skips these the same way.
		if (!TextUtils.isEmpty(mOldPwdEditText.getText().toString())) {
			mOldPwd = mOldPwdEditText.getText().toString();
		} else {
			mOldPwd = "";
		}
		isFocusOldPwd = mOldPwdEditText.isFocused();
		
		if (!TextUtils.isEmpty(mNewPwdEditText.getText().toString())) {
			mNewPwd = mNewPwdEditText.getText().toString();
		} else {
			mNewPwd = "";
		}
		isFocusNewPwd = mNewPwdEditText.isFocused();
		
		if (!TextUtils.isEmpty(mCheckNewPwdEditText.getText().toString())) {
			mCheckNewPwd = mCheckNewPwdEditText.getText().toString();
		} else {
			mCheckNewPwd = "";
		}
		isFocusCheckNewPwd = mCheckNewPwdEditText.isFocused();
	}

	class ModifyPwdTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private String oldPWD;
		private String newPWD;
		private ProgressDialog dialog;
		
		public ModifyPwdTask(Context context, String oldPWD, String newPWD) {
			this.context = context;
			this.oldPWD = oldPWD;
			this.newPWD = newPWD;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			// The request uses the account object captured in initData together with the trimmed
			// old and new passwords.
			return downloader.updatePassword(mLibAccount, oldPWD, newPWD);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// An empty result is reported as a network failure; the success constant closes the
			// screen, and any other string goes into the tip view so the user can correct the
			// input and retry.
			if(TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibModifyPWDActivity.this, "网络连接失败！");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				mTipsTextView.setVisibility(View.INVISIBLE);
				LibToastManager.makeToast(LibModifyPWDActivity.this, "密码修改成功");
				LibModifyPWDActivity.this.finish();
			} else {
				mTipsTextView.setVisibility(View.VISIBLE);
				mTipsTextView.setText(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog belongs to this task instance and is dismissed at the start of
			// onPostExecute.
			if (dialog == null) {
				dialog = new ProgressDialog(LibModifyPWDActivity.this);
				dialog.setMessage("正在验证密码...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
