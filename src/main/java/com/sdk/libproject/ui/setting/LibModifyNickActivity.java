/*
 * Lets the user change their nickname. The edit box is prefilled with the current account's nick,
 * and the confirm button checks the new value locally. If the nick has changed, UpdateNickTask
 * sends it to the server with the account's user id and token. On success the nick is written to
 * the local database and the in-memory current account, observers are notified and the screen
 * closes; on failure the server's text appears in the tip view. mAccount and isFocusAccount carry
 * the typed text and focus across a configuration change through the save and restore hooks.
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

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.UnsupportedEncodingException;

/**
 * 修改昵称界面
 */
public class LibModifyNickActivity extends BaseActivity {
	/**
	 * Captured once in initData from the current account, then used for both the server call and
	 * the database update.
	 */
	private int mUserId;
	private EditText mAccountEditText;
	private Button mConfirmButton;
	private TextView mTipsTextView;

	// 配置改变时保存以及恢复数据所用到的变量
	private String mAccount;
	private boolean isFocusAccount;
	
	/**
	 * 检查昵称的合法性
	 */
	private boolean checkNickName(String nickName) {
		// Returns false and shows a tip for empty input or for a length outside 4-16 GBK bytes. In
		// GBK a Chinese character takes two bytes and an ASCII letter one, so "张三" (4 bytes)
		// passes and "abc" (3 bytes) fails.
		boolean flag = false;

		if (LibStringUtil.isNullOrEmpty(nickName)) {
			mTipsTextView.setVisibility(View.VISIBLE);
			mTipsTextView.setText("昵称不能为空！");
		} else {
			try {
				if (nickName.getBytes("GBK").length < 4
						|| nickName.getBytes("GBK").length > 16) {
					mTipsTextView.setVisibility(View.VISIBLE);
					mTipsTextView.setText("昵称的长度必须为4-16个字符！");
					return flag;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			flag = true;
		}
		return flag;
	}

	@Override
	protected void initData(Intent intent) {
		mUserId = LibPlatform.getInstance().getCurrentAccount().getUserId();
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("修改昵称");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_modifynick", "layout"));
		
		mAccountEditText = (EditText) findViewById(getResId("lib_account", "id"));
		String nick = LibPlatform.getInstance().getCurrentAccount().getNick();
		if(!TextUtils.isEmpty(nick)) {
			mAccountEditText.setText(nick);
			// Places the cursor after the prefilled nick so that typing continues from the end.
			mAccountEditText.setSelection(nick.length());
		}
		mTipsTextView = (TextView) findViewById(getResId("lib_error_tip", "id"));
		mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String nickName = mAccountEditText.getText()
						.toString().trim();
				if(checkNickName(nickName)) {
					if (LibNetworkUtil.getInstance(LibModifyNickActivity.this)
							.getNetworkType() == -1)
						LibToastManager.makeToast(LibModifyNickActivity.this,
								"请检查网络连接");
					else {
						// An unchanged nick closes the screen without sending a request.
						if(nickName.equals(LibPlatform.getInstance().getCurrentAccount().getNick())) {
							finish();
						} else {
							new UpdateNickTask(LibModifyNickActivity.this, nickName).execute();
						}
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
		// Hides any tip left from an earlier attempt whenever the screen comes back.
		mTipsTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 恢复配置改变之前保存的数据
	 */
	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		
		// Only a non-empty saved value overwrites the box, so an empty save leaves whatever the
		// box already holds.
		if (!TextUtils.isEmpty(mAccount)) {
			mAccountEditText.setText(mAccount);
		}
		
		if (isFocusAccount) {
			mAccountEditText.requestFocus();
		}
	}

	/**
	 * 保存数据，以防配置改变（横竖屏切换）时丢失
	 */
	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		
		// An empty box is saved as "" rather than null, which restore treats the same as nothing
		// saved.
		if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
			mAccount = mAccountEditText.getText().toString();
		} else {
			mAccount = "";
		}
		isFocusAccount = mAccountEditText.isFocused();
	}

	class UpdateNickTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private String nickName;
		private ProgressDialog dialog;
		
		public UpdateNickTask(Context context, String nickName) {
			this.context = context;
			this.nickName = nickName;
		}

		@Override
		protected String doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(context);
			return downloader.updateNickName(mUserId, nickName, LibPlatform.getInstance().getCurrentAccount().getToken());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if(TextUtils.isEmpty(result)) {
				LibToastManager.makeToast(LibModifyNickActivity.this, "网络连接失败!");
			} else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
				// The database and the shared current account are updated before observers are
				// notified, so any observer reading the current account at that point sees the new
				// nick.
				mTipsTextView.setVisibility(View.INVISIBLE);
				
				LibDBInstance.getInstance(LibModifyNickActivity.this).updateNickName(mUserId, nickName);
				
				// 更新nick值
				LibAccount account = LibPlatform.getInstance().getCurrentAccount();
				account.setNick(nickName);
				LibPlatform.getInstance().setCurrentAccount(account);
				// 论坛cookie失效
				mLibPlatform.setForumCookieInvalid(context);
				//通知观察者更新
				mLibPlatform.notifyAccountObserversUpdate();
				
				LibToastManager.makeToast(LibModifyNickActivity.this, "昵称修改成功!");
				//关闭当前昵称修改Activity
				LibModifyNickActivity.this.finish();
			} else {
				// The server's error text goes into the tip view and the screen stays open for
				// another attempt.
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
				dialog = new ProgressDialog(LibModifyNickActivity.this);
				dialog.setMessage("正在修改昵称...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
