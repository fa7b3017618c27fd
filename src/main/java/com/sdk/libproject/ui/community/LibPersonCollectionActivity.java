/*
 * Shows the current user's paged list of collected forum themes and lets the user open or remove
 * one. PersonCollectionTask fetches the page in mPage, merges it into mThemeList on the main
 * thread and sets hasMore from the server's total. showThemeList then either creates the adapter
 * and listeners or just refreshes them. Pull-to-refresh resets mPage to 1 and clears the list,
 * while loading more increments mPage and appends. A long press confirms and runs
 * CancelCollectionTask, which removes the entry once the server reports success.
 */
package com.sdk.libproject.ui.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.libproject.bean.LibPersonalCollection;
import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.view.LibAlertDialog;
import com.sdk.libproject.ui.view.LibRefreshListView;
import com.sdk.libproject.util.LibToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LibPersonCollectionActivity extends BaseActivity {

	private LibRefreshListView mListView;
	private ArrayList<LibPersonalCollection> mThemeList;
	private LibPersonCollectionListAdapter mAdapter;
	/**
	 * One-based number of the page last requested; it is stepped back when a request beyond page 1
	 * fails or returns nothing, so a later more() asks for the same page again.
	 */
	private int mPage;
	/**
	 * True while the server's total count is larger than the number of entries loaded so far.
	 */
	private boolean hasMore;
	private ImageView mNoContentImageView;

	/**
	 * Used when there is nothing to list, including after a refresh that clears the list and then
	 * loads no entries.
	 */
	private void showDataError() {
		mNoContentImageView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Intent intent) {
		// Paging starts at page 1; the first load is started from initViews.
		mPage = 1;
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("我的收藏");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_persion_collection", "layout"));
		mListView = (LibRefreshListView) findViewById(getResId("lib_persion_theme_listview", "id"));
		mNoContentImageView = (ImageView) findViewById(getResId("lib_no_content_image", "id"));
		new PersonCollectionTask(true).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the theme detail is passed on to whichever screen started this one, and
		// this screen finishes as well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finishSelf();
		}
	}

	public void showThemeList() {
		if (mThemeList != null && !mThemeList.isEmpty()) {
			// The adapter and listeners are set up only on the first non-empty load; the adapter
			// keeps a reference to mThemeList, so later loads only need notifyDataSetChanged.
			if (mAdapter == null) {
				mAdapter = new LibPersonCollectionListAdapter(
						LibPersonCollectionActivity.this, mThemeList);
				mListView.setAdapter(mAdapter);
				mListView.setHasMore(hasMore);
				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// List view positions run one ahead of mThemeList indices, so
								// position 1 maps to index 0.
								LibPersonalCollection themeCollection = mThemeList
										.get(position - 1);
								LibTheme theme = new LibTheme();
								theme.setId(themeCollection.getTid());
								theme.setTitle(themeCollection.getTitle());
								Intent intent = new Intent(
										LibPersonCollectionActivity.this,
										LibThemeDetailActivity.class);
								intent.putExtra(LibConstants.EXTRA_THEME, theme);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBTHEMEDETAIL);
							}
						});

				mListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, final int position, long id) {
								LibAlertDialog.Builder builder = new LibAlertDialog.Builder(
										LibPersonCollectionActivity.this);
								builder.setAlertMessage("确认要取消收藏吗？");
								builder.setNegativeButton(null, null);
								builder.setPositiveButton(null,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The adjusted index is read by CancelCollectionTask
												// in the background and reused to remove the row on
												// success.
												new CancelCollectionTask()
														.execute(position - 1);
											}
										});
								builder.show();
								return true;
							}
						});

				mListView
						.setOnRefreshListener(new LibRefreshListView.LibRefreshListener() {

							@Override
							public void more() {
								// Once the total is reached, no request is made and mPage is left
								// unchanged.
								if (hasMore) {
									mPage++;
									new PersonCollectionTask(false).execute();
								}
							}

							@Override
							public void onRefresh() {
								// Restarts from page 1; the task clears the existing entries
								// before adding the new ones.
								mPage = 1;
								new PersonCollectionTask(true).execute();
							}
						});
			} else {
				mListView.setHasMore(hasMore);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showDataError();
		}
	}

	private class PersonCollectionTask extends
			AsyncTask<Integer, Integer, Integer> {

		private ProgressDialog dialog;
		/**
		 * True for the first load and for pull-to-refresh, which replace the list; false for
		 * more(), which appends.
		 */
		private boolean isRefresh;

		public PersonCollectionTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			LibDownloader downloader = new LibDownloader(
					LibPersonCollectionActivity.this);
			final String resultString = downloader.getPersionCollection(mPage);
			// An empty response counts as a network failure, and mPage is stepped back, so a
			// failed page 3 leaves mPage at 2.
			if (TextUtils.isEmpty(resultString)) {
				if (mPage > 1) {
					mPage--;
				}
				return LibConstants.NETWORK_ERROR;
			}

			final ArrayList<LibPersonalCollection> themeCollectionList = LibJsonHelper
					.getPersionalCollection(resultString,
							LibPersonCollectionActivity.this);
			// The list that the shown adapter holds changes on the main thread, before
			// onPostExecute.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is cleared in place rather than replaced, so the adapter that
					// shares it sees the new contents.
					if (isRefresh && mThemeList != null) {
						mThemeList.clear();
					}

					if (themeCollectionList == null || themeCollectionList.isEmpty()) {
						if (mPage > 1) {
							mPage--;
						}
					} else {
						// This is the total number of collected themes reported by the same
						// response, compared with the loaded size: with a total of 25, a first
						// page of 20 leaves hasMore true and a second page of 5 makes it false.
						int count = LibJsonHelper.getThemeCount(resultString);

						if (mThemeList == null) {
							// On the first successful load, the parsed list itself becomes
							// mThemeList and is later handed to the adapter.
							mThemeList = themeCollectionList;
						} else {
							mThemeList.addAll(themeCollectionList);
						}

						if (count <= mThemeList.size()) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					}
				}
			});
			// Success is reported even when the page parsed to no entries; showThemeList then
			// decides whether to show the empty image.
			return LibConstants.SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Runs on both success and failure, so the list or the empty image reflects whatever
			// mThemeList now holds.
			showThemeList();
			// Ends the loading indicator that matches this request's kind: refresh or more.
			if (isRefresh) {
				mListView.onRefreshComplete();
			} else {
				mListView.onGetMoreComplete();
			}

			switch (result) {
			case LibConstants.NETWORK_ERROR:
				LibToastManager.showFailToast(LibPersonCollectionActivity.this,
						"加载失败，请重试!");
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LibPersonCollectionActivity.this);
			dialog.setMessage("正在获取数据，请稍候...");
			dialog.show();
		}
	}

	private class CancelCollectionTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog dialog;
		private int position;

		@Override
		protected String doInBackground(Integer... params) {
			position = params[0];
			LibDownloader downloader = new LibDownloader(
					LibPersonCollectionActivity.this);
			// Reads the fav id from mThemeList off the main thread, using the index given to
			// execute.
			int favId = mThemeList.get(position).getFavId();
			return downloader.cancelCollection(favId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// An empty result shows nothing, a success message removes the row, and any other text
			// is shown to the user as returned.
			if (!TextUtils.isEmpty(result)) {
				if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
					LibToastManager.makeToast(LibPersonCollectionActivity.this, "取消收藏成功");
					mThemeList.remove(position);
					mAdapter.notifyDataSetChanged();
				} else {
					LibToastManager.makeToast(LibPersonCollectionActivity.this, result);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LibPersonCollectionActivity.this);
			dialog.setMessage("正在取消收藏");
			dialog.show();
		}
	}

	private class LibPersonCollectionListAdapter extends BaseAdapter {

		private ArrayList<LibPersonalCollection> themeList;
		private Context context;

		public LibPersonCollectionListAdapter(Context context,
				ArrayList<LibPersonalCollection> themeList) {
			this.context = context;
			this.themeList = themeList;
		}

		/**
		 * Formats a millisecond timestamp as year-month-day hour:minute in the default time zone.
		 */
		private String getDateString(long time) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			return simpleDateFormat.format(new Date(time));
		}

		@Override
		public int getCount() {
			return themeList.size();
		}

		@Override
		public Object getItem(int position) {
			return themeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A view is reused only if it carries a Holder tag; otherwise the row layout is
			// inflated and its Holder is stored as the tag.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						getResId("lib_persion_collection_list_item", "layout"),
						null);
				holder = new Holder();

				holder.publishTime = (TextView) convertView
						.findViewById(getResId("lib_publish_time", "id"));

				holder.title = (TextView) convertView
						.findViewById(getResId("lib_theme_title", "id"));

				convertView.setTag(holder);
			}

			// Even rows get a faint black tint (alpha 0x07 of 0xFF) and odd rows stay transparent,
			// which gives alternating stripes.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0x07000000);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			LibPersonalCollection themeCollection = themeList.get(position);
			holder.publishTime.setText(String.format("收藏于  %s",
					getDateString(themeCollection.getTime())));
			holder.title.setText(themeCollection.getTitle());
			return convertView;
		}

		class Holder {
			private TextView title;

			private TextView publishTime;

		}
	}
}
