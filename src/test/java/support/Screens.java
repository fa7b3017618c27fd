package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Android's part for the tests: opens the activities that the app starts, as the system
 * would, and waits for the app's background work.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app asked to start, waiting for it; null if it is another. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        waitUntil("the start of " + expected.getSimpleName(), () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName()
                    + " instead of " + expected.getName());
        }
        return next[0];
    }

    /** Opens the activity that the app started next, as Android would. */
    public static <T extends Activity> T open(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /** Opens an activity as its caller's intent would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
