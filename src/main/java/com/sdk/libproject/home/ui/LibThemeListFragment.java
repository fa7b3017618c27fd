/*
 * A fragment that shows a paged list of forum themes, either for the main forum or for one of its
 * subjects. On resume, GetSubjectTask logs into the forum and loads the main forum. It then builds
 * mMainSubject from the account's fid and binds the forum's first themes. GetThemeListTask fetches
 * normal or sticky pages for mCurrentSubject and merges them into mCurrentThemeList, hasMore and
 * mPage, after which showListView binds the result. The title pop-up switches subjects and the
 * menu pop-up toggles normal/sticky or opens other screens. Both tasks write these shared fields
 * from their background threads.
 */
package com.sdk.libproject.home.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibMainForum;
import com.sdk.libproject.bean.LibSubject;
import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.community.LibPersonCommunityInformationActivity;
import com.sdk.libproject.ui.community.LibPublishNewThemeActivity;
import com.sdk.libproject.ui.community.LibSearchThemeActivity;
import com.sdk.libproject.ui.community.LibThemeDetailActivity;
import com.sdk.libproject.ui.community.LibThemeListAdapter;
import com.sdk.libproject.ui.view.LibHiddenPopUp;
import com.sdk.libproject.ui.view.LibRefreshListView;
import com.sdk.libproject.util.LibLayoutUtil;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibToastManager;

import java.util.List;

public class LibThemeListFragment extends BaseFragment {
	
	/**
	 * Item order must match the switch cases in showMenuPopUp; the two arrays differ only at index
	 * 2, which is swapped each time the menu toggles normal/sticky.
	 */
	private static final String[] NORMALTHEME = { "发新帖", "搜索帖子", "查看置顶", "我的资料", "返回游戏" };
	private static final String[] TOPTHEME = { "发新帖", "搜索帖子", "查看全部", "我的资料", "返回游戏" };
	
	/**
	 * Title pop-up labels: index 0 is the main subject, and index i is
	 * mMainForum.getSubjects().get(i - 1).
	 */
	String[] mSubjectNames;
	
	private ProgressDialog mDialog;
	private Drawable mArrowUpOnTitle;
	private Drawable mArrowDownOnTitle;
	
	private LibHiddenPopUp mSubjectHiddenPopUp;
	
	private LibRefreshListView mListView;
	
	private List<LibTheme> mCurrentThemeList;
	private LibThemeListAdapter mAdapter;
	
	/**
	 * True while the server's total theme count exceeds the themes held; passed to the list view
	 * after each load.
	 */
	private boolean hasMore;
	
	/**
	 * One-based page last requested; loads that fail or return nothing roll it back, but never
	 * below 1.
	 */
	private int mPage;
	/**
	 * True lists normal themes, false lists sticky themes; also decides which menu labels are
	 * shown.
	 */
	private boolean isNormalTheme;
	
	/**
	 * Built from the forum account's fid once the main forum loads; non-null means the initial
	 * load succeeded.
	 */
	private LibSubject mMainSubject;
	private LibSubject mCurrentSubject;
	
	private LibMainForum mMainForum;
	
	/**
	 * Does nothing until a theme list exists. The first call creates the adapter and attaches the
	 * click and refresh listeners, and later calls only push the shared list and hasMore.
	 */
	private void showListView(){
		if(mCurrentThemeList!=null){
			if(mAdapter==null){
				mAdapter = new LibThemeListAdapter(mContext, mCurrentThemeList);
				mListView.setAdapter(mAdapter);
				mListView.setHasMore(hasMore);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mContext, LibThemeDetailActivity.class);
						intent.putExtra(LibConstants.EXTRA_SUBJECT, mCurrentSubject);
						// List view positions are one ahead of list indices, so position 1 opens
						// theme 0.
						intent.putExtra(LibConstants.EXTRA_THEME, mCurrentThemeList.get(position-1));
						startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBTHEMEDETAIL);
					}
				});
				
				mListView.setOnRefreshListener(new LibRefreshListView.LibRefreshListener() {
					@Override
					public void more() {
						// The page is advanced before the task reads mPage in the background; if
						// the load fails, the task steps it back.
						++mPage;
						new GetThemeListTask(mCurrentSubject.getId(), isNormalTheme, false).execute();
					}
					@Override
					public void onRefresh() {
						// A refresh restarts at page 1, and the task clears the list before
						// fetching.
						mPage = 1;
						new GetThemeListTask(mCurrentSubject.getId(), isNormalTheme, true).execute();
					}
				});
			}else{
				mAdapter.setAdapterData(mCurrentThemeList);
				mListView.setHasMore(hasMore);
			}
		}
	}
	
	/**
	 * The pop-up and its names are built once, from the forum loaded at that moment; later calls
	 * only toggle it.
	 */
	private void showSubjectPopUp(View v){
		if(mMainForum!=null){
			if(mSubjectHiddenPopUp==null){
				mSubjectHiddenPopUp = new LibHiddenPopUp(mContext);
				
				int len = mMainForum.getSubjects().size();
				mSubjectNames = new String[len+1];
				
				mSubjectNames[0] = mMainSubject.getName();
				
				int index = 1;
				for(int i=0; i<len; i++){
					LibSubject subject = mMainForum.getSubjects().get(i);
					mSubjectNames[index] = subject.getName();
					index++;
				}
				
				mSubjectHiddenPopUp.setItems(mSubjectNames);
				mSubjectHiddenPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String name;
						if((name=mSubjectNames[position])!=null){
							// Choosing the subject already shown only hides the pop-up. Otherwise
							// the position maps back to a subject; for example, position 2 selects
							// getSubjects().get(1). That subject's first page is then loaded as a
							// refresh.
							if(!name.equals(mCurrentSubject.getName())){
								if(position == 0){
									mCurrentSubject = mMainSubject;
								}else if(position>0){
									mCurrentSubject = mMainForum.getSubjects().get(position - 1);
								}
								mTextView_TitleMiddle.setText(mCurrentSubject.getName());
								mPage = 1;
								new GetThemeListTask(mCurrentSubject.getId(), isNormalTheme, true).execute();
							}
						}
						mSubjectHiddenPopUp.hidePopupWindow();
					}
				});
				mSubjectHiddenPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Restores the down arrow while keeping the other three compound drawables
						// as they are.
						mTextView_TitleMiddle.setCompoundDrawables(
								mTextView_TitleMiddle.getCompoundDrawables()[0], 
								mTextView_TitleMiddle.getCompoundDrawables()[1], 
								mArrowDownOnTitle, 
								mTextView_TitleMiddle.getCompoundDrawables()[3]);
					}
				});
			}
			// This call toggles the pop-up, so the up arrow is set only when it ends up showing.
			mSubjectHiddenPopUp.showAndHideInMiddle(v);
			if (mSubjectHiddenPopUp.isShowing()) {
				mTextView_TitleMiddle.setCompoundDrawables(
						mTextView_TitleMiddle.getCompoundDrawables()[0], 
						mTextView_TitleMiddle.getCompoundDrawables()[1], 
						mArrowUpOnTitle, 
						mTextView_TitleMiddle.getCompoundDrawables()[3]);
			}
		}
	}
	
	private class GetSubjectTask extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			LibDownloader downloader = new LibDownloader(getActivity());
			// mMainForum is assigned only when forum login returns non-null; otherwise it keeps
			// whatever value it had.
			if(LibPlatform.getInstance().loginForum(getActivity())!=null){
				mMainForum = downloader.getMainForum(LibPlatform.getInstance().getForumAccount(getActivity()).getfId(), 1);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mDialog!=null){
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
			if(mMainForum!=null){
				mTextView_TitleMiddle.setText("" + mMainForum.getForumName());
				mMainSubject = new LibSubject();
				// The main subject's id is the account's fid string parsed as an int, so a
				// non-numeric fid throws here.
				mMainSubject.setId(Integer.parseInt(LibPlatform.getInstance().getForumAccount(mContext).getfId()));
				mMainSubject.setName(mMainForum.getForumName());
				mCurrentSubject = mMainSubject;
				
				mCurrentThemeList = mMainForum.getThemes();
				showListView();
			}else{
				mTextView_TitleMiddle.setText("");
				((BaseActivity.ISwitchFragment)getActivity()).onSwitchFragment(0);
				LibToastManager.showFailToast(mContext, "十分抱歉，获取信息失败！");
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage("正在获取数据...");
			mDialog.show();
		}
	}
	
	/**
	 * Loads one page of themes for fid into the fragment's shared list, replacing it when refresh
	 * is set and appending otherwise.
	 */
	private class GetThemeListTask extends AsyncTask<Integer, Integer, Integer>{
		private ProgressDialog dialog;
		private int fid;
		private boolean normalTheme;
		private boolean refresh;
		
		public GetThemeListTask(int fid, boolean normalTheme, boolean refresh){
			this.fid = fid;
			this.normalTheme = normalTheme;
			this.refresh = refresh;
		}
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			if(refresh){
				// A refresh empties the list before fetching, so a failed refresh leaves the list
				// empty rather than showing stale themes, and offers no more pages.
				if(mCurrentThemeList!=null){
					mCurrentThemeList.clear();
				}
				hasMore = false;
			}
			
			LibDownloader downloader = new LibDownloader(mContext);
			String result;
			if(normalTheme){
				result = downloader.getNormalThemeList(Integer.toString(fid), mPage);
			}else{
				result = downloader.getStickyThemeList(Integer.toString(fid), mPage);
			}
			// An empty response counts as a network error. The page is stepped back so the next
			// "more" retries it; for example, a failed page 3 leaves mPage at 2, and the next
			// more() asks for 3 again.
			if(TextUtils.isEmpty(result)){
				if(mPage>1){
					--mPage;
				}
				return LibConstants.NETWORK_ERROR;//网络连接失败
			}
			List<LibTheme> list = LibJsonHelper.getThemes(result, mContext);
			// hasMore compares the server's total with everything now held; for example, a count
			// of 45 with 40 themes held gives true, and 45 held gives false.
			if(list!=null && !list.isEmpty()){
				int count = LibJsonHelper.getThemeCount(result);
				// Before the first load there is no list, so the fetched one becomes the shared
				// list itself.
				if(mCurrentThemeList == null){
					mCurrentThemeList = list;
				}else{
					mCurrentThemeList.addAll(list);
				}
				hasMore = count > mCurrentThemeList.size();
				return LibConstants.SUCCESS;//成功
			}else{
				// An empty page also rolls back mPage, so a later "more" asks for the same page
				// again.
				if(mPage > 1){
					--mPage;
				}
				return LibConstants.NO_CONTENT;//没有数据
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(dialog!=null){
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			// The list is rebound whatever the outcome, so a failed refresh still shows the list
			// it emptied.
			showListView();
			
			// Only a refresh that hits a network error shows a toast; NO_CONTENT and failed "more"
			// loads end silently.
			if(refresh){
				mListView.onRefreshComplete();
				switch (result) {
				case LibConstants.NETWORK_ERROR:
					LibToastManager.showFailToast(mContext, "十分抱歉，您的网络断开了！");
					break;
				}
			}else{
				mListView.onGetMoreComplete();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在获取数据，请稍候...");
			dialog.show();
		}
	}

	@Override
	protected void initData() {
		mPage = 1;
		isNormalTheme = true;
		// setCompoundDrawables draws using the drawables' own bounds, so the bounds below must be
		// set before any use in the title.
		mArrowDownOnTitle = mContext.getResources().getDrawable(
				getResId("lib_arrow_down", "drawable"));
		mArrowUpOnTitle = mContext.getResources().getDrawable(
				getResId("lib_arrow_up", "drawable"));

		mArrowDownOnTitle.setBounds(0,0, mArrowDownOnTitle.getIntrinsicWidth(), mArrowDownOnTitle.getIntrinsicHeight());
		mArrowUpOnTitle.setBounds(0,0, mArrowUpOnTitle.getIntrinsicWidth(), mArrowUpOnTitle.getIntrinsicHeight());
	}
	
	@Override
	protected void initTitle() {
		mBtn_TitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPopUp(v);
			}
		});
		
		// The title stays blank until the main forum loads; tapping it opens the subject pop-up.
		mTextView_TitleMiddle.setText("");
		mTextView_TitleMiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSubjectPopUp(view);
			}
		});
		mTextView_TitleMiddle.setCompoundDrawables(
				mTextView_TitleMiddle.getCompoundDrawables()[0], 
				mTextView_TitleMiddle.getCompoundDrawables()[1], 
				mArrowDownOnTitle, 
				mTextView_TitleMiddle.getCompoundDrawables()[3]);
		mTextView_TitleMiddle.setCompoundDrawablePadding(LibLayoutUtil.GetPixelByDIP(mContext, 10));

		// The left title area is hidden but still takes up its space.
		mLinearlayout_TitleLeft.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected View initView(View container) {
		// Layout and view ids are looked up by resource name through getResId.
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_theme_list", "layout"), null);
		mListView = (LibRefreshListView) view.findViewById(getResId("lib_theme_listview", "id"));
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == LibConstants.REQUEST_CODE_LIBPUBLISHTHEMEACTIVITY){//发帖返回码
			// After a successful post, the normal list for the current subject reloads from page
			// 1.
			if(resultCode == LibPublishNewThemeActivity.RESULT_CODE_PUBLISH_SUCCESS){
				isNormalTheme = true;
				mPage = 1;
				new GetThemeListTask(mCurrentSubject.getId(), isNormalTheme, true).execute();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		LibLogUtil.v("fxch", "LibThemeListFragment onDestroy");
		// Only the GetSubjectTask dialog is dismissed here; each GetThemeListTask keeps its own
		// dialog.
		if(mDialog!=null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The host must be a LibAccountActivity. Loading starts only when its index is 1 and
		// either the main subject is missing or no forum account exists.
		if(((LibAccountActivity)getActivity()).getIndex() == 1){
			if(mMainSubject == null || LibPlatform.getInstance().getForumAccount(getActivity()) == null){
				new GetSubjectTask().execute();
			}
		}
	}

	/**
	 * A public overload that anchors the menu pop-up at the right title button.
	 */
	public void showMenuPopUp(){
		showMenuPopUp(mBtn_TitleRight);
	}
	@Override
	protected void showMenuPopUp(View v) {
		// Built lazily once; positions 0 to 4 map to publish, search, normal/sticky toggle,
		// profile and leaving.
		if (mHiddenPopUp == null) {
			mHiddenPopUp = new LibHiddenPopUp(mContext);
			mHiddenPopUp.setItems(NORMALTHEME);
			mHiddenPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mHiddenPopUp.hidePopupWindow();
					switch (position) {
					case 0:
						Intent intent = new Intent(mContext, LibPublishNewThemeActivity.class);
						intent.putExtra(LibConstants.EXTRA_FID, mCurrentSubject.getId());
						startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBPUBLISHTHEMEACTIVITY);
						break;
					case 1:
						startActivityForResult(new Intent(mContext, LibSearchThemeActivity.class), LibConstants.REQUEST_CODE_LIBSEARCHTHEMEACTIVITY);
						break;
					case 2:
						// Toggles the mode and swaps the labels so item 2 names the other mode,
						// then reloads page 1 as a refresh.
						isNormalTheme = !isNormalTheme;
						mPage = 1;
						if(isNormalTheme){
							mHiddenPopUp.setItems(NORMALTHEME);
						}else{
							mHiddenPopUp.setItems(TOPTHEME);
						}
						new GetThemeListTask(mCurrentSubject.getId(), isNormalTheme, true).execute();
						break;
					case 3:
						Intent intent1 = new Intent(mContext, LibPersonCommunityInformationActivity.class);
						intent1.putExtra(LibConstants.EXTRA_UID, LibPlatform.getInstance().getCurrentAccount().getUserId());
						startActivityForResult(intent1, LibConstants.REQUEST_CODE_LIBCOMMUNITYINFORMATION);
						break;
					case 4:
						// Returns RESULT_OK to the host's caller before the host finishes itself.
						getActivity().setResult(Activity.RESULT_OK);
						((LibAccountActivity)getActivity()).finishSelf();
						break;
					}
				}
			});
		}
		mHiddenPopUp.showAndHide(v);
	}

}
