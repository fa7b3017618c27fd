/*
 * Static lookups of device identifiers through system services, read anew at each call with
 * nothing cached; missing or refused values come back as null.
 */
package com.sdk.libproject.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers. Each is null when the device does not give it.
 */
public class LibDeviceInfo {
    /** What Android 6 and later return for every device's Wi-Fi MAC. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi MAC, or null when it can't be read, so that callers fall back to ANDROID_ID.
     */
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Either step may give null, and that null passes through to the return value.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // The fixed placeholder is turned into null, so it is never taken for a real address that
        // differs between devices.
        return HIDDEN_MAC.equals(mac) ? null : mac;
    }

    public static String getAndroidId(Context context) {
        // Read from the system's secure settings, with no fallback of its own.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        // Looked up anew on each call.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
