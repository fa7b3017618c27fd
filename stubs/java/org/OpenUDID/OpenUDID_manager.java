/*
 * Small working replacement for OpenUDID's OpenUDID_manager: an id made once on this install and
 * kept in the app's preferences.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String sOpenUDID;

    /**
     * OpenUDID's sync asks other installed apps for an id and finishes later; this stub sets the
     * id at once.
     */
    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        sOpenUDID = id;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
