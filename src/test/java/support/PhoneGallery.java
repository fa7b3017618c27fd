/*
 * Registers itself as the provider behind MediaStore's authority and answers every query with a
 * single row whose DATA column holds the path of a JPEG written to the app's cache. addPicture
 * must run before any query, since query reads the file that it sets; spoilPicture then overwrites
 * that same file, so the row points at data that is not an image. Inserts, deletes and updates
 * change nothing.
 */
package support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's picture gallery (the media provider), holding one picture that a test puts there. */
public class PhoneGallery extends ContentProvider {
    /**
     * Shared by every instance and by the static helpers; it is null until addPicture runs, so a
     * query before that throws NullPointerException.
     */
    private static File sPicture;

    /** Puts a picture in the gallery and returns the address that the album hands out for it. */
    public static Uri addPicture() throws IOException {
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        sPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM-1.jpg");
        try (FileOutputStream out = new FileOutputStream(sPicture)) {
            // A real 64×48 JPEG at quality 90, so code that decodes the path gets an image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // query ignores the address, so any uri gets the same row; this id is only what the album
        // would hand back.
        return Uri.parse("content://media/external/images/media/1");
    }

    /** The picture's file turns out not to be a picture at all. */
    public static void spoilPicture() throws IOException {
        try (FileOutputStream out = new FileOutputStream(sPicture)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Only the DATA column exists, whatever the projection asks for, so getColumnIndex gives
        // -1 for any other column.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        cursor.addRow(new Object[] { sPicture.getAbsolutePath() });
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
