/*
 * Process-wide crash reporter built as a lazily created singleton. Once init installs it as the
 * default uncaught-exception handler, it turns each crash into a stack-trace string and uploads it
 * with the current account through LibPlatformLog. It then calls the handler it replaced, so that
 * handler still acts on the crash as before.
 */
package com.sdk.libproject.loginfo;

import android.content.Context;
import android.util.Log;

import com.sdk.libproject.LibPlatform;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends an uncaught exception to the log host as an error log, then hands it on to the handler
 * that was installed before.
 */
public class LibCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "LibCrashHandler";
    /** How long the dying thread waits for the upload, which runs in the background. */
    private static final long UPLOAD_WAIT_MS = 2000;
    /**
     * Created by the first getInstance call; getInstance is synchronized, so two threads cannot
     * create two instances.
     */
    private static LibCrashHandler INSTANCE;

    private Context mContext;
    /**
     * The handler found at install time; when there was none, nothing runs after the upload.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private LibCrashHandler() {
    }

    public static synchronized LibCrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LibCrashHandler();
        }
        return INSTANCE;
    }

    /**
     * Installs this handler. initAppInfo calls it at each start: it is installed once, and never
     * hands on to itself.
     */
    public void init(Context context) {
        // The application context is kept rather than an activity, so this long-lived singleton
        // never holds on to a finished screen.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // On a second init the default handler is already this object; storing it in
        // mDefaultHandler would make the handler call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            // printStackTrace writes the whole trace, causes included, into the StringWriter.
            ex.printStackTrace(new PrintWriter(trace));
            LibPlatformLog.getInstance().uploadErrorLog(mContext, trace.toString(),
                    LibPlatform.getInstance().getCurrentAccount());
            // Without this pause, the dying thread would go straight on to the previous handler,
            // which may end the process before the background upload finishes.
            Thread.sleep(UPLOAD_WAIT_MS);
        } catch (Throwable e) {
            Log.e(TAG, "error log not sent", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
