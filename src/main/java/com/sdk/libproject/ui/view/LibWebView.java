package com.sdk.libproject.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that reports a long rightward swipe to a listener.
 */
public class LibWebView extends WebView {
	private onGoBackListener 	mGoBackListener;
	private int 				startX;
	private int 				mWidth;
	
	public LibWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * onTouchEvent
	 * <br/>handle the touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int)ev.getX();
			break;
			
			
		case MotionEvent.ACTION_UP:
			int endX = (int)ev.getX();
			// A width of 0 turns the swipe off. With width 200, going down at x = 50 and up at x =
			// 300 gives 250 > 200, which triggers it.
			if (mWidth > 0 && endX - startX > mWidth && mGoBackListener != null) {
				mGoBackListener.finish();
			}	
			startX = 0;
			break;
			
		}
		// The touch still reaches the WebView, so the swipe also scrolls the page.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * setGoBackListener 
	 * <br/>set the listener to handle
	 * @param goBackListener onGoBackListener
	 */
	public void setGoBackListener(onGoBackListener goBackListener) {
		mGoBackListener = goBackListener;
	}
	
	/**
	 * Set the swipe distance that triggers going back
	 * @param _width
	 */
	public void setGobackWidth(int _width) {
		mWidth = _width;
	}
	
	/** The lib interface is handle event */
	public interface onGoBackListener {
		/**
		 * finish  
		 * <br/> if the swipe to the right is longer than the set width, it will finish.
		 * */
		public void finish();
	}
}
