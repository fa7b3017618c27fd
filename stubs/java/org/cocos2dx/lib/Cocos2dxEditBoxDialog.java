/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxEditBoxDialog: a dialog with a text field that
 * shows the given title and content.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditBoxDialog extends Dialog {
    private final String mTitle;
    private final String mContent;
    private final int mMaxLength;
    private EditText mInput;

    /**
     * The engine's dialog sets the field's input type and IME action from inputMode, inputFlag and
     * returnType; this stub ignores them.
     */
    public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
            int inputFlag, int returnType, int maxLength) {
        super(context);
        mTitle = title;
        mContent = content;
        mMaxLength = maxLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        mInput = new EditText(getContext());
        mInput.setText(mContent);
        if (mMaxLength > 0) {
            mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
        }
        setContentView(mInput);
    }

    public EditText getEditText() {
        return mInput;
    }
}
