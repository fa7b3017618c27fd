/*
 * Sets a fixed list of the app's static fields, by reflection, to the values a newly started
 * process would hold, and puts back the JVM's own uncaught-exception handler.
 */
package support;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for all tests, so the app's static state would outlive a
 * test; a new process starts without it.
 */
public final class FreshProcess {
    /**
     * Each row is {class name, field name, value}, set through Field.set, so a boolean field takes
     * a Boolean and a reference field takes null; a class or field that cannot be found makes
     * start() fail.
     */
    private static final Object[][] STATICS = {
        { "com.sdk.libproject.LibPlatform", "INSTANCE", null },
        { "com.sdk.libproject.loginfo.LibPlatformLog", "INSTANCE", null },
        { "com.sdk.libproject.loginfo.LibCrashHandler", "INSTANCE", null },
        { "com.sdk.libproject.db.LibDBInstance", "INSTANCE", null },
        { "com.sdk.libproject.util.LibImageLoad", "sInstance", null },
        { "com.sdk.libproject.util.LibToastManager", "TOAST", null },
        { "com.sdk.libproject.util.LibToastManager", "TOAST_WELCOME", null },
        { "com.sdk.libproject.util.LibToastManager", "mToastView", null },
        { "com.jaldetix.thisiswar.UserInfo", "isChangeUid", false },
    };

    /** The JVM's own handler of uncaught exceptions, before the app installs its crash handler. */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    private FreshProcess() {
    }

    public static void start() {
        // JVM_HANDLER is read once, when this class loads, so this undoes a crash handler that the
        // app installed during an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        try {
            for (Object[] value : STATICS) {
                // Class.forName also initialises a class that was not yet loaded, running its
                // static initialisers before the field is set.
                Field field = Class.forName((String) value[0]).getDeclaredField((String) value[1]);
                field.setAccessible(true);
                field.set(null, value[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
