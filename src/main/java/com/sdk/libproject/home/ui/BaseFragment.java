/*
 * Gives every screen fragment a shared frame: a title bar with a back area and a menu button, plus
 * a container for the subclass's own content. The fragment lifecycle calls the subclass hooks in a
 * fixed order: initData in onCreate, then initView and initTitle while the view is built, then
 * initRequest once the activity is created. Layouts and ids are looked up by name at runtime
 * through getResId. The menu popup is created lazily by showMenuPopUp and is hidden when the
 * configuration changes.
 */
package com.sdk.libproject.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.libproject.ui.view.LibHiddenPopUp;

public abstract class BaseFragment extends Fragment {

    protected LinearLayout mLinearlayout_TitleLeft;

    protected ImageButton mBtn_TitleRight;
    protected Button mBtn_TitleRight_Publish;
    protected TextView mTextView_TitleMiddle;

    protected Context mContext;
    protected Activity mActivity;

    protected LibHiddenPopUp mHiddenPopUp;


    protected RelativeLayout mTitleLayout;


@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the host activity from here on, so the initData call that follows can
        // already use them.
        mContext = getActivity();
        mActivity = getActivity();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = inflater.inflate(getResId("lib_base_layout", "layout"), container, false);
        LinearLayout linearLayout_content = (LinearLayout) baseView.findViewById(getResId("content_layout","id"));
        // The subclass content goes into the frame's content_layout container; a null from
        // initView leaves that container empty.
        View contentView = initView(baseView);
        if (contentView != null) {
            linearLayout_content.addView(contentView);
        }
        // Title wiring runs after initView, so title setup sees the subclass views as well as the
        // title fields.
        onInitTitle(baseView);

        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRequest runs only after the view is built, so request results can be written into
        // views that already exist.
        initRequest();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 如果弹窗开启状态,旋转屏幕,关闭弹窗
        super.onConfigurationChanged(newConfig);

        if (mHiddenPopUp != null && mHiddenPopUp.isShowing()) {
            mHiddenPopUp.hidePopupWindow();
        }

    }

    protected abstract View initView(View baseView);

    protected void initData() {}
    protected void initRequest() {
    }
    protected void initTitle() {}


    private void onInitTitle(View baseView) {
        // The five title views are looked up in the inflated frame by resource name.
        mTitleLayout = (RelativeLayout) baseView.findViewById(getResId("lib_top_layout_id", "id"));
        mBtn_TitleRight = (ImageButton) baseView.findViewById(getResId("lib_more", "id"));
        mBtn_TitleRight_Publish = (Button) baseView.findViewById(getResId("lib_theme_publish", "id"));
        mTextView_TitleMiddle = (TextView) baseView.findViewById(getResId("lib_title", "id"));
        mLinearlayout_TitleLeft = (LinearLayout) baseView.findViewById(getResId("lib_goback", "id"));

        mBtn_TitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPopUp(view);
            }
        });

        mLinearlayout_TitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // initTitle is called last, so a subclass override can replace the two listeners above or
        // set the title text.
        initTitle();
    }

    protected int getResId(String name, String type) {
        // getIdentifier returns 0 when the host package has no resource with that name and type.
        return getResources().getIdentifier(name, type, getActivity().getPackageName());
    }

    protected void showMenuPopUp(View view) {
//        设置menu布局
        if (mHiddenPopUp == null) {
            // The popup is created on first use and kept in mHiddenPopUp, which
            // onConfigurationChanged also checks.
            mHiddenPopUp = new LibHiddenPopUp(mContext);
        }
//        显示或隐藏菜单
        mHiddenPopUp.showAndHide(view);
    }

}
