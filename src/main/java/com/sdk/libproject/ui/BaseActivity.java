/*
 * Common base for the library's screens. onCreate removes the window title, keeps the soft
 * keyboard hidden, and applies the orientation and full-screen setting from the LibPlatform
 * singleton. It then calls initData with the launching intent and builds the views: a shared base
 * layout whose content area subclasses fill through setContentLayout, and an optional title bar
 * wired to a menu popup and a back action, followed by initTitle and the abstract initViews.
 * Resources are looked up by name at run time through getResId. On a configuration change the
 * popup is hidden, and for subclasses that turn off the same-layout flag, initViews runs again
 * between the save and restore hooks.
 */
package com.sdk.libproject.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.ui.view.LibHiddenPopUp;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibResizeLayout;

public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Set in onCreate before initData runs, so subclasses can use it from initData onward.
     */
    protected LibPlatform mLibPlatform;

    /**
     * Created the first time showMenuPopUp runs and reused after that.
     */
    protected LibHiddenPopUp mHiddenPopUp;
    protected LibResizeLayout mRootView;
    protected RelativeLayout mTitleLayout;
    protected TextView mTitleMiddleTextView;
    protected LinearLayout mTitleLeftLayout;
    protected Button mTitleRightPublishButton;
    protected ImageButton mTitleRightButton;
    /**
     * Built on the first showAlertDialog call; later calls reuse it, so they keep the first title
     * and message.
     */
    private Dialog mDialog;

    public static interface ISwitchFragment {
        void onSwitchFragment(int index);
    }

    protected LinearLayout mContentRootView;
    /**
     * Refreshed from the configuration in onCreate and on each configuration change.
     */
    protected int mOrientation;

    /**
     * While true, a configuration change does not rebuild the views.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    /**
     * Looks up the title bar by resource name and returns whether it exists. With onlyFindLayout
     * true it only refreshes mTitleLayout; otherwise it also finds the child views and attaches
     * listeners. When the bar is present it must contain lib_more and lib_goback, since their
     * listeners are set without null checks.
     */
    private boolean checkAndInitTitleLayout(final boolean onlyFindLayout) {
        mTitleLayout = (RelativeLayout) findViewById(getResId("lib_top_layout_id", "id"));
        LibLogUtil.d("dev01", (mTitleLayout == null) + "");
        if (mTitleLayout != null && !onlyFindLayout) {
            mTitleRightButton = (ImageButton) mTitleLayout.findViewById(getResId("lib_more", "id"));
            mTitleRightPublishButton = (Button) mTitleLayout.findViewById(getResId("lib_theme_publish", "id"));// 标题发表按钮
            mTitleMiddleTextView = (TextView) mTitleLayout.findViewById(getResId("lib_title", "id"));// 标题中间文字
            mTitleLeftLayout = (LinearLayout) mTitleLayout.findViewById(getResId("lib_goback", "id"));// 返回按钮

            mTitleRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenuPopUp(view);
                }
            });

            mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelf();
                }
            });
        }
        return mTitleLayout != null;
    }

    private void onInitTitle() {
        checkAndInitTitleLayout(false);
        initTitle();
    }

    private void onInitViews() {
        // The content root is looked up only after setContentView, and the title and subclass
        // views are built only after that, because initViews relies on mContentRootView through
        // setContentLayout.
        mRootView = (LibResizeLayout) getLayoutInflater().inflate(getResId("lib_base_layout", "layout"), null);
        setContentView(mRootView);
        mContentRootView = (LinearLayout) findViewById(getResId("content_layout", "id"));
        onInitTitle();
        initViews();
    }

    protected void showMenuPopUp(View view) {
        if (mHiddenPopUp == null) {
            mHiddenPopUp = new LibHiddenPopUp(this);
        }
        mHiddenPopUp.showAndHide(view);
    }

    /**
     * Overridable exit hook used by the title bar's back action and the alert dialog's confirm
     * button.
     */
    protected void finishSelf() {
        finish();
    }

    protected Context mContext;

    protected InputMethodManager mInputMethodManager; // 输入法控制器

    protected abstract void initViews();

    /**
     * Called from onCreate before any views exist, so overrides should only read data here.
     */
    protected void initData(Intent intent) {
        // do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LibLogUtil.v(TAG, "BaseActivity onConfigurationChanged");

        mOrientation = newConfig.orientation;

        if (mHiddenPopUp != null && mHiddenPopUp.isShowing()) {
            mHiddenPopUp.hidePopupWindow();
        }
        // The order matters: the save hook must read the old views before initViews replaces them,
        // and restore must come after, so that it writes to the new ones.
        if (!mIsSameLayoutBetweenLandAndPort) {
            LibLogUtil.v(TAG, "switch screen");
            hiddenInputKeyboard();
            saveDataBeforeConfigurationChanged();
            initViews();
            restoreDataFromLastConfiguration();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LibLogUtil.v(TAG, "BaseActivity onCreate");

        super.onCreate(savedInstanceState);
        
        // Window features must be requested before content is set, which happens later in
        // onInitViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mOrientation = getResources().getConfiguration().orientation;
        mLibPlatform = LibPlatform.getInstance();

        // Orientation and full-screen flags are applied before the views are built.
        initOrientation(mLibPlatform.getScreenOrientation());
        initIsFullScreen(mLibPlatform.isFullScreen());

        initData(getIntent());
        onInitViews();
    }

    /**
     * Resolves a resource in the app's own package by name and type; getIdentifier returns 0 when
     * no such resource exists.
     */
    protected int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, this.getPackageName());
    }

    protected void hiddenInputKeyboard() {
        // The hide request is only sent while the input method is active.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window and writes the attributes back in either case.
     */
    protected void initIsFullScreen(boolean isFullScreen) {
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        if (isFullScreen) {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attr);
        } else {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attr);
        }
    }

    protected void initOrientation(final int orientation) {
        // Any other value leaves the requested orientation unchanged.
        switch (orientation) {
            case LibPlatform.SCREEN_ORIENTATION_LAND:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
                break;
            case LibPlatform.SCREEN_ORIENTATION_SENSOR_LAND:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 传感器横屏
                break;
            case LibPlatform.SCREEN_ORIENTATION_PORT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
                break;
            case LibPlatform.SCREEN_ORIENTATION_SENSOR_PORT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // 传感器竖屏
                break;
        }
    }

    protected void initTitle() {
       
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key is consumed even without a title bar; when the bar exists, the popup is
        // anchored on the right button that onInitTitle found.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (checkAndInitTitleLayout(true)) {
                    showMenuPopUp(mTitleRightButton);
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        hiddenInputKeyboard();
    }

    protected void restoreDataFromLastConfiguration() {
        // do nothing
    }

    protected void saveDataBeforeConfigurationChanged() {
        // do nothing
    }

    /**
     * Empties the content area before adding, so repeated calls replace the content. The layout is
     * inflated without a parent, so the layout_ attributes on its root are not applied.
     */
    protected void setContentLayout(int layoutId) {
        mContentRootView.removeAllViews();
        View view = getLayoutInflater().inflate(layoutId, null);
        if (view != null) {
            mContentRootView.addView(view);
        }
    }

    protected void setContentLayout(View view) {
        mContentRootView.removeAllViews();
        if (view != null) {
            mContentRootView.addView(view);
        }
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayout) {
        mIsSameLayoutBetweenLandAndPort = isSameLayout;
    }

    /**
     * Inflates straight into the content area, which allows a layout with a merge root; returns
     * the content root view, not the inflated layout.
     */
    protected View setMergeContentLayout(int layoutId) {
        mContentRootView.removeAllViews();
        return getLayoutInflater().inflate(layoutId, mContentRootView, true);
    }

    /**
     * Confirm runs finishSelf and cancel only dismisses the dialog.
     */
    protected void showAlertDialog(String title, String message) {
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishSelf();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDialog.dismiss();
                }
            });
            mDialog = builder.create();
        }
        mDialog.show();
    }

    /**
     * Precondition: showAlertDialog must have run once, because mDialog is otherwise null.
     */
    protected void dismissAlertDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
