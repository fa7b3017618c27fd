/*
 * Supplies square ImageViews for a Gallery, one per image file path, each decoded at reduced
 * resolution and cached per adapter. getView builds or reuses a view and decodes a path through
 * getSmallBitmap only on its first request. getSmallBitmap reads the image bounds first, then
 * picks a subsample factor from calculateInSampleSize against the configured edge length.
 */
package com.sdk.libproject.ui.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LibGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mFiles;
	private int mImageWidth;
	/**
	 * Maps each file path to its decoded bitmap; a null decode result is stored too, so
	 * containsKey stays true and that path is not decoded again.
	 */
	private HashMap<String, Bitmap> bitmapHash = new HashMap<String, Bitmap>();

	public LibGalleryAdapter(Context context, ArrayList<String> files,
			int imageWidth) {
		this.mContext = context;
		this.mFiles = files;
		this.mImageWidth = imageWidth;
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already
	 * fits; for a 1000x600 image against 200x200, heightRatio is 3 and widthRatio is 5, so 3 is
	 * chosen.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private Bitmap getSmallBitmap(String filePath) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so the second decode can apply the
		// sample size worked out from them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, mImageWidth,
				mImageWidth);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView != null) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(mImageWidth,
					mImageWidth));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		String path = mFiles.get(position);
		if (!bitmapHash.containsKey(path)) {
			Bitmap bitmap = getSmallBitmap(path);
			imageView.setImageBitmap(bitmap);
			bitmapHash.put(path, bitmap);
		} else {
			imageView.setImageBitmap(bitmapHash.get(path));
		}

		return imageView;
	}
}
