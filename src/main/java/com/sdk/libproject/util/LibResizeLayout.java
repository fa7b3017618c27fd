/*
 * LinearLayout that passes its onSizeChanged calls to at most one listener. Comparing h with oldh
 * tells whether the layout grew or shrank, for example when a keyboard covers part of it.
 */
package com.sdk.libproject.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of every SDK screen: a vertical layout that tells its listener when its size changes,
 * as when the soft keyboard shows or hides.
 */
public class LibResizeLayout extends LinearLayout {
    /**
     * Holds a single listener: a second setOnResizeListener call replaces the first, and passing
     * null stops the forwarding.
     */
    private OnResizeListener mListener;

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public LibResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent's work runs first, so the listener is called after the view has taken its new
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onResize(w, h, oldw, oldh);
        }
    }
}
