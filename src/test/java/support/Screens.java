/*
 * Drives activities by hand under Robolectric: open() builds and sets up each activity from the
 * intent that was asked for and keeps its controller, so later lifecycle steps can run on it.
 * Starts are drained from the last opened activity's shadow into sStarts, oldest first, and taken
 * one at a time, so tests must follow them in the order the app made them. Every wait goes through
 * waitUntil, which runs the main looper and polls until its condition holds or ten seconds pass.
 * Views are found by resource name in the app's package.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Android's part for the tests: opens the activities that the app starts, as the system
 * would, hands results back to their callers, and waits for the app's background work.
 */
public final class Screens {
    /** Any activity opened: each reads Android's one record of the starts asked for. */
    private static Activity sOpened;
    /**
     * Starts that were taken from Robolectric but not yet followed, oldest first; next() takes
     * them from the front.
     */
    private static final List<ShadowActivity.IntentForResult> sStarts = new ArrayList<>();
    /**
     * Every activity is opened through open(Class, Intent), which stores its controller; an
     * activity that was not opened here gives null, and leaveAndComeBack or destroy then throw
     * NullPointerException.
     */
    private static final Map<Activity, ActivityController<?>> sControllers = new WeakHashMap<>();

    private Screens() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, false);
    }

    /** With taskByTask, the condition is checked after each task of the main looper. */
    private static void waitUntil(String what, BooleanSupplier condition, boolean taskByTask) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is measured in wall-clock time, so background threads get ten real seconds
        // however many looper tasks run meanwhile.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Running one task at a time lets the condition see a state that a later task in the
            // same idle() would overwrite, as happens with toasts.
            if (taskByTask && !main.isIdle()) {
                main.runOneTask();
                continue;
            }
            // Runs every queued task, then sleeps briefly so that background threads can post
            // more.
            main.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next start that the app asked for, in the order asked, waiting for it; fails if it is another activity. */
    public static ShadowActivity.IntentForResult nextStarted(Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult next = next(expected.getSimpleName());
        // getComponent is null for an implicit intent; valueOf turns it into "null", which then
        // fails the check below.
        String started = String.valueOf(next.intent.getComponent());
        // ComponentName's string has the form ComponentInfo{package/class}, so this matches the
        // full class name whatever the package.
        if (!started.contains("/" + expected.getName())) {
            throw new AssertionError("started " + next.intent + " instead of " + expected.getName());
        }
        return next;
    }

    /** The next start that the app asked for, whatever it starts (the system's own screens too). */
    public static ShadowActivity.IntentForResult next() {
        return next("a start");
    }

    private static ShadowActivity.IntentForResult next(String what) {
        // Each poll drains every start recorded so far before it checks, so starts made within one
        // looper run keep their order.
        waitUntil(what, () -> {
            // Robolectric hands the starts back newest first.
            List<ShadowActivity.IntentForResult> newest = new ArrayList<>();
            ShadowActivity.IntentForResult start;
            while ((start = shadowOf(sOpened).getNextStartedActivityForResult()) != null) {
                // Inserting at the front turns Robolectric's newest-first order into oldest first.
                newest.add(0, start);
                // The same start is also taken off the application's record, so the two records
                // stay in step.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            sStarts.addAll(newest);
            return !sStarts.isEmpty();
        });
        // Takes the oldest start; the wait above guarantees that the list is not empty.
        return sStarts.remove(0);
    }

    /** Forgets the starts not yet followed, as a new process would. */
    public static void forget() {
        sStarts.clear();
        // Before any activity has been opened there is no shadow to drain.
        if (sOpened != null) {
            while (shadowOf(sOpened).getNextStartedActivityForResult() != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    /** Opens the activity that the app started next, as Android would. */
    public static <T extends Activity> T open(Class<T> expected) {
        // The opened activity gets no calling activity; open(Activity, Class) is the one for a
        // start that expects a result.
        return open(expected, nextStarted(expected).intent);
    }

    /** Opens the activity that caller started next; a start for a result keeps its caller. */
    public static <T extends Activity> T open(Activity caller, Class<T> expected) {
        ShadowActivity.IntentForResult next = nextStarted(expected);
        T child = open(expected, next.intent);
        // Robolectric records a plain startActivity with request code -1, so only starts for a
        // result get a caller, which setResult needs in order to reach anyone.
        if (next.requestCode >= 0) {
            shadowOf(child).setCallingActivity(caller.getComponentName());
        }
        return child;
    }

    /** Opens an activity as its caller's intent would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // From now on this is the activity whose starts next() reads.
        sOpened = controller.get();
        sControllers.put(sOpened, controller);
        return controller.get();
    }

    /** Waits until the app's background tasks started so far have run (they run one after another). */
    public static void afterBackgroundWork() {
        // A one-element array lets the anonymous task set a flag that the lambda below can read.
        final boolean[] done = new boolean[1];
        // execute() uses AsyncTask's serial executor, so this task runs only after every task
        // queued before it, and its flag marks their end.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done[0] = true;
                return null;
            }
        }.execute();
        waitUntil("the background work", () -> done[0]);
    }

    /** The user leaves the activity for another screen and comes back to it. */
    public static void leaveAndComeBack(Activity activity) {
        // Runs the whole stop-and-return sequence, so onRestart and onStart run as well as
        // onResume.
        sControllers.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Android destroys an activity that finished. */
    public static void destroy(Activity activity) {
        // Only pause, stop and destroy run; nothing resumes the activity first.
        sControllers.get(activity).pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result that a finished activity set back to the caller that started it. */
    public static void giveResult(Activity caller, Activity child) {
        // The child's own starting intent is the request intent, which Robolectric matches with
        // the caller's recorded start to find the request code for onActivityResult.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Clicks a view of the activity found by its resource name. */
    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Click handlers run at once; idling then runs whatever they posted, but not work on
        // background threads.
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the activity's field of that name. */
    public static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** The text that the activity's view of that name shows. */
    public static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static void waitForText(Activity activity, String id, String expected) {
        // The whole text must match exactly; a view that is not found fails the wait at once
        // through view()'s AssertionError.
        waitUntil(id + " showing " + expected, () -> expected.equals(text(activity, id)));
    }

    /** The SDK shows its toasts through one Toast, so a later text can replace this one within a single run of the looper. */
    public static void waitForToast(String expected) {
        // Before any toast, valueOf gives "null", which no expected text matches; the check runs
        // after each single task (taskByTask = true).
        waitUntil("the toast " + expected, () -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), true);
    }

    /** A view of the activity found by its resource name. */
    public static <V extends View> V view(Activity activity, String id) {
        // Starts from the decor view, so views outside the content layout are searched as well.
        return view(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(View root, String id) {
        // The id is looked up in the app's package, so a view id from another package's resources
        // is not found this way.
        int resId = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
        V view = (V) root.findViewById(resId);
        if (view == null) {
            throw new AssertionError("no view " + id + " in " + root);
        }
        return view;
    }
}
