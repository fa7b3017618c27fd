/*
 * Each test gets a new PlatformServer and a device with mounted storage and a fixed ANDROID_ID
 * before it runs; afterwards its background work is awaited and the server is stopped. The helpers
 * build on one another. launch opens UpdateActivity from the launcher intent, then WmgameLogin;
 * startGame opens the SDK screen started next; logIn runs the account login from
 * LibLoginHomeActivity and returns the intent that starts ThisIsWar. play adds a known user and
 * opens that game screen. login and player are set as side effects for later checks.
 */
package support;

import android.app.Activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import android.widget.EditText;

import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.update.UpdateActivity;
import com.sdk.libproject.ui.login.LibGameActivationActivity;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;
import com.velrero.login.WmgameLogin;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/**
 * A test that runs the game as a user does: a fresh process, the platform servers' stand-in, and
 * the app started from its launcher.
 */
public abstract class GameTest {
    /**
     * A new server for every test, started in freshProcess and stopped in stopPlatform.
     */
    protected PlatformServer platform;
    /**
     * Set by startGame to the login screen that launch opened; it stays null until a test starts
     * the game.
     */
    protected WmgameLogin login;
    /** The user id of the player of play(). */
    protected int player;

    @Before
    public void freshProcess() throws Exception {
        // Resets the app's statics before this test touches the app.
        FreshProcess.start();
        // Empties the log buffer so that nativeGot sees only lines from this test.
        ShadowLog.clear();
        platform = PlatformServer.start();
        // A device with its shared storage mounted and its own id, as phones have.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed ANDROID_ID gives every test the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopPlatform() {
        // The test's background work ends in the test, not in the next one.
        Screens.afterBackgroundWork();
        // Stopped only after the background work has ended, so no task from this test reaches a
        // stopped server.
        platform.stop();
    }

    /** Starts the app from its launcher up to the SDK's first screen, which it returns. */
    protected <T extends Activity> T startGame(Class<T> firstScreen) {
        login = launch();
        // The SDK screen must be the next start that WmgameLogin asked for; Screens.open fails if
        // another activity was started.
        return Screens.open(firstScreen);
    }

    /** Starts the app from its launcher up to its login screen, which runs the SDK login. */
    protected WmgameLogin launch() {
        // Run again here so a second launch in one test also starts without the first run's
        // statics, and Screens.forget drops the starts that the first run left unfollowed.
        FreshProcess.start();
        Screens.forget();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent opens UpdateActivity, whose next start must be WmgameLogin or the
        // following open fails.
        Screens.open(UpdateActivity.class, launcher);
        return Screens.open(WmgameLogin.class);
    }

    /** A player who logs in with an account and reaches the game screen, which is returned. */
    protected ThisIsWar play() {
        // addUser returns the new user's id, which later checks read from player.
        player = platform.addUser("player@example.com", "secret12", "老玩家");
        // The game screen is opened with the very intent that the login flow started, so it gets
        // the same extras.
        return Screens.open(ThisIsWar.class, logIn("player@example.com", "secret12"));
    }

    /** Logs in with an account from the game's start, as a user does; returns the game's start. */
    protected Intent logIn(String account, String password) {
        logInFrom(startGame(LibLoginHomeActivity.class), account, password);
        // The login must end in a start of ThisIsWar; only that start's intent is returned, and no
        // game screen is opened.
        return Screens.nextStarted(ThisIsWar.class).intent;
    }

    /** Logs in with an account from a screen's local login link, which hears the result. */
    protected static LibLoginActivity logInFrom(Activity screen, String account, String password) {
        // The click must start LibLoginActivity, which the next line opens with screen as its
        // caller when it was started for a result.
        Screens.click(screen, "lib_local_login");
        LibLoginActivity login = Screens.open(screen, LibLoginActivity.class);
        typeAndLogin(login, account, password);
        // The login screen finishes only after its work has ended, and only then is its result
        // set.
        Screens.waitUntil("the login", login::isFinishing);
        // The caller hears the login's result only through this call, as it would after a real
        // return from that screen.
        Screens.giveResult(screen, login);
        return login;
    }

    /** Types the account and password on the account login screen and taps login. */
    protected static void typeAndLogin(LibLoginActivity login, String account, String password) {
        ((EditText) Screens.view(login, "lib_account")).setText(account);
        ((EditText) Screens.view(login, "lib_password")).setText(password);
        // Clicking also idles the main looper, but the platform's reply can come later, which is
        // why logInFrom waits afterwards.
        Screens.click(login, "lib_login_button");
    }

    /** Types the activation code on the activation screen and submits it. */
    protected static void activate(LibGameActivationActivity activation, String code) {
        ((EditText) Screens.view(activation, "lib_input_activation_num")).setText(code);
        Screens.click(activation, "lib_submit");
    }

    /** What the game's native library (its stand-in) was handed, as it logs it. */
    protected static boolean nativeGot(String call) {
        // Whole messages must match exactly, so a call that was logged with other arguments does
        // not count.
        return ShadowLog.getLogsForTag("thisiswarjs").stream().anyMatch(log -> log.msg.equals(call));
    }
}
