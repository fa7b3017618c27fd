/*
 * Shows a ListView with a pull-down header for refreshing and a pull-up footer for loading more,
 * each hidden by negative padding equal to its measured height. onScroll records whether the first
 * row is visible or the end is reached, and onTouchEvent sends each event to the header or footer
 * gesture handler before passing it on to ListView. Both handlers share the one mState, moving it
 * between DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING, and grow the padding by a third
 * of the finger distance. Releasing in RELEASE_To_REFRESH calls the listener and leaves LOADING,
 * in which the handlers change nothing until onRefreshComplete or onGetMoreComplete sets DONE.
 */
package com.sdk.libproject.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LibRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The finger distance is divided by this, so a panel moves a third as far as the finger: a 150
	 * px drag shows 50 px.
	 */
	private static final int 		RATIO 				= 3;
	/**
	 * These are the values of mState; code only tests them for equality, so their numeric order
	 * has no meaning.
	 */
	private static final int		RELEASE_To_REFRESH 	= 0;
	private static final int 		PULL_To_REFRESH		= 1;
	private static final int		LOADING 			= 3;
	private static final int		DONE 				= 2;
	
	/** 下拉刷新，提示信息View */
	private TextView mHeaderTextView;
	/** 上拉加载，提示信息View */
	private TextView mFooterTextView;
	
	/** 下拉刷新，箭头View */
	private ImageView mHeaderPullDownImageView;
	/** 上拉加载，箭头View */
	private ImageView mFooterDownImageView;
	
	/** 下拉刷新，进度条View */
	private ProgressBar mHeaderProgressBar;
	/** 上拉提示，进度条View */
	private ProgressBar mFooterProgressBar;
	
	/** 下拉标志 */
	private boolean isRecorded;
	/** 向上移动标志 */
	private boolean isBack;
	
	/** 下拉刷新、上拉加载 header，footer 布局 */
	private LinearLayout mHeaderLinearLayout, mFooterLinearLayout;
	
	/** 下拉刷新的箭头动画*/
	private RotateAnimation mAnimation, mReverseAnimation;
	
	/** 滚动的总item 数量 */
	private int mTotalItemCount;
	
	/** 判断是否还有更多 */
	private boolean hasMore = false;
	/**
	 * Set only by onScroll while the first row is off screen: true once the last row is visible.
	 * Together with hasMore, it lets the footer gesture run.
	 */
	private boolean canGetMore = false;
	/** 是否可以下拉刷新 */
	private boolean isRefreshable = false;
	
	/** down时的Y的位置 */
	private float mStartY;
	
	
	
	/**
	 * Measured once in init. Minus each height is the padding that hides its panel, and each
	 * height is also how far the panel must move to reach RELEASE_To_REFRESH.
	 */
	private int mHeaderHeight, mFooterHeight;
	
	/** 当前状态 */
	private int mState;
	
	private Context mContext;
	/**
	 * May stay null; onRefresh and onGetMore check for this before calling it.
	 */
	private LibRefreshListener mRefreshListener;
	
	
	public LibRefreshListView(Context context) {
		this(context, null);
	}
	
	/**
	 * mContext must be set before init, because every resource lookup in init goes through
	 * getResId.
	 */
	public LibRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/** 根据状态改变 headerView */
	private void changeHeaderViewByState() {
		
		switch (mState) {
			case RELEASE_To_REFRESH:
				mHeaderPullDownImageView.setVisibility(View.VISIBLE);
				mHeaderProgressBar.setVisibility(View.GONE);
				//保证成功刷新再去重新设置动画界面
				mHeaderPullDownImageView.clearAnimation();
				// mAnimation keeps its end state, so the arrow stays turned by -180 degrees for as
				// long as RELEASE_To_REFRESH lasts.
				mHeaderPullDownImageView.startAnimation(mAnimation);
				
				mHeaderTextView.setText("松开即可更新");
				break;
			case PULL_To_REFRESH:
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderPullDownImageView.clearAnimation();
				mHeaderPullDownImageView.setVisibility(View.VISIBLE);
				// isBack is set only when a drag enters RELEASE_To_REFRESH, so the reverse turn
				// plays only when coming back from there, not on a first pull from DONE.
				if (isBack) {
					isBack = false;
					mHeaderPullDownImageView.clearAnimation();
					mHeaderPullDownImageView.startAnimation(mReverseAnimation);
					
					mHeaderTextView.setText("下拉即可刷新");
				} else {
					mHeaderTextView.setText("下拉即可刷新");
				}
				break;
			case DONE:
				//更改padding 从而达到隐藏
				mHeaderLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderPullDownImageView.clearAnimation();
				mHeaderPullDownImageView.setImageResource(getResId("lib_download_tip_icon", "drawable"));
				mHeaderTextView.setText("下拉即可刷新");
				break;
			case LOADING:
				// Zero padding shows the whole header, however far the finger pulled.
				mHeaderLinearLayout.setPadding(0, 0, 0, 0);
				
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mHeaderPullDownImageView.clearAnimation();
				mHeaderPullDownImageView.setVisibility(View.GONE);
				
				mHeaderTextView.setText("内容正在刷新");
				break;
		}
	}
	
	/** 根据状态改变 footerview */
	private void changeFooterViewByState() {
		switch (mState) {
			case RELEASE_To_REFRESH:
				mFooterDownImageView.setVisibility(View.VISIBLE);
				mFooterProgressBar.setVisibility(View.GONE);
				
				mFooterTextView.setText("加载更多内容");
				break;
			case PULL_To_REFRESH:
				mFooterDownImageView.setVisibility(View.VISIBLE);
				mFooterProgressBar.setVisibility(View.GONE);
				
				mFooterTextView.setText("加载更多内容");
				break;
			case DONE:
				// A bottom padding of minus the footer height hides the footer again. This branch
				// leaves the footer text as it was.
				mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);

				mFooterProgressBar.setVisibility(View.GONE);
				mFooterDownImageView.setVisibility(View.VISIBLE);
				break;
			case LOADING:
				mFooterLinearLayout.setPadding(0, 0, 0, 0);
				
				mFooterDownImageView.setVisibility(View.GONE);
				mFooterProgressBar.setVisibility(View.VISIBLE);
				
				mFooterTextView.setText("内容正在载入");
				break;
		}
	}
	
	
	/** 上拉加载的触摸事件 */
	private void getMoreTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every touch-down starts a gesture, even when the last one's touch-up or cancel
				// never reached this handler.
				isRecorded = true;
				// Stored once per gesture, so later moves measure their distance from this point.
				mStartY = (int) ev.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				// PULL_To_REFRESH is tested first and turns into DONE, so one release makes at
				// most one transition.
				if (mState != LOADING) {
					if (mState == DONE) {
					}
					if (mState == PULL_To_REFRESH) {
						mState = DONE;
						changeFooterViewByState();
					}
					if (mState == RELEASE_To_REFRESH) {
						mState = LOADING;
						changeFooterViewByState();
						onGetMore();
					}
				}
				
				// Clearing this makes the first move of a gesture whose down was missed set
				// mStartY again.
				isRecorded = false;
				isBack = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// When the down went elsewhere, for example while the end of the list was not yet
				// reached, the first move becomes the start point.
				if (!isRecorded) {
					isRecorded = true;
					mStartY = tempY;
				}
				
				
				if (isRecorded && mState != LOADING) {
					if (mState == RELEASE_To_REFRESH) {
						// mTotalItemCount counts header and footer rows, so this keeps the list
						// scrolled to the footer while it is dragged.
						setSelection(mTotalItemCount - 1);
						
						//推到 footView 不隐藏并且 大于0
						if (((mStartY - tempY) / RATIO < mFooterHeight) && (mStartY - tempY) > 0) {
							mState = PULL_To_REFRESH;
							changeFooterViewByState();
							
							
						//一下子推回去
						} else if (mStartY - tempY <= 0) {
							mState = DONE;
							changeFooterViewByState();

						} else {
							// 不用进行特别的操作，只用更新paddingBottom的值
						}
					}
					
					//刚转过来
					if (mState == PULL_To_REFRESH) {
						setSelection(mTotalItemCount - 1);
						
						//上拉超过状态转换
						if ((mStartY - tempY) / RATIO >= mFooterHeight) {
							mState = RELEASE_To_REFRESH;
							isBack = true;
							changeFooterViewByState();
							
							
						//一下子推回去
						} else if (mStartY - tempY <= 0) {
							mState = DONE;
							changeFooterViewByState();
						}
					}
					
					// A new gesture starts in DONE. Any upward move enters PULL_To_REFRESH, and
					// the padding update below runs in the same event.
					if (mState == DONE) {
						if (mStartY - tempY > 0) {
							mState = PULL_To_REFRESH;
							changeFooterViewByState();
						}
					}
					
					//更新底部布局
					if (mState == PULL_To_REFRESH) {
						// Example: 60 px footer and a 90 px drag: -60 + 30 = -30, so half the
						// footer shows.
						mFooterLinearLayout.setPadding(0, 0, 0, (int) ((-1 * mFooterHeight) + (mStartY - tempY) / RATIO));
					}
					
					//更新 footView  size
					if (mState == RELEASE_To_REFRESH) {
						// Same formula as above. Past the threshold it turns positive: a 240 px
						// drag with a 60 px footer gives 80 - 60 = 20 px of extra space.
						mFooterLinearLayout.setPadding(0, 0, 0, (int) ((mStartY - tempY) / RATIO - mFooterHeight));
					}
				}
				
				break;
		}
	}
	
	/** 根据资源名和类型获取资源 ID */
	private int getResId(String fileName, String folderName) {
		// Looks the resource up by name in the app's own package. Resources.getIdentifier returns
		// 0 when no such resource exists.
		return mContext.getResources().getIdentifier(fileName, folderName, mContext.getPackageName());
	}
	
	/**
	 * Measures a view that is not yet attached, so init can read its height. The height is exact
	 * only for a positive layout height; otherwise it is unspecified and the content decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void onGetMore() {
		if (mRefreshListener != null) {
			mRefreshListener.more();
		}
	}
	
	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}
	
	/** 下拉刷新的触摸事件 */
	private void refreshTouchEvent(MotionEvent ev) {
		// Mirrors getMoreTouchEvent, with the distance measured downward as y - mStartY and the
		// header's top padding changed instead.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN://0
				// Every touch-down starts a gesture, even when the last one's touch-up or cancel
				// never reached this handler.
				isRecorded = true;
				mStartY = (int) ev.getY();
				break;
				
			case MotionEvent.ACTION_UP://1
				
				if (mState != LOADING) {
					if (mState == DONE) {
					}
					if (mState == PULL_To_REFRESH) {
						mState = DONE;
						changeHeaderViewByState();
					}
					if (mState == RELEASE_To_REFRESH) {
						mState = LOADING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				
				isRecorded = false;
				isBack = false;
				break;
				
			case MotionEvent.ACTION_MOVE:// 2
				int y = (int) ev.getY();
				if (!isRecorded) {
					isRecorded = true;
					mStartY = y;
				}
				
				//isRecord 有值，有下拉事件
				if (isRecorded && mState != LOADING) {
					if (mState == RELEASE_To_REFRESH) {
						setSelection(0);
						
						//推到 topView 不隐藏并且 大于0
						if (((y - mStartY) / RATIO < mHeaderHeight) && (y - mStartY) > 0) {
							mState = PULL_To_REFRESH;
							changeHeaderViewByState();
							
						//一下子推到顶
						} else if (y - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState();

						} else {
							// 不用进行特别的操作，只用更新paddingTop的值
						}
					}
					
					//刚转过来
					if (mState == PULL_To_REFRESH) {
						setSelection(0);
						
						//下拉超过状态转换
						if ((y - mStartY) / RATIO >= mHeaderHeight) {
							mState = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							
							
						//一下子推到顶
						} else if (y - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState();
						}
					}
					
					if (mState == DONE) {
						if (y - mStartY > 0) {
							mState = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					
					//更新头布局
					if (mState == PULL_To_REFRESH) {
						// Example: 80 px header and a 120 px drag: -80 + 40 = -40, so half the
						// header shows.
						mHeaderLinearLayout.setPadding(0, (int) ((-1 * mHeaderHeight) + (y - mStartY) / RATIO), 0, 0);
					}
					
					//更新 headView  size
					if (mState == RELEASE_To_REFRESH) {
						mHeaderLinearLayout.setPadding(0, (int) ((y - mStartY) / RATIO - mHeaderHeight), 0, 0);
					}
				}
				
				break;
		}
	}
	
	void init() {
		//加载顶部下拉刷新布局
		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(getResId("lib_refresh_list_header", "layout"), null);
		
		mHeaderTextView = (TextView) mHeaderLinearLayout.findViewById(getResId("lib_refresh_text_tip", "id"));
		mHeaderTextView.setText("下拉即可刷新");
		mHeaderPullDownImageView = (ImageView) mHeaderLinearLayout.findViewById(getResId("lib_download_tip", "id"));
		mHeaderProgressBar = (ProgressBar) mHeaderLinearLayout.findViewById(getResId("lib_refresh_bar", "id"));
		// The measurement must come before the padding, because the hiding padding is minus the
		// measured height.
		measureView(mHeaderLinearLayout);
		
		//获取测量的高度,设置 Padding 隐藏掉 headerView
		mHeaderHeight = mHeaderLinearLayout.getMeasuredHeight();
		mHeaderLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
		mHeaderLinearLayout.invalidate();
		// The false argument makes the header row not selectable.
		addHeaderView(mHeaderLinearLayout, null, false);
		// Registers this view as its own scroll listener, so onScroll keeps isRefreshable,
		// canGetMore and mTotalItemCount up to date.
		setOnScrollListener(this);
		
		//用于向上的箭头
		mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(200);
		// Fill-after keeps the arrow at its final angle instead of snapping back when the
		// animation ends.
		mAnimation.setFillAfter(true);
		
		//反转一个箭头
		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
		
		mState = DONE;
		// Stays false until the first onScroll call, so touches before any scroll callback start
		// no header gesture.
		isRefreshable = false;
		
		//加载底部加载更多布局。
		mFooterLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(getResId("lib_refresh_list_footer", "layout"), null);
		mFooterTextView = (TextView) mFooterLinearLayout.findViewById(getResId("lib_loading_text_tip", "id"));
		mFooterTextView.setText("加载更多内容");
		mFooterProgressBar = (ProgressBar) mFooterLinearLayout.findViewById(getResId("lib_loading_progress_bar", "id"));
		// This search runs inside the footer layout, so it finds a different view from the header
		// arrow even though the id name is the same.
		mFooterDownImageView = (ImageView) mFooterLinearLayout.findViewById(getResId("lib_download_tip", "id"));
		measureView(mFooterLinearLayout);
		mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
		mFooterLinearLayout.setPadding(0, 0, 0, -1 * mFooterHeight);
		addFooterView(mFooterLinearLayout, null, false);
		
	}
	
	/** 获取更多完成 */
	public void onGetMoreComplete() {
		// Sets the shared state to DONE and hides the footer; the header views are left as they
		// are.
		mState = DONE;
		changeFooterViewByState();
	}
	
	/** 刷新完成 */
	public void onRefreshComplete() {
		// Sets the shared state to DONE and hides the header; the footer views are left as they
		// are.
		mState = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer rows, so mTotalItemCount - 1 is the
		// footer's position.
		mTotalItemCount = totalItemCount;
		if (firstVisibleItem == 0) {
			this.isRefreshable = true;
		} else {
			this.isRefreshable = false;
		}
		// canGetMore changes only while the top is off screen; at the top it keeps its old value,
		// but onTouchEvent checks isRefreshable first.
		if (!isRefreshable) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				canGetMore = true;
			} else {
				canGetMore = false;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/** 监听滑动事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//判断是否能够刷新
		if (isRefreshable) {
			// The header gesture takes priority whenever the first row is visible, even when the
			// whole list fits on screen.
			refreshTouchEvent(event);
		} else if (canGetMore && hasMore) {
			getMoreTouchEvent(event);
		}
		// Every event still reaches ListView so normal scrolling keeps working; the return value
		// comes from ListView.
		return super.onTouchEvent(event);
	}
	
	/**
	 * This must be set true before the footer gesture can run; it starts false.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
	/** 设置刷新监听器 */
	public void setOnRefreshListener(LibRefreshListener listener) {
		mRefreshListener = listener;
	}
	
	/**
	 * onRefresh is called after a header release past the threshold, and more after a footer
	 * release past it.
	 */
	public interface LibRefreshListener {
		public void onRefresh();
		public void more();
	}
}
