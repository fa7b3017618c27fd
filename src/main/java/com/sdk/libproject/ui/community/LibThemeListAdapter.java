/*
 * Shows a private copy of a theme list as rows built from the lib_theme_list_item layout, with
 * comment count, author, formatted publish time and title. The constructor and setAdapterData each
 * copy the given list, so edits to the caller's list show only after setAdapterData is called
 * again, which also redraws. Layout and view ids are looked up by name at runtime in the context's
 * package.
 */
package com.sdk.libproject.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.libproject.bean.LibTheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帖子列表页面adapter
 */
public class LibThemeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LibTheme> mThemeList;

	/**
	 * 构造函数
	 * 
	 * @param mThemes
	 *            帖子列表
	 */
	public LibThemeListAdapter(Context context, List<LibTheme> mThemes) {
		// Copying means the rows do not follow later edits to the caller's list.
		mThemeList = new ArrayList<LibTheme>();
		mContext = context;
		mThemeList.addAll(mThemes);
	}

	class Holder {
		private TextView commentNumView;
		private TextView publishNameView;
		private TextView publishTimeView;
		private TextView themeTitleView;
	}

	/**
	 * Looks up a resource id by name and type in the context's package; getIdentifier returns 0
	 * when nothing matches.
	 */
	private int getResId(String resName, String resType) {
		return mContext.getResources().getIdentifier(resName, resType,
				mContext.getPackageName());
	}

	/**
	 * 把毫秒转换成时间字符串
	 */
	private String getDateString(long time) {
		// A new formatter on each call, using the default locale and time zone; the input is
		// milliseconds since the epoch.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(time));
	}

	@Override
	public int getCount() {
		return mThemeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views without a Holder tag are inflated fresh, so only rows built here get reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					getResId("lib_theme_list_item", "layout"), null);
			holder = new Holder();
			holder.commentNumView = (TextView) convertView.findViewById(getResId("lib_comment_num", "id"));
			holder.publishNameView = (TextView) convertView.findViewById(getResId("lib_publishname", "id"));
			holder.publishTimeView = (TextView) convertView.findViewById(getResId("lib_publish_time", "id"));
			holder.themeTitleView = (TextView) convertView.findViewById(getResId("lib_theme_title", "id"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Even rows get a faint black tint (alpha 0x07) and odd rows none; it is set every time
		// because a recycled view keeps its old background.
		if (position % 2 == 0) {// 偶数项
			convertView.setBackgroundColor(0x07000000);
		} else {// 奇数项
			convertView.setBackgroundColor(0);
		}
		LibTheme theme = mThemeList.get(position);
		holder.commentNumView.setText(theme.getCommentNum());
		holder.publishNameView.setText(theme.getPublishName());
		holder.publishTimeView.setText(getDateString(theme.getPublishTime()));
		holder.themeTitleView.setText(theme.getTitle());
		return convertView;
	}

	/**
	 * 设置adapter的数据源
	 * 
	 * @param themeList
	 *            帖子列表
	 */
	public void setAdapterData(List<LibTheme> themeList) {
		// Replaces the adapter's own copy in place; the given list is only read.
		mThemeList.clear();
		mThemeList.addAll(themeList);
		notifyDataSetChanged();
	}

}
