/*
 * Supplies one row per subject for a list, each row showing the subject's name. The row layout and
 * text id are looked up by name in the context's package. A recycled row keeps its TextView as its
 * tag, so reuse skips findViewById.
 */
package com.sdk.libproject.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.libproject.bean.LibSubject;

import java.util.ArrayList;

public class LibSubjectListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<LibSubject> mSubjectList;

    public LibSubjectListAdapter(Context context , ArrayList<LibSubject> subjectList ) {
        mContext = context;
        mSubjectList = subjectList;
    }

    @Override
    public int getCount() {
        return mSubjectList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSubjectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView;
        // A recycled row without a tag is not reused; a new row is inflated instead.
        if (view != null && view.getTag() != null) {
            textView = (TextView) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("lib_game_community_list_item","layout",mContext.getPackageName()),null);
            textView = (TextView) view.findViewById(mContext.getResources().getIdentifier("lib_subject_name","id",mContext.getPackageName()));
            // The tag stores the TextView for the next reuse of this row.
            view.setTag(textView);
        }

        textView.setText(mSubjectList.get(i).getName());
        return view;
    }
}
