/*
 * Shows whether the current account is bound to each of three third-party platforms and lets the
 * user bind or unbind each one. The annotated TextView fields are filled by
 * LibViewMappingUtil.mapView in initViews, which must run before the click listeners and
 * setViewData touch them. The screen is registered as an account observer for its lifetime, so
 * each account update redraws the three rows through setViewData. Binding is handed to
 * LibPlatform.bindThirdParty, while unbinding runs UnBindTask.
 */
package com.sdk.libproject.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.bean.LibBindInfo;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

public class LibBindThirdPartyActivity extends BaseActivity implements LibPlatform.AccountDateUpdateObserver {
	
	/**
	 * Each annotation names the resource id and type that mapView resolves to assign this field;
	 * until mapView runs, the field is null.
	 */
	@LibViewMapping(str_ID = "lib_sina_bind_info", type = "id")
	private TextView mSinaBindInfoTextView;
	@LibViewMapping(str_ID = "lib_sina_bind_operation", type = "id")
	private TextView mSinaBindOperationTextView;
	@LibViewMapping(str_ID = "lib_qzone_bind_info", type = "id")
	private TextView mQzoneBindInfoTextView;
	@LibViewMapping(str_ID = "lib_qzone_bind_operation", type = "id")
	private TextView mQzoneBindOperationTextView;
	@LibViewMapping(str_ID = "lib_qq_weibo_bind_info", type = "id")
	private TextView mQQWeiboBindInfoTextView;
	@LibViewMapping(str_ID = "lib_qq_weibo_bind_operation", type = "id")
	private TextView mQQWeiboBindOperationTextView;
	
	/**
	 * Bind info taken from the current account in setViewData. The click listeners read it to
	 * choose bind or unbind, and UnBindTask changes it before setting it back on the account.
	 */
	LibBindInfo mBindInfo;

	@Override
	protected void initData(Intent tIntent) {
		super.initData(tIntent);
		// Registered here and removed in onDestroy; while registered, each notification reaches
		// onUpdate, which calls setViewData.
		mLibPlatform.registerAccountObserver(this);
	}
	
	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleMiddleTextView.setText("绑定社区平台");
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_activity_third_party_bind", "layout"));
		
		LibViewMappingUtil.mapView(LibBindThirdPartyActivity.this, mContentRootView);
		
		mSinaBindOperationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whether to unbind or bind follows the cached mBindInfo, so it reflects the state
				// at the last setViewData call. With no bind info yet, the tap binds.
				if (mBindInfo != null && mBindInfo.isSinaBind()) {
					toUnbind(LibConstants.BIND_SINA);
				} else {
					mLibPlatform.bindThirdParty(mContext, LibConstants.BIND_SINA);
				}
			}
		});
		
		mQQWeiboBindOperationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBindInfo != null && mBindInfo.isQQWeiboBind()) {
					toUnbind(LibConstants.BIND_QQ_WEIBO);
				} else {
					mLibPlatform.bindThirdParty(mContext, LibConstants.BIND_QQ_WEIBO);
				}
			}
		});
		
		mQzoneBindOperationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBindInfo != null && mBindInfo.isQzoneBind()) {
					toUnbind(LibConstants.BIND_QZONE);
				} else {
					mLibPlatform.bindThirdParty(mContext, LibConstants.BIND_QZONE);
				}
			}
		});
		
		setViewData();
	}
	
	@Override
	protected void onDestroy() {
		mLibPlatform.unRegisterAccountObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so returning from a bind flow asks the
		// platform for bind info again.
		mLibPlatform.getBindInfo(this);
	}
	
	@Override
	public void onUpdate(LibAccount account) {
		setViewData();
	}
	
	/**
	 * Each platform row gets either a bound state or an unbound state. Bound shows gray text with
	 * the nickname, an unbind label and a gray button. Unbound shows the platform name in dark
	 * text, a bind label and a blue button. With no bind info on the account nothing is changed:
	 * the rows keep their layout defaults and mBindInfo stays null, which makes every tap a bind.
	 */
	private void setViewData() {
		mBindInfo = mLibPlatform.getCurrentAccount().getBindInfo();
		if (mBindInfo != null) {
			if (mBindInfo.isSinaBind()) {
				mSinaBindInfoTextView.setText("已绑定 " + mBindInfo.getSinaNickname());
				mSinaBindInfoTextView.setTextColor(getResources().getColor(getResId("lib_gray", "color")));
				mSinaBindOperationTextView.setText("解除绑定");
				mSinaBindOperationTextView.setBackgroundResource(getResId("lib_gray_button_background", "drawable"));
			} else {
				mSinaBindInfoTextView.setText("新浪微博");
				mSinaBindInfoTextView.setTextColor(Color.parseColor("#ff38393d"));
				mSinaBindOperationTextView.setText("点击绑定");
				mSinaBindOperationTextView.setBackgroundResource(getResId("lib_blue_button_background", "drawable"));
			}
			if (mBindInfo.isQzoneBind()) {
				mQzoneBindInfoTextView.setText("已绑定 " + mBindInfo.getQQNickName());
				mQzoneBindInfoTextView.setTextColor(getResources().getColor(getResId("lib_gray", "color")));
				mQzoneBindOperationTextView.setText("解除绑定");
				mQzoneBindOperationTextView.setBackgroundResource(getResId("lib_gray_button_background", "drawable"));
			} else {
				mQzoneBindInfoTextView.setText("QQ绑定");
				mQzoneBindInfoTextView.setTextColor(Color.parseColor("#ff38393d"));
				mQzoneBindOperationTextView.setText("点击绑定");
				mQzoneBindOperationTextView.setBackgroundResource(getResId("lib_blue_button_background", "drawable"));
			}
			if (mBindInfo.isQQWeiboBind()) {
				mQQWeiboBindInfoTextView.setText("已绑定 " + mBindInfo.getQQWeiboNickname());
				mQQWeiboBindInfoTextView.setTextColor(getResources().getColor(getResId("lib_gray", "color")));
				mQQWeiboBindOperationTextView.setText("解除绑定");
				mQQWeiboBindOperationTextView.setBackgroundResource(getResId("lib_gray_button_background", "drawable"));
			} else {
				mQQWeiboBindInfoTextView.setText("腾讯微博");
				mQQWeiboBindInfoTextView.setTextColor(Color.parseColor("#ff38393d"));
				mQQWeiboBindOperationTextView.setText("点击绑定");
				mQQWeiboBindOperationTextView.setBackgroundResource(getResId("lib_blue_button_background", "drawable"));
			}
		}
	}
    
    /**
     * type is one of the LibConstants BIND_ values. It is passed unchanged to the server call and
     * to the switch in onPostExecute.
     */
    private void toUnbind(short type) {
    	new UnBindTask(mContext, type).execute();
    }
    
    /**
     * Runs the unbind request off the main thread; unlike the tasks in the other screens, it shows
     * no progress dialog.
     */
    class UnBindTask extends AsyncTask<String, Integer, LibBaseResult> {
    	
    	private Context mContext;
		private short mType;
    	
    	public UnBindTask(Context context, short type) {
    		super();
    		mContext = context;
    		mType = type;
    	}

		@Override
		protected LibBaseResult doInBackground(String... params) {
			LibDownloader downloader = new LibDownloader(mContext);
			return downloader.unBind(mType);
		}

		@Override
		protected void onPostExecute(LibBaseResult result) {
			super.onPostExecute(result);
			// On success the matching flag is cleared locally and written back to the
			// current account, so the rows update without another server fetch. An unknown type
			// leaves every flag as it was.
			if (result.getCode() == LibHttpResponseCode.CODE_SUCC) {
				switch (mType) {
				case LibConstants.BIND_QZONE:
					mBindInfo.setQzoneBind(false);
					break;
				case LibConstants.BIND_SINA:
					mBindInfo.setSinaBind(false);
					break;
				case LibConstants.BIND_QQ_WEIBO:
					mBindInfo.setQQWeiboBind(false);
					break;

				default:
					break;
				}
				LibAccount tAccount = mLibPlatform.getCurrentAccount();
				tAccount.setBindInfo(mBindInfo);
				mLibPlatform.setCurrentAccount(tAccount);

				setViewData();
			} else if (result.getCode() == LibHttpResponseCode.CODE_FAIL) {
				
			}
			// The server message is toasted for every outcome; the "" + prefix turns a null
			// message into the text "null".
			LibToastManager.makeToast(mContext, "" + result.getMsg());
		}
		
    }
    
}
