/*
 * Stand-in for JPush's JPushInterface (the push service can't be had here): it keeps what the
 * game hands it, the alias above all, so that a run can see it.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static Context sContext;
    private static String sAlias;

    /**
     * Ignored in this stub, unlike JPush, which turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        if (sContext == null) {
            throw new IllegalStateException("JPushInterface.init was not called");
        }
        sAlias = alias;
    }

    /** The alias last set, or null. */
    public static String getAlias() {
        return sAlias;
    }
}
