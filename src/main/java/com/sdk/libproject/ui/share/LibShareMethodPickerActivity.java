/*
 * Shows a grid of share targets (mail, SMS, Sina Weibo, QQ Zone, WeChat friend, WeChat Moments)
 * and routes a tap to the matching share path. initData reads the title, link, text, picture URL
 * and local picture path from the launching intent and then builds the list of share methods, each
 * carrying its icon, label and click listener. The adapter draws that list and attaches each
 * method's listener to its cell, so the click handlers here read the same intent fields. Mail,
 * SMS, QQ Zone and Weibo close the picker once they hand off; the two WeChat entries leave it
 * open.
 */
package com.sdk.libproject.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.libproject.annotation.LibViewMapping;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibShareMethod;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.common.LibViewMappingUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

import java.util.ArrayList;

/**
 * Class LibShareMethodPickerActivity.
 * 分享方式选择
 */
public class LibShareMethodPickerActivity extends BaseActivity {
	/**
	 * The m account.
	 * 当前账号
	 */
	private LibAccount mAccount;
	/**
	 * The m content.
	 * 
	 * 分享内容
	 */
	private String mContent;
	/**
	 * The m file path.
	 * 分享图片地址
	 */
	private String mFilePath;
	/**
	 * The m picker layout.
	 * 分享方式布局
	 */
	private RelativeLayout mPickerLayout;
	/**
	 * The m picker view.
	 * 分享方式选择GridView
	 */
	private GridView mPickerView;

	/** 
	 * The m qzone share method.
	 * 分享到QQ空间
	 */
	private LibShareMethod mQzoneShareMethod;
	
	/** The m weixin friend community share method. */
	private LibShareMethod mWeixinFriendCommunityShareMethod;
	
	/** The m weixin friend share method. */
	private LibShareMethod mWeixinFriendShareMethod;
	
	/**
	 * The m picture link url.
	 * 分享图片链接地址
	 */
	private String mPictureLinkUrl;
	
	/** The m mail share method. */
	private LibShareMethod mMailShareMethod;
	
	/** The m message share method. */
	private LibShareMethod mMessageShareMethod;
	
	/** The m weibo share method. */
	private LibShareMethod mWeiboShareMethod;

	/**
	 * The m share method list.
	 * 分享方式选择数据
	 */
	private ArrayList<LibShareMethod> mShareMethodList = new ArrayList<LibShareMethod>();
	
	/**
	 * The m share title.
	 * 分享标题
	 */
	private String mTitle;
	
	/** The m share url. */
	private String mShareUrl;

	/**
	 * ---------------------------------方法/函数------------------------------------
	 */
	/**
	 * Inits the share method list.
	 * 
	 * 
	 * 
	 * mShareMethodList
	 */
	private void initShareMethodList() {
		// Clearing first means a second call rebuilds the six entries instead of adding
		// duplicates; the list order is the order of the cells in the grid.
		mShareMethodList.clear();
		/** 邮箱分享 */
		mMailShareMethod = new LibShareMethod(getResId("lib_mail_share_icon", "drawable"), "邮箱");
		mMailShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendEmail();
			}
		});
		mShareMethodList.add(mMailShareMethod);

		/** 短信分享 */
		mMessageShareMethod = new LibShareMethod(getResId("lib_message_share_icon", "drawable"), "短信");
		mMessageShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendSms();
			}
		});
		mShareMethodList.add(mMessageShareMethod);
		
		/** 新浪微博分享 */
		mWeiboShareMethod = new LibShareMethod(getResId("lib_sina_share_icon", "drawable"), "新浪微博");
		mWeiboShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				shareToSina();
			}
		});
		mShareMethodList.add(mWeiboShareMethod);
		
		/** 分享到QQ空间 */
		mQzoneShareMethod = new LibShareMethod(getResId("lib_qzone_share_icon", "drawable"), "QQ空间");
		mQzoneShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				shareToQzone();
			}
		});
		mShareMethodList.add(mQzoneShareMethod);
		
		/** 微信好友分享 */
		mWeixinFriendShareMethod = new LibShareMethod(getResId("lib_weixin_friend_icon", "drawable"), "微信好友");
		mWeixinFriendShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Unlike the other targets, no field is checked and the picker stays open after
				// the call.
				mLibPlatform.shareToWeixinFriend(mContext, mTitle, mShareUrl, mContent, mPictureLinkUrl);
			}
		});
		mShareMethodList.add(mWeixinFriendShareMethod);
		
		/** 微信朋友圈分享 */
		mWeixinFriendCommunityShareMethod = new LibShareMethod(getResId("lib_weixin_friend_community_icon", "drawable"), "微信朋友圈");
		mWeixinFriendCommunityShareMethod.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mLibPlatform.shareToWeixinCommunity(mContext, mTitle, mShareUrl, mContent, mPictureLinkUrl);
			}
		});
		mShareMethodList.add(mWeixinFriendCommunityShareMethod);
		
	}

	/**
	 * Send email.
	 * 发送邮件
	 */
	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Plain text is the type when no picture path was given; with a path, the later setType
		// calls replace it and the last one wins, so the intent leaves as message/rfc822.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		intent.putExtra(Intent.EXTRA_TEXT, mContent);

		if (!TextUtils.isEmpty(mFilePath)) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mFilePath));
			intent.setType("image/*");
			intent.setType("message/rfc822");
		}
		// A chooser lets the user pick the mail app, and the picker closes right after the
		// hand-off without waiting for a result.
		startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
		finishSelf();
	}

	/**
	 * Send sms.
	 * 发送短信
	 */
	private void sendSms() {
		// "smsto:" with no number opens the SMS app with an empty recipient and the share text as
		// the body.
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", mContent);
		startActivity(it);
		finishSelf();
	}

	/**
	 * Share to qzone.
	 * 分享到qq空间
	 */
	private void shareToQzone() {
		// QQ Zone needs title, link and text all non-empty; if any one is missing, only a toast is
		// shown and the picker stays open so the user can choose another target.
		if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mShareUrl) && !TextUtils.isEmpty(mContent)) {
			// An empty string fills the platform call's fifth argument, between the text and the
			// picture link URL.
			mLibPlatform.shareToQzone(mContext, mTitle, mShareUrl, mContent, "", mPictureLinkUrl);

			finishSelf();
		} else {
			LibToastManager.makeToast(mContext, "分享的标题、链接、评论内容不能为空！");
		}
	}

	/**
	 * Share to sina.
	 * 分享到新浪
	 */
	private void shareToSina() {
		// Weibo only requires text; the local picture path is passed as is and may be null when
		// the intent carried none.
		if (!TextUtils.isEmpty(mContent)) {
			mLibPlatform.shareToSinaWeibo(mContext, mContent, mFilePath);

			finishSelf();
		} else {
			LibToastManager.makeToast(mContext, "没有要分享的内容！");
		}
	}
	
	/**
	 * ---------------------------------生命周期------------------------------------
	 */

		/* (non-Javadoc)
		 * 读取分享参数并初始化分享方式
		 * @see com.sdk.libproject.ui.BaseActivity#initData(android.content.Intent)
		 */
		@Override
		protected void initData(Intent intent) {
			// Every value below is read from the intent once; the click handlers use these fields
			// rather than the intent.
			mAccount = mLibPlatform.getCurrentAccount();
			mTitle = intent.getStringExtra(LibConstants.EXTRA_SHARE_TITLE);
			mShareUrl = intent.getStringExtra(LibConstants.EXTRA_SHARE_URL);
			mContent = intent.getStringExtra(LibConstants.EXTRA_SHARE_CONTENT);
			mPictureLinkUrl = intent.getStringExtra(LibConstants.EXTRA_SHARE_PIC_URL);
			mFilePath = intent.getStringExtra(LibConstants.EXTRA_SHARE_PIC_PATH);
			// The list is filled here from the fields just read, so each listener sees this
			// intent's values.
			initShareMethodList();
		}
	
		/* (non-Javadoc)
		 * 初始化标题
		 * @see com.sdk.libproject.ui.BaseActivity#initTitle()
		 */
		@Override
		protected void initTitle() {
			mTitleLeftLayout.setVisibility(View.VISIBLE);
			mTitleMiddleTextView.setText("选择分享方式");
		}
	
		/* (non-Javadoc)
		 * 初始化控件
		 * @see com.sdk.libproject.ui.BaseActivity#initViews()
		 */
		@Override
		protected void initViews() {
			setContentView(getResId("lib_activity_share_method_picker", "layout"));
	
			mPickerView = (GridView) findViewById(getResId("picker_view", "id"));
			// The adapter reads mShareMethodList live on each call, so the list must hold its
			// entries before the grid draws.
			mPickerView.setAdapter(new ShareMethodPickerAdapter(this));
	
			mPickerLayout = (RelativeLayout) findViewById(getResId("picker_layout", "id"));
			// Any touch that reaches the outer layout, such as one outside the grid cells, closes
			// the picker.
			mPickerLayout.setOnTouchListener(new View.OnTouchListener() {
	
				public boolean onTouch(View v, MotionEvent event) {
					finishSelf();
					// Returning false leaves the event unconsumed, so the layout's normal touch
					// handling still runs.
					return false;
				}
			});
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Read again on every resume so the field follows the platform's current account after
			// the user returns.
			mAccount = mLibPlatform.getCurrentAccount();
			hiddenInputKeyboard();
		}

		/**
		 * The Class ShareMethodPickerAdapter.
		 */
		class ShareMethodPickerAdapter extends BaseAdapter {
			
			/** The m context. */
			private Context mContext;
		
			/**
			 * Instantiates a new share method picker adapter.
			 *
			 * @param context the context
			 */
			public ShareMethodPickerAdapter(Context context) {
				mContext = context;
			}
		
			/* (non-Javadoc)
			 * @see android.widget.Adapter#getCount()
			 */
			public int getCount() {
				// One cell per entry; with the list as built that is six.
				return mShareMethodList.size();
			}
		
			/* (non-Javadoc)
			 * @see android.widget.Adapter#getItem(int)
			 */
			public Object getItem(int position) {
				return mShareMethodList.get(position);
			}
		
			/* (non-Javadoc)
			 * @see android.widget.Adapter#getItemId(int)
			 */
			public long getItemId(int position) {
				// Positions double as ids, since the list is only rebuilt as a whole.
				return position;
			}
		
			/* (non-Javadoc)
			 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflating with a null parent, then mapping the annotated ViewHolder fields
					// once, means later reuse of this view skips both lookups.
					convertView = LayoutInflater.from(mContext).inflate(getResId("lib_share_method_picker_item", "layout"), null);
		
					ViewHolder holder = new ViewHolder();
					LibViewMappingUtil.mapView(holder, convertView);
					convertView.setTag(holder);
				}
		
				// A reused view still has its holder in the tag, but every field is rebound below
				// because it may have shown another method before.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				LibShareMethod srm = mShareMethodList.get(position);
				if (srm != null) {
					holder.mIconImageView.setBackgroundResource(srm.getIcon());
					
					holder.mDescriptionTextView.setText(srm.getDescription());
		
					// The click goes to the cell's inner layout rather than the GridView's item
					// click, so each cell runs its own method's listener.
					holder.mPickerLayout.setOnClickListener(srm.getOnClickListener());
				}
		
				return convertView;
			}
		
		}

		/**
		 * The Class ViewHolder.
		 */
		class ViewHolder {
			
			/**
			 * The m picker layout.
			 */
			@LibViewMapping(str_ID = "picker_method_layout", type = "id")
			LinearLayout mPickerLayout;
			/**
			 * The m description text view.
			 */
			@LibViewMapping(str_ID = "picker_method_description", type = "id")
			TextView mDescriptionTextView;
			
			/** The m icon image view. */
			@LibViewMapping(str_ID = "picker_method_icon", type = "id")
			ImageView mIconImageView;
		}

		
}
