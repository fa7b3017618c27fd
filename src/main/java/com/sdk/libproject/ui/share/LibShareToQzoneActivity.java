package com.sdk.libproject.ui.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibToastManager;

/**
 * Class LibShareToQzoneActivity.
 * 分享到QQ空间
 */
public class LibShareToQzoneActivity extends BaseActivity {
	
	/**
	 * The m dialog.
	 */
	private ProgressDialog mDialog;
	
	/** The is sharing. */
	private boolean isSharing;
	
	/**
	 * The m publish button.
	 */
	@LibViewMapping(str_ID = "lib_publish", type = "id")
	private Button mPublishButton;

	/**
	 * The m share comment edit text.
	 */
	@LibViewMapping(str_ID = "lib_share_comment", type = "id")
	private EditText mShareCommentEditText;

	/**
	 * The m share comment.
	 */
	private String mShareComment;

	/**
	 * The m share pic image view.
	 */
	@LibViewMapping(str_ID = "lib_share_pic", type = "id")
	private ImageView mSharePicImageView;

	/**
	 * The m share pic url.
	 */
	private String mSharePicUrl;

	/**
	 * The m share summary.
	 */
	private String mShareSummary;

	/**
	 * The m share summary text view.
	 */
	@LibViewMapping(str_ID = "lib_share_summary", type = "id")
	private TextView mShareSummaryTextView;

	/**
	 * The m share title.
	 */
	private String mShareTitle;

	/**
	 * The m share title text view.
	 */
	@LibViewMapping(str_ID = "lib_share_title", type = "id")
	private TextView mShareTitleTextView;

	/**
	 * The m share url.
	 */
	private String mShareUrl;

	/**
	 * Sets the view data.
	 * 设置数据
	 */
	private void setViewData() {
		// An empty title keeps whatever text the layout gives, while an empty summary is cleared
		// to "".
		if (!TextUtils.isEmpty(mShareTitle)) {
			mShareTitleTextView.setText(mShareTitle);
		}

		if (!TextUtils.isEmpty(mShareSummary)) {
			mShareSummaryTextView.setText(mShareSummary);
		} else {
			mShareSummaryTextView.setText("");
		}

		if (!TextUtils.isEmpty(mShareComment)) {
			mShareCommentEditText.setText(mShareComment);
			// Puts the cursor after the prefilled comment so typing appends to it.
			mShareCommentEditText.setSelection(mShareComment.length());
		}

		if (!TextUtils.isEmpty(mSharePicUrl)) {
			LibImageLoad.getInstance(mContext).loadImage(mSharePicImageView, mSharePicUrl, null);
		}
	}

	/* (non-Javadoc)
	 * 初始化intent
	 * @see com.sdk.libproject.ui.BaseActivity#initData(android.content.Intent)
	 */
	@Override
	protected void initData(Intent intent) {
		mShareTitle = intent.getStringExtra(LibConstants.EXTRA_SHARE_TITLE);
		mShareUrl = intent.getStringExtra(LibConstants.EXTRA_SHARE_URL);
		mShareComment = intent.getStringExtra(LibConstants.EXTRA_SHARE_CONTENT);
		mShareSummary = intent.getStringExtra(LibConstants.EXTRA_SHARE_SUMMARY);
		mSharePicUrl = intent.getStringExtra(LibConstants.EXTRA_SHARE_PIC_URL);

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
		mTitleMiddleTextView.setText("分享到QQ空间");
	}

	/* (non-Javadoc)
	 * 初始化控件
	 * @see com.sdk.libproject.ui.BaseActivity#initViews()
	 */
	@Override
	protected void initViews() {
		LibViewMappingUtil.mapView(this, setMergeContentLayout(getResId("lib_activity_share_to_qzone", "layout")));

		mPublishButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Title and link come only from the intent, but the comment is read from the edit
				// box, so the user's edits are what is checked and sent.
				if (TextUtils.isEmpty(mShareTitle) || TextUtils.isEmpty(mShareUrl) || TextUtils.isEmpty(mShareCommentEditText.getText())) {
					LibToastManager.makeToast(mContext, "分享的标题、链接、评论内容不能为空！");
				} else {
					// isSharing blocks a second send while one is running; onPostExecute clears it
					// whatever the result code.
					if (!isSharing) {
						new ShareToQzoneTask().execute();
						isSharing = true;
					}
				}
			}
		});

		setViewData();
	}

	/**
	 * The Class ShareToQzoneTask.
	 */
	class ShareToQzoneTask extends AsyncTask<String, Integer, LibBaseResult> {

		
		/* (non-Javadoc)
		 * 异步方法，开启一个线程执行发送操作
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected LibBaseResult doInBackground(String... params) {
			LibDownloader downloader = new LibDownloader(mContext);
			return downloader.shareWithQzone(mShareTitle, mShareUrl, mShareCommentEditText.getText().toString(),
					mShareSummary, mSharePicUrl);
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
			// Success is reported and closes the screen; a network error and a failure are reported
			// as a share failure and keep the screen open so the user can retry; any other code
			// only hides the dialog.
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
					// The server's message is shown when present, otherwise a generic failure
					// text.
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
