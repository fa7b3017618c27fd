/*
 * Reads connectivity and proxy settings from the system at each call; getInstance builds a new
 * object every time, so no state is shared.
 */
package com.sdk.libproject.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;

/**
 * The state of the device's network, read anew at each call.
 */
public class LibNetworkUtil {
    private final Context mContext;

    private LibNetworkUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LibNetworkUtil getInstance(Context context) {
        return new LibNetworkUtil(context);
    }

    /**
     * @return the ConnectivityManager type of the connection (TYPE_MOBILE, TYPE_WIFI, ...), or -1
     *         when there is none.
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and a missing manager counts the same as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * @return the mobile network's (APN's) proxy, or null when it has none.
     */
    @SuppressWarnings("deprecation")
    public InetSocketAddress getAPNProxy() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // An empty host, or a port of 0 or less (-1 when no proxy is set), means the mobile
        // network has no proxy.
        if (TextUtils.isEmpty(host) || port <= 0) {
            return null;
        }
        return new InetSocketAddress(host, port);
    }
}
