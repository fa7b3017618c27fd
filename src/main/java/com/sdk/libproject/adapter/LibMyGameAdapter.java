/*
 * Shows a list of LibGame entries in an AbsListView as square ImageViews, one per game, and loads
 * each game's icon through LibImageLoad. The adapter keeps the very list passed to its
 * constructor, so getCount and getView always read that same list object. Item ids are simply the
 * positions.
 */
package com.sdk.libproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sdk.libproject.bean.LibGame;
import com.sdk.libproject.util.LibImageLoad;

import java.util.ArrayList;

public class LibMyGameAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflator;
	private AbsListView.LayoutParams params;

	ArrayList<LibGame> mGameList;

	public LibMyGameAdapter(Context context,int width,ArrayList<LibGame> mlist) {
		mContext = context;
		mGameList = mlist;
		mInflator = LayoutInflater.from(mContext);
		// Width is used for both sides, so every cell is a width-by-width square.
		params = new AbsListView.LayoutParams(width, width);
	}

	/**
	 * Looks up a resource id by name and type in the app's own package at runtime; getIdentifier
	 * returns 0 when there is no such resource.
	 */
	private int getResId(String variableName, String resourcedName) {
		return mContext.getResources().getIdentifier(variableName,
				resourcedName, mContext.getPackageName());
	}

	@Override
	public int getCount() {
		return mGameList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mGameList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a newly built view gets the params and the background; a recycled convertView
		// already has them and is reused as it is.
		if(view==null){
			view= new ImageView(mContext);
			view.setLayoutParams(params);
			view.setBackgroundResource(getResId("lib_account_mygame",
					"drawable"));
		}
			
		// The same drawable serves as the placeholder until the icon arrives; the cast relies on
		// convertView being an ImageView that this adapter built.
		LibImageLoad.getInstance(mContext).loadImage(((ImageView) view), mGameList.get(position).getIcon(),mContext.getResources().getDrawable(getResId("lib_account_mygame","drawable")));
		
		return view;
	}
}
