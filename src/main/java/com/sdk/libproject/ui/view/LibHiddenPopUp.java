/*
 * A popup menu that lists text items below an anchor view; by default it holds one 返回游戏 entry,
 * which finishes the host Activity with RESULT_OK. Its width is a third of the display width in
 * portrait or of the display height in landscape, set in the constructor or by
 * setPopupWindowWidth. The PopupWindow, its ListView and their listeners are built on the first
 * show and reused afterwards. showAndHide and showAndHideInMiddle toggle between showing the menu
 * and dismissing it, and the Back and Menu keys also close it.
 */
package com.sdk.libproject.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class LibHiddenPopUp {

    /**
     * Item ids are list positions, so entry i of POPUP_ITEM_TEXTS is reported to the item listener
     * as position i.
     */
    public static final int RETURNGAME_ID = 0;
    public static final String RETURNGAME_TEXT = "返回游戏";

    public static final int[] POPUP_ITEM_IDS = {RETURNGAME_ID};
    /**
     * This is an instance field that setItems replaces; the adapter reads it on every call.
     */
    public String[] POPUP_ITEM_TEXTS = {RETURNGAME_TEXT};
    
    private Context mContext;
    private PopupWindow mUserPopWindow;
    /**
     * Width in pixels. It stays 0 if the orientation is neither portrait nor landscape.
     */
    private int mPopupWindowWidth;
    private DisplayMetrics mDisplayMetrics;
    private ListView mListView;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private int getPopWindowWidth() {
        return mPopupWindowWidth;
    }

    private int getResId(String name, String type) {
        return this.mContext.getResources().getIdentifier(name, type, this.mContext.getPackageName());
    }

    /**
     * This assumes the window has been built; the public callers check isShowing first.
     */
    private void hide() {
        mUserPopWindow.dismiss();
    }

    public LibHiddenPopUp(Context context) {
        mContext = context;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        switch(mContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // For example, a portrait display of 1080 by 1920 px gives 360 px.
                mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
                break;
        }
    }

    private class PopUpItemAdapter extends BaseAdapter {

        /**
         * setTextSize(float) reads this as scaled pixels.
         */
        int textSize = 16;

        @Override
        public int getCount() {
            return POPUP_ITEM_TEXTS.length;
        }

        @Override
        public Object getItem(int position) {
            return POPUP_ITEM_TEXTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(mContext);
            textView.setText(POPUP_ITEM_TEXTS[position]);
            textView.setTextColor(mContext.getResources().getColor(getResId("lib_white", "color")));
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            // The top and bottom padding is in pixels, not dp.
            textView.setPadding(0, 20, 0, 20);
            textView.setBackgroundResource(getResId("lib_top_layout_btn_background", "drawable"));
            return textView;
        }
    }

    /**
     * This is the default handler. Because popupWindowSetting attaches it only once, a replacement
     * takes effect only if it is set before the first show.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 返回游戏 hides the popup and then finishes the host with RESULT_OK. mContext must be an
            // Activity here, or the cast throws.
            switch(position) {
                case RETURNGAME_ID:
                    hide();
                    ((Activity) mContext).setResult(Activity.RESULT_OK);
                    ((Activity) mContext).finish();
                    break;
                // Any position other than 0 only closes the menu.
                default:
                    hide();
                    break;
            }
        }
    };

    private void popupWindowSetting() {
        // The window is built only once, so listeners and width values set afterwards do not reach
        // it.
        if(mUserPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListView = (ListView)inflater.inflate(getResId("lib_menu_hiddenpop_list", "layout"), null);
            mListView.setAdapter(new PopUpItemAdapter());
            mListView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only key-down is handled, so each press of Back or Menu closes the menu
                    // once. Other keys return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_MENU:
                            case KeyEvent.KEYCODE_BACK:
                                hide();
                                result = true;
                                break;
                        }
                    }
                    return result;
                }
            });
            mListView.setOnItemClickListener(mItemClickListener);
            // The last argument makes the window focusable, which lets the ListView receive the
            // key events handled above.
            mUserPopWindow = new PopupWindow(mListView, mPopupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mUserPopWindow.setOutsideTouchable(false);
            mUserPopWindow.setAnimationStyle(getResId("lib_pop_to_left_top", "anim"));
            // The dismiss listener is applied only if it was set before the first show.
            if (mOnDismissListener != null) {
                mUserPopWindow.setOnDismissListener(mOnDismissListener);
            }
        }
    }

    private void show(View parent) {
        popupWindowSetting();
        mUserPopWindow.showAsDropDown(parent);
    }

    private void showInMiddle(View parent) {
        popupWindowSetting();
        // Centering offset: with a 360 px popup and a 120 px anchor, width is 240 and offset is
        // 120, so the popup shifts 120 px left and its center lines up with the anchor. When the
        // anchor is wider than the popup, the offset is negative and the popup shifts right.
        int width = getPopWindowWidth() - parent.getWidth();
        int offset = width / 2;
        mUserPopWindow.showAsDropDown(parent, -offset, 0);
    }

    public void hidePopupWindow() {
        if(mUserPopWindow != null && mUserPopWindow.isShowing()) {
            hide();
        }
    }

    public boolean isShowing() {
        return mUserPopWindow != null && mUserPopWindow.isShowing();
    }

    /**
     * Any array length is allowed, but with the default listener position 0 still finishes the
     * Activity, whatever text it holds.
     */
    public void setItems(String[] items) {
        POPUP_ITEM_TEXTS = items;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * The new width sizes the window only if it has not been built yet, but showInMiddle always
     * reads the current value for its offset. Other orientation values leave the width unchanged.
     */
    public void setPopupWindowWidth(int orientation) {
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mPopupWindowWidth = mDisplayMetrics.widthPixels / 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mPopupWindowWidth = mDisplayMetrics.heightPixels / 3;
                break;
        }
    }

    //当根菜单被显示出来则在点击按钮时隐藏之否则在点击按钮时显示之
    public void showAndHide(View parent) {
        if(isShowing()) {
            hide();
        }else {
            show(parent);
        }
    }

    //提供居中方式调用的showAndHide
    public void showAndHideInMiddle(View parent) {
        if(isShowing()) {
            hide();
        }else {
            showInMiddle(parent);
        }
    }
}
