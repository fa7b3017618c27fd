/*
 * Keeps one lazily created logger that gathers device and network details into a shared
 * LibLogParams and sends error and operation logs through LibDownloader on AsyncTask background
 * threads. The first upload or info request builds the params from the package version and device
 * identifiers; every later one only refreshes the IP and carrier through setLogInfo. Error text is
 * gzip-compressed and Base64-encoded before sending, while operation logs send just an action
 * name. getLogInfo reads the context stored by initLoginInfo, so initLoginInfo must run before it.
 */
package com.sdk.libproject.loginfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.util.LibDeviceInfo;
import com.sdk.libproject.util.LibLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

public class LibPlatformLog {
    /**
     * Action names for uploadOperatorLog, passed unchanged to LibDownloader.uploadOperatorAction.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_REG = "reg";
    private static LibPlatformLog INSTANCE;
    /**
     * Shared by the caller's thread and the background tasks; it stays null until an initLogInfo
     * call gets past the package lookup, so a failed lookup makes the next call try again.
     */
    private LibLogParams mLogInfo;
    /**
     * Set only by initLoginInfo and read by getLogInfo; the background tasks use the context they
     * were given instead.
     */
    private Context mContext;

    private LibPlatformLog() {

    }

    /**
     * Gzips the message as UTF-8, then Base64-encodes the bytes with Base64.DEFAULT, which breaks
     * the text into lines. A gzip IOException also makes compressToByte return null, so that case
     * is sent as "" too.
     */
    private static String base64AndGzipStr(String content) {
        byte[] bstr = compressToByte(content);
        // An empty message has nothing to compress, and is sent as "".
        if (bstr == null) return "";
        bstr = Base64.encode(bstr, Base64.DEFAULT);
        return new String(bstr);
    }

    /**
     * Returns null for null or empty input or when the gzip stream fails; close must come before
     * toByteArray because closing writes the gzip trailer.
     */
    private static byte[] compressToByte(String str) {
        byte[] compressed = null;
        if (!TextUtils.isEmpty(str)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
                gzipOut.write(str.getBytes("utf-8"));
                gzipOut.close();
                compressed = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return compressed;
    }

    /**
     * Creation happens under the class lock, so concurrent first calls get one instance.
     */
    public static LibPlatformLog getInstance() {
        synchronized (LibPlatformLog.class) {
            if (INSTANCE == null) {
                INSTANCE = new LibPlatformLog();
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, IPv4 or IPv6 by
     * enumeration order; returns null if none is found or the interfaces can't be listed.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            LibLogUtil.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Returns "no wifi" when the Wi-Fi service is unavailable; otherwise converts the current
     * connection's integer address with intToIp.
     */
    private String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? "no wifi"
                : intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Builds a fresh params object, then fills IP and carrier through setLogInfo; if the package
     * lookup throws, mLogInfo has not been assigned yet.
     */
    private void initLogInfo(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
        mLogInfo = new LibLogParams();
        mLogInfo.setAppVersion(packageInfo.versionName);
        mLogInfo.setDeviceId(LibDeviceInfo.getDeviceId(context));
        mLogInfo.setSubscriberId(LibDeviceInfo.getSubscriberId(context));
        mLogInfo.setMac(LibDeviceInfo.getMac(context));
        mLogInfo.setExtid(LibDeviceInfo.getAndroidId(context));
        mLogInfo.setDeviceModel(android.os.Build.MODEL);
        mLogInfo.setDeviceSys(android.os.Build.VERSION.RELEASE);
        mLogInfo.setBreakout(0);

        setLogInfo(context);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Refreshes only the per-upload fields: IP from the Wi-Fi connection, from the network
     * interfaces on mobile data, otherwise null.
     */
    private void setLogInfo(Context context) {
        if (LibNetworkUtil.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            mLogInfo.setIp(getWifiIp(context));
        } else if (LibNetworkUtil.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            mLogInfo.setIp(getLocalIpAddress());
        } else {
            mLogInfo.setIp(null);
        }
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The SIM operator code is matched against fixed values to choose a carrier name; any
        // other code, empty included, sets the carrier to null.
        if (telManager.getSimOperator().equals("46000")
                || telManager.getSimOperator().equals("46002")
                || telManager.getSimOperator().equals("46007")) {
            mLogInfo.setDeviceCarrier("中国移动");
        } else if (telManager.getSimOperator().equals("46001")) {
            mLogInfo.setDeviceCarrier("中国联通");
        } else if (telManager.getSimOperator().equals("46003")) {
            mLogInfo.setDeviceCarrier("中国电信");
        } else {
            mLogInfo.setDeviceCarrier(null);
        }
    }

    /**
     * Runs on the operator task's background thread; a failed package lookup skips the upload
     * entirely.
     */
    private void uploadOperationLog(Context context, String actionName, LibAccount account) {
        try {
            if (mLogInfo == null) {
                initLogInfo(context);
            } else {
                setLogInfo(context);
            }
            LibDownloader downloader = new LibDownloader(context);
            downloader.uploadOperatorAction(mLogInfo, actionName, account);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared params after refreshing IP and carrier, or null if building them fails.
     */
    public LibLogParams getLogInfo() {
        if (mLogInfo == null) {
            try {
                initLogInfo(mContext);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            setLogInfo(mContext);
        }
        return mLogInfo;
    }

    /**
     * Stores the context for getLogInfo and builds the params only once; later calls replace the
     * context but keep the existing params.
     */
    public void initLoginInfo(Context context) {
        mContext = context;
        if (mLogInfo == null) {
            try {
                initLogInfo(mContext);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadErrorLog(Context context, String msg) {
        uploadErrorLog(context, msg, null);
    }

    /**
     * Returns at once; compression and upload happen in the task's background work, and account
     * may be null, as the two-argument form passes.
     */
    public void uploadErrorLog(Context context, String msg, LibAccount account) {
        new UploadErrorLogTask(context, msg, account).execute();
    }

    public void uploadOperatorLog(Context context, String actionName) {
        uploadOperatorLog(context, actionName, null);
    }

    public void uploadOperatorLog(Context context, String actionName, LibAccount account) {
        new UploadOperatorTask(context, actionName, account).execute();
    }

    /**
     * Inner class so it can read and refresh the outer mLogInfo; its own mContext shadows the
     * outer field.
     */
    private class UploadErrorLogTask extends AsyncTask<Integer, Integer, Integer> {
        private Context mContext;
        private LibAccount mAccount;
        private String mErrorInfo;

        public UploadErrorLogTask(Context context, String msg, LibAccount account) {
            mContext = context;
            mErrorInfo = msg;
            mAccount = account;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Follows the same refresh-then-upload steps as uploadOperationLog but compresses the
            // message first; the params argument and the return value are unused.
            try {
                if (mLogInfo == null) {
                    initLogInfo(mContext);
                } else {
                    setLogInfo(mContext);
                }
                LibDownloader downloader = new LibDownloader(mContext);
                String info = base64AndGzipStr(mErrorInfo);
                downloader.uploadErrorLog(mLogInfo, info, mAccount);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Holds the action and account until doInBackground hands them to uploadOperationLog.
     */
    private class UploadOperatorTask extends AsyncTask<Integer, Integer, Integer> {
        private Context mContext;

        private String mAction;
        private LibAccount mAccount;

        public UploadOperatorTask(Context context, String action, LibAccount account) {
            mContext = context;
            mAction = action;
            mAccount = account;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            uploadOperationLog(mContext, mAction, mAccount);
            return null;
        }
    }
}
