/*
 * Shows a forum user's profile details and credit scores, loaded once for the user id passed in
 * the intent. initViews binds the views, hides the personal section unless that id belongs to the
 * logged-in account, and starts GetForumInfoTask. The task stores the profile and its credit list
 * in fields, and showView then fills the views and attaches CreditListAdapter. The collection and
 * theme links open child screens for a result.
 */
package com.sdk.libproject.ui.community;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibCredit;
import com.sdk.libproject.bean.LibForumInformation;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibToastManager;

import java.util.ArrayList;

public class LibPersonCommunityInformationActivity extends BaseActivity {

	/**
	 * User whose profile is loaded; defaults to 0 when the intent carries no uid extra.
	 */
	private int mUid;
	private ListView mCreditListView;
	/**
	 * Credit entries from the loaded profile, read directly by CreditListAdapter.
	 */
	private ArrayList<LibCredit> mCreditList;
	private LibForumInformation mForumInformation;

	private ImageView mAvatar;
	private TextView mUserName;
	private TextView mUserGroup;
	private TextView mOnlineTime;
	private TextView mRegisterTime;
	private TextView mLastVisitTime;
	private TextView mLastPublishTime;
	private TextView mMyCollection;
	private TextView mMyTheme;
	private LinearLayout mPersonalLinearLayout;

	/**
	 * Does nothing while the profile is null, as after a failed load, so the layout keeps its
	 * initial contents.
	 */
	private void showView() {
		if (mForumInformation != null) {
			mUserName.setText(mForumInformation.getUserName());
			mUserGroup.setText(mForumInformation.getUserGroup());
			mLastPublishTime.setText(mForumInformation.getLastPublishTime());
			mLastVisitTime.setText(mForumInformation.getLastVisitTime());
			// Online time is shown with an hours suffix appended to the server value.
			mOnlineTime
					.setText(String.format("%s小时", mForumInformation.getOnlineTime()));
			mRegisterTime.setText(mForumInformation.getRegisterTime());
			mCreditListView.setAdapter(new CreditListAdapter());
			// The avatar is loaded only when a URL is present, and the default avatar drawable is
			// passed along to the loader.
			if (!TextUtils.isEmpty(mForumInformation.getAvatar())) {
				LibImageLoad.getInstance(this).loadImage(
						mAvatar,
						mForumInformation.getAvatar(),
						getResources().getDrawable(
								LibPersonCommunityInformationActivity.this
										.getResId("lib_publish_default_avatar",
												"drawable")));
			}
		}
	}

	@Override
	protected void initData(Intent intent) {
		mUid = intent.getIntExtra(LibConstants.EXTRA_UID, 0);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("论坛资料");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_forum_persion_info", "layout"));
		mUserName = (TextView) findViewById(getResId("lib_forum_name", "id"));
		mUserGroup = (TextView) findViewById(getResId("lib_forum_usergroup",
				"id"));
		mRegisterTime = (TextView) findViewById(getResId(
				"lib_forum_register_time", "id"));
		mOnlineTime = (TextView) findViewById(getResId("lib_forum_online_time",
				"id"));
		mLastVisitTime = (TextView) findViewById(getResId(
				"lib_forum_lastvisit_time", "id"));
		mLastPublishTime = (TextView) findViewById(getResId(
				"lib_forum_lastpublish_time", "id"));
		mAvatar = (ImageView) findViewById(getResId("lib_forum_persion_avatar",
				"id"));
		mCreditListView = (ListView) findViewById(getResId("lib_credit_list",
				"id"));
		mPersonalLinearLayout = (LinearLayout) findViewById(getResId("lib_personal_layout", "id"));
		// Relies on mUid having already been set by initData; viewing another user's profile hides
		// the personal section.
		if (mUid != LibPlatform.getInstance().getCurrentAccount()
				.getUserId()) {
			mPersonalLinearLayout.setVisibility(View.GONE);
		}
		
		mMyCollection = (TextView) findViewById(getResId("lib_my_collection", "id"));
		mMyTheme = (TextView) findViewById(getResId("lib_my_theme", "id"));
		
		mMyCollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibPersonCommunityInformationActivity.this, 
						LibPersonCollectionActivity.class);
				startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBPERSIONCOLLECTION);
			}
		});
		
		mMyTheme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibPersonCommunityInformationActivity.this, 
						LibPersonSubjectActivity.class);
				startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBPERSIONSUBJECT);
			}
		});

		// Started only after all views are bound, since onPostExecute writes into them through
		// showView.
		new GetForumInfoTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from the collection or theme screen is passed on, and this screen finishes
		// too.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finishSelf();
		}
	}

	/**
	 * Lists each credit name with its score, reading mCreditList from the outer activity.
	 */
	private class CreditListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCreditList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCreditList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A Holder is reused only when the view carries one as its tag; otherwise the row
			// layout is inflated and its two text views are looked up.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(LibPersonCommunityInformationActivity.this)
						.inflate(
								getResId("lib_credit_list_item", "layout"),
								null);
				holder = new Holder();
				holder.creditName = (TextView) convertView.findViewById(getResId(
						"lib_credit_name", "id"));
				holder.score = (TextView) convertView.findViewById(getResId(
						"lib_forum_credit", "id"));
			}

			LibCredit credit = mCreditList.get(position);
			holder.creditName.setText(credit.getCreditName());
			// The score is converted to text explicitly, since passing an int to setText would be
			// taken as a string resource id.
			holder.score.setText(Integer.toString(credit.getScore()));
			return convertView;
		}

		class Holder {
			private TextView creditName;
			private TextView score;
		}
	}

	private class GetForumInfoTask extends
			AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(
					LibPersonCommunityInformationActivity.this);
			// Runs the request off the main thread and stores the result in activity fields that
			// showView reads later.
			mForumInformation = downloader.getForumInfo(mUid);
			if (mForumInformation != null) {
				mCreditList = mForumInformation.getCreditList();
				return LibConstants.SUCCESS;
			}
			return LibConstants.NETWORK_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// showView runs on both success and failure; with a null profile it leaves the views
			// unchanged, and only the failure toast follows.
			showView();
			switch (result) {
			case LibConstants.NETWORK_ERROR:
				LibToastManager.showFailToast(
						LibPersonCommunityInformationActivity.this, "加载失败，请重试!");
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(
					LibPersonCommunityInformationActivity.this);
			dialog.setMessage("正在获取数据，请稍候...");
			dialog.show();
		}
	}
}
