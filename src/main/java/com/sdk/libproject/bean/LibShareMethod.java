/*
 * Share-picker item whose icon and text are fixed at construction, while its tap action is set or
 * replaced later.
 */
package com.sdk.libproject.bean;

import android.view.View;

/**
 * One item of the share picker: its icon, its text and what a tap on it does.
 */
public class LibShareMethod {
	private int icon;
	private String description;
	/**
	 * Null until setOnClickListener is called, because the constructor sets only icon and
	 * description.
	 */
	private View.OnClickListener onClickListener;

	public LibShareMethod(int icon, String description) {
		this.icon = icon;
		this.description = description;
	}

	public int getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
