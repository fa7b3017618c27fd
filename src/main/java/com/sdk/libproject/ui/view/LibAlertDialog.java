/*
 * A title-less dialog showing a message with a left icon and positive and negative buttons, built
 * from a layout and from resources looked up by name in the app package. Builder collects the
 * icon, message, button texts and listeners, and create copies them into a new dialog before
 * calling initView. initView inflates the layout and fills each view, using default string and
 * drawable resources wherever a value is null or zero. Each button runs its listener, if one is
 * set, and then dismisses the dialog; show centers the window at 80% of the display width.
 */
package com.sdk.libproject.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class LibAlertDialog extends Dialog {
    /**
     * Icon resource id; 0 or below selects the default lib_alert_dialog_icon.
     */
    private int mResId;
    private CharSequence mMessage;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private Context mContext;

    /**
     * The constructor is private, so instances come only from Builder.create.
     */
    private LibAlertDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, which is why it sits here,
        // ahead of the setContentView call in initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    private int getResId(String name, String type) {
        return this.mContext.getResources().getIdentifier(name, type, this.mContext.getPackageName());
    }

    /**
     * The fields are read once here, so setters called after initView do not change the views
     * already built.
     */
    public void initView() {
        View layout = LayoutInflater.from(mContext).inflate(getResId("lib_alert_dialog", "layout"), null);
        TextView tvMsg = (TextView) layout.findViewById(getResId("tv_msg", "id"));
        Button positiveButton = (Button) layout.findViewById(getResId("positiveButton", "id"));
        Button negativeButton = (Button) layout.findViewById(getResId("negativeButton", "id"));

        Resources res = mContext.getResources();
        // Each view is optional: if the layout lacks an id, findViewById returns null and that
        // part is skipped.
        if (null != tvMsg) {
            Drawable leftIcon;
            // The Builder passes 0 when setIcon was never called, which takes the default branch.
            if (mResId > 0) {
                leftIcon = res.getDrawable(mResId);
            } else {
                leftIcon = res.getDrawable(getResId("lib_alert_dialog_icon", "drawable"));
            }
            // The WithIntrinsicBounds variant sizes the icon itself, so no setBounds call is
            // needed.
            tvMsg.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            if (null != mMessage) {
                tvMsg.setText(mMessage);
            } else {
                tvMsg.setText(res.getString(getResId("lib_alert_dialog_msg", "string")));
            }
        }

        if (null != positiveButton) {
            if (null != mPositiveButtonText) {
                positiveButton.setText(mPositiveButtonText);
            } else {
                positiveButton.setText(res.getString(getResId("lib_alert_dialog_positive_text", "string")));
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mPositiveButtonListener) {
                        mPositiveButtonListener.onClick(v);
                    }
                    // The dialog is dismissed after the listener returns, and also when no
                    // listener was given.
                    dismiss();
                }
            });
        }

        if (null != negativeButton) {
            if (null != mNegativeButtonText) {
                negativeButton.setText(mNegativeButtonText);
            } else {
                negativeButton.setText(res.getString(getResId("lib_alert_dialog_negative_text", "string")));
            }

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mNegativeButtonListener) {
                        mNegativeButtonListener.onClick(v);
                    }
                    // The negative button follows the same rule as the positive one: listener
                    // first, then dismiss.
                    dismiss();
                }
            });
        }
        this.setContentView(layout);
    }

    public void setIcon(int resId) {
        mResId = resId;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    @Override
    public void show() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        //宽度
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        int width = d.getWidth();
        // For example, a display 1080 px wide gives a window 864 px wide; the cast drops any
        // fraction.
        params.width = (int) (width * 0.8);
        //高度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The attributes are applied before super.show, so the window first appears at this size
        // and position.
        window.setAttributes(params);
        super.show();
    }

    /**
     * Fields left unset stay 0 or null, and initView turns those into the default resources.
     */
    public static class Builder {
        private int mResId;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;
        private View.OnClickListener mPositiveListener;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Values are copied onto the dialog before initView runs, so the built views reflect
         * everything set on the Builder.
         */
        public LibAlertDialog create() {
            LibAlertDialog dialog = new LibAlertDialog(mContext);
            dialog.setIcon(mResId);
            dialog.setMessage(mMessage);
            dialog.setNegativeButton(mNegativeText, mNegativeListener);
            dialog.setPositiveButton(mPositiveText, mPositiveListener);
            dialog.initView();
            return dialog;
        }

        public Builder setAlertMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int resId) {
            mResId = resId;
            return this;
        }

        /**
         * Unlike setAlertMessage and setIcon, this returns void and cannot be chained.
         */
        public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
        }

        /**
         * The dialog is returned so the caller can dismiss it later.
         */
        public LibAlertDialog show() {
            LibAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
