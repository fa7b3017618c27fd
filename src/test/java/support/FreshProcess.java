package support;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for all tests, so the SDK's singletons would outlive a test;
 * a new process starts without them.
 */
public final class FreshProcess {
    private static final String[][] SINGLETONS = {
        { "com.sdk.libproject.LibPlatform", "INSTANCE" },
        { "com.sdk.libproject.loginfo.LibPlatformLog", "INSTANCE" },
        { "com.sdk.libproject.loginfo.LibCrashHandler", "INSTANCE" },
        { "com.sdk.libproject.db.LibDBInstance", "INSTANCE" },
        { "com.sdk.libproject.util.LibImageLoad", "sInstance" },
    };

    private FreshProcess() {
    }

    public static void start() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
