/*
 * Singleton image loader with a disk cache whose file names are the MD5 of each URL. loadImage
 * shows the default image at once. It then either decodes a cached file on the calling thread, or
 * downloads the image in an AsyncTask into a .part file that is renamed into place. Every result
 * goes through showIfStillWanted, which drops an image when its view has since been given another
 * URL. getInstance must run before getImagePath, since getInstance is what sets the default cache
 * folder.
 */
package com.sdk.libproject.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sdk.libproject.net.LibHttpConnection;
import com.sdk.libproject.net.LibHttpRequest;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their URL into ImageViews, keeping each on disk at getImagePath(url) so that
 * it is fetched once.
 */
public class LibImageLoad {
    /**
     * Shared by the instance and the static helpers; until it is set, getImagePath builds a path
     * that starts with the text "null".
     */
    private static String sImagePath;
    private static LibImageLoad sInstance;

    /**
     * Application context, kept by the singleton for building requests.
     */
    private final Context mContext;
    /** The URL that each view shows last: a late image for an older URL is dropped. */
    private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();

    private LibImageLoad(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; later calls only set the path when it is still
     * unset.
     */
    public static synchronized LibImageLoad getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LibImageLoad(context);
        }
        if (sImagePath == null) {
            // No SD card: the app's own cache keeps the images.
            setImagePath(context.getCacheDir().getAbsolutePath() + "/images/");
        }
        return sInstance;
    }

    public static void setImagePath(String dir) {
        // The path always ends with a separator: "/sdcard/img" becomes "/sdcard/img/", so file
        // names can be appended directly.
        sImagePath = dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getImagesParentPath() {
        return sImagePath;
    }

    /**
     * The file that keeps the image of this URL (or name).
     */
    public static String getImagePath(String nameOrUrl) {
        // Hashing gives each URL a fixed-length file name with no slashes or query characters, and
        // the same URL always maps to the same file.
        return getImagesParentPath() + LibStringUtil.MD5(nameOrUrl);
    }

    /**
     * Shows defaultImage until the image of url is there, or for good when it can't be had.
     */
    public void loadImage(final ImageView view, final String url, Drawable defaultImage) {
        // Recorded first, so that an older load still running for this view finds it has been
        // replaced; the WeakHashMap does not keep views alive.
        mRequested.put(view, url);
        view.setImageDrawable(defaultImage);
        // With no URL, the default image stays, and the new map entry still blocks any late image
        // from an earlier request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File file = new File(getImagePath(url));
        // A cached file is decoded at once on the calling thread; only a URL seen for the first
        // time waits on the network.
        if (file.exists()) {
            showIfStillWanted(view, url, BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Downloading into a side file means a partial or failed download never sits at
                // the final path, where exists() would take it for a cached image.
                File part = new File(file.getAbsolutePath() + ".part");
                LibHttpRequest request = new LibHttpRequest(mContext, url, LibHttpRequest.METHOD_GET, null);
                // A failed download or rename deletes the side file and returns null, so the
                // default image stays.
                if (!new LibHttpConnection().downloadFile(request, part) || !part.renameTo(file)) {
                    part.delete();
                    return null;
                }
                // decodeFile gives null for data that is not an image, and showIfStillWanted
                // ignores a null bitmap.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showIfStillWanted(view, url, bitmap);
            }
        }.execute();
    }

    private void showIfStillWanted(ImageView view, String url, Bitmap bitmap) {
        // The image is compared with the view's latest URL: if the view asked for A and then B, a
        // late image for A is dropped.
        if (bitmap != null && url.equals(mRequested.get(view))) {
            view.setImageBitmap(bitmap);
        }
    }
}
