/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text, and empties itself when a touch is released over that icon. init loads the icon,
 * then a text watcher and a focus listener call manageClearButton to add or remove it, while the
 * touch listener does the clearing. Every change keeps the left, top and bottom compound drawables
 * as they were.
 */
package com.sdk.libproject.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextWithClearButton extends EditText {

    private Drawable mDrawable;
    private Context mContext;

    public EditTextWithClearButton(Context context) {
        super(context);
        // mContext is assigned before init because getResId reads the package name from it.
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // The icon is looked up by name in the app's own package, so a drawable named
        // lib_clear_edit must exist there; getDrawable throws when the lookup returns 0.
        mDrawable = getResources().getDrawable(getResId("lib_clear_edit", "drawable"));
        // setCompoundDrawables draws a drawable at its existing bounds, so they are set once here
        // to the icon's natural size.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        // A newly built view is not focused, so this starts with the icon hidden.
        manageClearButton();
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditTextWithClearButton et = EditTextWithClearButton.this;
                // Slot 2 is the right drawable; when it is null the icon is hidden and the touch
                // is ignored.
                if (et.getCompoundDrawables()[2] == null)
                    return false;
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // This is a hit test against the icon's strip at the right edge. For example, with
                // width 300, right padding 10 and icon width 40, any release at x > 250 clears the
                // field. Returning false lets EditText still handle the event as usual.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - mDrawable.getIntrinsicWidth()) {
                    et.setText("");
                    removeClearButton();
                }
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditTextWithClearButton.this.manageClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditTextWithClearButton.this.manageClearButton();
            }
        });

    }

    private void manageClearButton() {
        // The icon is shown only when both conditions hold: the text is non-empty and the view has
        // focus.
        if (this.getText().toString().equals("") || !isFocused())
            removeClearButton();
        else
            addClearButton();
    }

    protected void addClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], mDrawable, this
                .getCompoundDrawables()[3]);
    }

    protected int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void removeClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
    }

}
