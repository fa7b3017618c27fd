/*
 * Walks the chain of activities from launch. It takes the package's launcher intent, builds that
 * activity and saves a picture of it unless it finished during setup. It then waits for the next
 * activity started and repeats, until ten steps have run or nothing new starts within WAIT_MS.
 * PlatformServer runs throughout and is stopped after the walk.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import platform.PlatformServer;

/**
 * Starts the app from its launcher as Android would, follows the activities that it starts to
 * the first screen that waits for the user, with the platform servers' stand-in running, and writes a PNG of each screen to target/screens/.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartApp {
    /**
     * Upper limit for a single wait; nextStarted returns early once an intent appears.
     */
    private static final long WAIT_MS = 5000;

    @Test
    public void start() throws Exception {
        PlatformServer platform = PlatformServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The ten-step cap ends the test even when screens keep starting each other.
        for (int step = 1; next != null && step <= 10; step++) {
            // Only activity classes can be built; a component that names any other class fails
            // asSubclass with ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs the activity through create, start, postCreate, resume and visible, so
            // one that finishes in onCreate, such as UpdateActivity, is already finishing here.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("start: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                // The step number leads each file name, as in 2-WmgameLogin.png, so the pictures
                // sort in launch order.
                save(activity, new File(dir, step + "-" + type.getSimpleName() + ".png"));
            }
            next = nextStarted();
        }
        platform.stop();
    }

    private static Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Polls every 20 ms; idling runs the posted work, which may start the next activity.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Pending layout and drawing run before the view's size is read.
        ShadowLooper.idleMainLooper();
        // Width and height are at least 1, because createBitmap rejects a zero size, which a view
        // that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
