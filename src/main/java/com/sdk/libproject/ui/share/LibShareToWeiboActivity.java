package com.sdk.libproject.ui.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

/**
 * Class LibShareToWeiboActivity.
 * 分享到微博
 * 
 */
public class LibShareToWeiboActivity extends BaseActivity {

	/**
	 * The Constant MAX_NUM.
	 */
	public static final int MAX_NUM = 140;

	/**
	 * The m dialog.
	 */
	private ProgressDialog mDialog;
	
	/** 是否正在分享中. */
	private boolean isSharing;
	
	/** The is focus on share content edit text. */
	private boolean isFocusOnShareContentEditText;

	/**
	 * The m publish button.
	 */
	@LibViewMapping(str_ID = "lib_publish", type = "id")
	private Button mPublishButton;

	
	/**
	 * The m remind text view.
	 */
	@LibViewMapping(str_ID = "lib_remind", type = "id")
	private TextView mRemindTextView;

	/**
	 * The m share content edit text.
	 */
	@LibViewMapping(str_ID = "lib_content", type = "id")
	private EditText mShareContentEditText;

	/**
	 * The m share content.
	 */
	private String mShareContent;

	/**
	 * The m share pic url.
	 */
	private String mSharePicUrl;
	/**
	 * ---------------------------------方法/函数------------------------------------
	 */
	/**
	 * Check to share.
	 * 检查发布微博内容
	 */
	private void checkToShare() {
		if (TextUtils.isEmpty(mShareContentEditText.getText())) {
			LibToastManager.makeToast(mContext, "分享内容不能为空！");
		} else if (mShareContentEditText.getText().length() > MAX_NUM) {
			LibToastManager.makeToast(mContext, "分享内容不能超过" + MAX_NUM + "字符！");
		} else {
			if (!isSharing) {
				new ShareToWeiboTask().execute(mShareContentEditText.getText().toString());
				isSharing = true;
			}
		}
	}
	/**
	 * ---------------------------------生命周期------------------------------------
	 */

		/* (non-Javadoc)
		 * 横竖屏使用不同布局，并读取分享参数
		 * @see com.sdk.libproject.ui.BaseActivity#initData(android.content.Intent)
		 */
		@Override
		protected void initData(Intent intent) {
			// Portrait and landscape use different layouts, so the views are rebuilt on rotation
			// and the text and focus must go through the save and restore hooks below.
			setIsSameLayoutBetweenLandAndPort(false);
			
			mShareContent = intent.getStringExtra(LibConstants.EXTRA_SHARE_CONTENT);
			// This is the local picture path under "share_pic_path", the same key the picker reads
			// as its file path, not a picture URL.
			mSharePicUrl = intent.getStringExtra(LibConstants.EXTRA_SHARE_PIC_PATH);
	
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("正在发送分享...");
		}
	
		/* (non-Javadoc)
		 * 设置标题
		 * @see com.sdk.libproject.ui.BaseActivity#initTitle()
		 */
		@Override
		protected void initTitle() {
			mTitleLeftLayout.setVisibility(View.VISIBLE);
			mTitleMiddleTextView.setText("分享到新浪微博");
		}
	
		/* (non-Javadoc)
		 * 初始化控件
		 * @see com.sdk.libproject.ui.BaseActivity#initViews()
		 */
		@Override
		protected void initViews() {
			LibViewMappingUtil.mapView(this, setMergeContentLayout(getResId("lib_activity_share_to_weibo", "layout")));
	
			mPublishButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					checkToShare();
				}
			});
	
			if (!TextUtils.isEmpty(mShareContent)) {
				mShareContentEditText.setText(mShareContent);
			}
	
			// The overflow counter starts hidden and appears only once the text passes MAX_NUM.
			mRemindTextView.setVisibility(View.INVISIBLE);
			mShareContentEditText.addTextChangedListener(new TextWatcher() {
	
				public void afterTextChanged(Editable s) {
					if (s.length() > MAX_NUM) {
						mRemindTextView.setVisibility(View.VISIBLE);
						// The overflow is shown as a negative count: 150 chars gives "-10".
						mRemindTextView.setText("-" + (s.length() - MAX_NUM));
					} else {
						mRemindTextView.setVisibility(View.INVISIBLE);
						mRemindTextView.setText("");
					}
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				public void onTextChanged(CharSequence s, int start, int before, int count) {
	
				}
			});
		}

		/* (non-Javadoc)
		 * 恢复在切换横竖屏时 保存的控件数据
		 * @see com.sdk.libproject.ui.BaseActivity#restoreDataFromLastConfiguration()
		 */
		@Override
		protected void restoreDataFromLastConfiguration() {
			// mShareContent holds the intent's content on first start and the saved box text after
			// a rotation.
			if (!TextUtils.isEmpty(mShareContent)) {
				mShareContentEditText.setText(mShareContent);
			}
			if (isFocusOnShareContentEditText) {
				mShareContentEditText.requestFocus();
			}
		}
	
		/* (non-Javadoc)
		 * 横竖屏切换时保存数据
		 * @see com.sdk.libproject.ui.BaseActivity#saveDataBeforeConfigurationChanged()
		 */
		@Override
		protected void saveDataBeforeConfigurationChanged() {
			// A cleared box is saved as "", so rotating keeps it cleared.
			mShareContent = mShareContentEditText.getText().toString();
			// The focus is remembered so restoreDataFromLastConfiguration can request it again on
			// the new layout.
			isFocusOnShareContentEditText = mShareContentEditText.isFocused();
		}

		/**
		 * The Class ShareToWeiboTask.
		 */
		class ShareToWeiboTask extends AsyncTask<String, Integer, LibBaseResult> {

			/* (non-Javadoc)
			 * 异步方法，开启一个线程执行发送操作
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected LibBaseResult doInBackground(String... params) {
				LibDownloader downloader = new LibDownloader(mContext);
				// Sends the box text as it was read on the main thread at send time, together with
				// the local picture path.
				return downloader.shareWithSina(params[0], mSharePicUrl);
			}

			/* (non-Javadoc)
			 * 线程执行完成之后调用的方法
			 * @see android.os.AsyncTask#onPostExecute(Result)
			 */
			@Override
			protected void onPostExecute(LibBaseResult result) {
				super.onPostExecute(result);
				
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				// Same code handling as the QQ Zone task: success closes the screen, a network error
				// and a failure report failure and keep it open, other codes only hide the dialog.
				switch (result.getCode()) {
				case LibHttpResponseCode.CODE_SUCC: { // 分享成功
					LibToastManager.makeToast(mContext, "分享成功！");
					mLibPlatform.finishShare(LibResponseCode.LIB_PLATFORM_SHARE_SUCCESS);
					finishSelf();
					break;
				}
				case LibConstants.NETWORK_ERROR: // 分享失败
				case LibHttpResponseCode.CODE_FAIL: {
					if (!TextUtils.isEmpty(result.getMsg())) {
						LibToastManager.makeToast(mContext, result.getMsg() + "");
					} else {
						LibToastManager.makeToast(mContext, "分享失败！");
					}
					mLibPlatform.finishShare(LibResponseCode.LIB_PLATFORM_SHARE_FAIL);
				}
					break;
				default:
					break;
				}
				// Cleared after every result so the publish button can start a new send.
				isSharing = false;
			}

			/* (non-Javadoc)
			 * 开始执行线程之前做的操作
			 * @see android.os.AsyncTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}
		}

}
