/*
 * Loads a paged list of themes from LibDownloader by page number and shows it in a pull-to-refresh
 * list, opening a theme's detail screen when a row is tapped. initViews starts a PersonThemesTask
 * for page 1. Its doInBackground downloads mPage and merges the parsed themes into mThemeList on
 * the main thread, then onPostExecute calls showThemeList and ends the list's refresh or load-more
 * state. The first time showThemeList has data, it builds the adapter and the listeners, which
 * start further tasks; later calls only update the adapter and the has-more flag. A RESULT_OK from
 * the detail screen is passed back to this activity's caller and finishes it.
 */
package com.sdk.libproject.ui.community;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.view.LibRefreshListView;
import com.sdk.libproject.util.LibToastManager;

import java.util.ArrayList;

/**
 * 我的主题
 */
public class LibPersonSubjectActivity extends BaseActivity {

    /**
     * Filled on the background thread. The first non-empty page becomes this list, and later pages
     * are cleared or appended in place; the adapter keeps its own copy, which setAdapterData
     * renews.
     */
    private ArrayList<LibTheme> mThemeList;
    /**
     * Built with the adapter in the first showThemeList call that has data; until then a load-more
     * or refresh cannot be triggered.
     */
    private LibRefreshListView mListView;
    private ImageView mNoContentImageView;
    private LibThemeListAdapter mAdapter;
    /**
     * True while the server's total count is larger than the number of themes held; it gates
     * more() and is pushed to the list view.
     */
    private boolean hasMore;
    /**
     * Page requested by the next task: set to 1 in initData and onRefresh, raised by more(), and
     * moved back one after a failed or empty page.
     */
    private int mPage;

    /**
     * Used whenever no theme is held, including when the very first load fails.
     */
    private void showDataError() {
        mNoContentImageView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override protected void initData(Intent intent) {
        mPage = 1;
    }

    @Override protected void initTitle() {
        mTitleMiddleTextView.setText("我的主题");
        mTitleLeftLayout.setVisibility(View.VISIBLE);
    }

    @Override protected void initViews() {
        setContentLayout(getResId("lib_persion_collection", "layout"));

        mListView = (LibRefreshListView) findViewById(getResId("lib_persion_theme_listview","id"));
        mNoContentImageView = (ImageView) findViewById(getResId("lib_no_content_image", "id"));
        // The first load counts as a refresh, so onPostExecute ends it with onRefreshComplete.
        new PersonThemesTask(true).execute();
    }

    private class PersonThemesTask extends AsyncTask<Integer, Integer, Integer> {
        private ProgressDialog dialog;
        private boolean isRefresh;

        public PersonThemesTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override protected Integer doInBackground(Integer... params) {
            // mPage is read here on the background thread after the listener changed it on the
            // main thread.
            String result = new LibDownloader(LibPersonSubjectActivity.this).getPersionTheme(mPage);
            if (TextUtils.isEmpty(result)) {
                // Rolling back lets the next more() ask for the same page again: if page 3 fails,
                // mPage returns to 2 and the next more() requests 3.
                if (mPage > 1) {
                    mPage--;
                }
                return LibConstants.NETWORK_ERROR;
            } else {
                final ArrayList<LibTheme> tempList = LibJsonHelper.getThemes(result, LibPersonSubjectActivity.this);
                final int totalCount;
                if (tempList != null && !tempList.isEmpty()) {
                    totalCount = LibJsonHelper.getThemeCount(result);
                    // The list that the shown adapter holds changes on the main thread, before
                    // onPostExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mThemeList == null) {
                                mThemeList = tempList;
                            } else {
                                if (isRefresh) {
                                    mThemeList.clear();
                                }
                                mThemeList.addAll(tempList);
                            }
                            // Example: a total of 25 with 20 themes held gives true; after the
                            // next page brings 5 more, 25 > 25 is false and more() stops.
                            hasMore = totalCount > mThemeList.size();
                        }
                    });
                } else {
                    // An empty page still counts as success (no toast), but the page number is
                    // rolled back.
                    if (mPage > 1) {
                        mPage--;
                    }
                }
                return LibConstants.SUCCESS;
            }
        }
 
        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // On a failed refresh mThemeList is unchanged, so any themes already shown stay on
            // screen.
            showThemeList();
            if (isRefresh) {
                mListView.onRefreshComplete();
            } else {
                mListView.onGetMoreComplete();
            }

            // Only a failure shows a toast.
            switch (result) {
                case LibConstants.SUCCESS: // 加载成功
                    break;
                case LibConstants.NETWORK_ERROR: // 加载失败
                    LibToastManager.showFailToast(LibPersonSubjectActivity.this, "加载失败，请重试!");
                    break;
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(LibPersonSubjectActivity.this);
            dialog.setMessage("正在获取数据，请稍候...");
            dialog.show();
        }
    }

    /**
     * Only RESULT_OK is acted on; any other result leaves this list open.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishSelf();
        }
    }

    public void showThemeList() {
        if (mThemeList == null || mThemeList.isEmpty()) {
            showDataError();
        } else {
            if (mAdapter == null) {
                mAdapter = new LibThemeListAdapter(LibPersonSubjectActivity.this, mThemeList);
                mListView.setAdapter(mAdapter);
                mListView.setHasMore(hasMore);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(LibPersonSubjectActivity.this, LibThemeDetailActivity.class);
                        // Positions run one higher than indexes in mThemeList, so position 1 opens
                        // the first theme.
                        intent.putExtra(LibConstants.EXTRA_THEME, mThemeList.get(position - 1));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBTHEMEDETAIL);
                    }
                });

                mListView.setOnRefreshListener(new LibRefreshListView.LibRefreshListener() {
                    public void more() {
                        // Without this check, a load-more past the end would request an empty
                        // page, which is then rolled back.
                        if (hasMore) {
                            mPage++;
                            new PersonThemesTask(false).execute();
                        }
                    }

                    // Resets to page 1; the refresh task then clears mThemeList before adding the
                    // new page.
                    public void onRefresh() {
                        mPage = 1;
                        new PersonThemesTask(true).execute();
                    }
                });
            } else {
                mListView.setHasMore(hasMore);
                // Passes the same mThemeList again so the adapter sees rows added or cleared by
                // the task.
                mAdapter.setAdapterData(mThemeList);
            }
        }
    }

}
