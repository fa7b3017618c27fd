/*
 * Shows a list of strings in a dialog without a title bar. Tapping a row stores its position,
 * reports it to the listener and closes the dialog. show first centres the window and sets its
 * width to 80% of the display width.
 */
package com.sdk.libproject.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class LibSelectDialog extends Dialog {
	/**
	 * The constructor replaces this with the caller's list itself, so rows are read from that list
	 * each time they are drawn.
	 */
	private ArrayList<String> 				mTextList 					= new ArrayList<String>();
	private LibOnItemSelectedListener 		mOnItemSelectedListener;
	private Context 						mContext;
	private int 							mSelectItemPositionIndex;
	
	public LibSelectDialog(Context context, ArrayList<String> textList) {
		super(context);
		// The no-title feature has to be requested before initView calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTextList = textList;
		mContext = context;
		initView();
	}

	private int getResId(String fileName, String folderName) {
		return mContext.getResources().getIdentifier(fileName, folderName, mContext.getPackageName());
	}
	
	/**
	 * Returns 0 until a row has been tapped.
	 */
	public int getSelectedItemPosition() {
		return mSelectItemPositionIndex;
	}


	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(getResId("lib_select_dialog","layout"), null);
		ListView selectListView = (ListView) view.findViewById(getResId("lib_select_list", "id"));
		SelectListAdapter adapter = new SelectListAdapter();
		selectListView.setAdapter(adapter);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				mSelectItemPositionIndex = position;
				// The listener is used here without a null check, so setOnItemSelectedListener
				// must be called before any tap. It runs before the dialog is dismissed.
				mOnItemSelectedListener.onItemSelected(position);
				dismiss();
			}
		});
		setContentView(view);
	}
	
	public void setOnItemSelectedListener(LibOnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}
	
	@Override
	public void show() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		WindowManager winManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080 px wide display gives an 864 px wide dialog.
		lp.width = (int) (winManager.getDefaultDisplay().getWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		super.show();
	}

	public interface LibOnItemSelectedListener {
		public void onItemSelected(int index);
	}

	private class SelectListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView resultTextView;
			// Reused rows get every attribute set again below, so no leftover state shows through.
			if (convertView == null) {
				resultTextView = new TextView(mContext);
			} else {
				resultTextView = (TextView) convertView;
			}
			resultTextView.setText(mTextList.get(position));
			resultTextView.setTextColor(Color.WHITE);
			resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// These padding values are raw pixels, not dp.
			resultTextView.setPadding(20, 20, 10, 20);
			resultTextView.setBackgroundResource(getResId("lib_orange_button_background", "drawable"));
			return resultTextView;
		}
	}
}
