/*
 * Lets the user search posts by keyword and page through the results. search() and the list's
 * pull-to-refresh set mPage to 1 and run SearchThemeTask with isRefresh true, while load-more
 * increments mPage and runs it with false. The task fetches and parses one page in the background,
 * adds it to the shared mThemeList and recomputes hasMore, then showListView pushes that list into
 * LibThemeListAdapter. mSearchKey keeps the last submitted key, so refresh and load-more repeat
 * that search after the box is cleared. A RESULT_OK from an opened post closes this page with
 * RESULT_OK as well.
 */
package com.sdk.libproject.ui.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.view.LibRefreshListView;

import java.util.ArrayList;

/**
 * 搜索页面
 */
public class LibSearchThemeActivity extends BaseActivity {

	private EditText mSearchEdit;
	private ImageButton mSearch;
	private LibRefreshListView mThemeListView;

	private LibThemeListAdapter mAdapter;

	/**
	 * Last non-empty key submitted; refresh and load-more reuse it because the edit box is emptied
	 * after every task.
	 */
	private String mSearchKey;
	/**
	 * 1-based page to request next; it is stepped back by one when a later page fails or comes
	 * back empty.
	 */
	private int mPage;
	private ArrayList<LibTheme> mThemeList;
	/**
	 * True while the server's total count exceeds the themes held, e.g. a count of 45 with 40
	 * loaded gives true.
	 */
	private boolean hasMore;

	/**
	 * 搜索
	 */
	private void search() {
		// Blank or whitespace-only input is ignored, so the earlier key and list stay in place.
		String key = mSearchEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(key)) {
			mSearchKey = key;
			mPage = 1;
			new SearchThemeTask(true).execute();
		}
	}

	/**
	 * 显示查询结果
	 */
	private void showListView() {
		// A search or refresh that leaves the list empty empties the shown rows. Listeners are
		// attached only when the adapter is first created, so refresh and load-more are
		// unavailable until one search has returned themes.
		if (mThemeList != null && !mThemeList.isEmpty()) {
			if (mAdapter == null) {
				mAdapter = new LibThemeListAdapter(this, mThemeList);
				mThemeListView.setAdapter(mAdapter);
				mThemeListView.setHasMore(hasMore);// 设置是否有更多数据可以获取
				// 注册监听回调接口
				mThemeListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// 跳转到帖子详情页面
								Intent intent = new Intent(
										LibSearchThemeActivity.this,
										LibThemeDetailActivity.class);

								// Row positions in this list view run one ahead of mThemeList, so
								// row 1 maps to theme 0.
								intent.putExtra(LibConstants.EXTRA_THEME, mThemeList
										.get(position - 1));
								// Any RESULT_OK from the detail page also ends this search page in
								// onActivityResult; the request code itself is never checked.
								startActivityForResult(intent, 31);
							}
						});
				// 注册监听回调接口
				mThemeListView
						.setOnRefreshListener(new LibRefreshListView.LibRefreshListener() {

							@Override
							public void onRefresh() {// 下拉刷新
								mPage = 1;
								new SearchThemeTask(true).execute();
							}

							@Override
							public void more() {// 获取更多
								// Advanced before the task runs; doInBackground steps it back if
								// that page fails or is empty.
								mPage++;
								new SearchThemeTask(false).execute();
							}
						});

			} else {
				mThemeListView.setHasMore(hasMore);// 设置是否有更多数据可以获取
				mAdapter.setAdapterData(mThemeList);
			}
		} else if (mAdapter != null && mThemeList != null) {
			// The list was emptied for a new search or a refresh that found nothing, so the
			// shown rows go too.
			mAdapter.setAdapterData(mThemeList);
		}
	}

	/**
	 * 根据关键字搜索
	 */
	private class SearchThemeTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Decides whether the task clears mThemeList first and which completion callback the list
		 * view gets.
		 */
		private boolean isRefresh;
		private ProgressDialog dialog;

		/**
		 * 搜索
		 * 
		 * @param isRefresh
		 *            是否是刷新操作（当isRefresh为true时，执行刷新操作；当为false时，执行加载更多操作）
		 */
		public SearchThemeTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LibSearchThemeActivity.this);
			dialog.setMessage("正在获取数据，请稍候...");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The list is cleared on the worker thread before the download, so a refresh that then
			// fails leaves it empty and showListView empties the rows.
			if (isRefresh && mThemeList != null) {
				mThemeList.clear();
			}
			String result = new LibDownloader(LibSearchThemeActivity.this)
					.searchTheme(mSearchKey, mPage);
			if (TextUtils.isEmpty(result)) {
				// Only pages past the first are stepped back, e.g. load-more from 2 to 3 failing
				// returns mPage to 2; page 1 stays 1 for a retry.
				if (mPage > 1) {
					mPage--;
				}
				// onPostExecute does not read the returned value; the list is redrawn the same way
				// whether or not the download failed.
				return LibConstants.NETWORK_ERROR;
			}
			ArrayList<LibTheme> themes = LibJsonHelper.getThemes(result,
					LibSearchThemeActivity.this);
			// An empty page leaves hasMore at its previous value.
			if (themes == null || themes.isEmpty()) {
				if (mPage > 1) {
					mPage--;
				}
			} else {
				int cnt = LibJsonHelper.getThemeCount(result);
				if (mThemeList == null) {
					// The first non-empty result becomes mThemeList itself; later pages are
					// appended to it.
					mThemeList = themes;
				} else {
					mThemeList.addAll(themes);
				}
				// cnt is the server's total; with cnt 25 and 20 themes held, another page is
				// offered, with 20 and 20 it is not.
				if (cnt > mThemeList.size()) {
					hasMore = true;
				} else {
					hasMore = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// 收起软键盘隐藏键盘
			mInputMethodManager.hideSoftInputFromWindow(
					mSearch.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The box is emptied after every search, refresh or load-more, while mSearchKey keeps
			// the key.
			mSearchEdit.setText("");
			showListView();
			// Stops the spinner that matches how this task was started.
			if (isRefresh) {
				mThemeListView.onRefreshComplete();
			} else {
				mThemeListView.onGetMoreComplete();
			}
		}

	}

	@Override
	protected void initData(Intent intent) {
		super.initData(intent);
		mPage = 1;
		// 设置软键盘不自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("搜索帖子");// 设置标题
		mTitleLeftLayout.setVisibility(View.VISIBLE);// 显示返回按钮
	}

	@Override
	protected void initViews() {
		getLayoutInflater().inflate(getResId("lib_search_list", "layout"),
				mContentRootView, true);
		mSearchEdit = (EditText) findViewById(getResId("lib_search_key", "id"));
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 搜索
					search();
				}
				// Returning true consumes every editor action, whether it is a search or not.
				return true;
			}
		});
		mSearch = (ImageButton) findViewById(getResId("lib_search_button", "id"));
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索
				search();
			}
		});
		mThemeListView = (LibRefreshListView) findViewById(getResId(
				"lib_search_result_list", "id"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
