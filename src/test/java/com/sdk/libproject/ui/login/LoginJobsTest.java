/*
 * Drives the SDK's login flows under Robolectric, each test starting the game at the login home
 * and following the screens it opens until the game activity starts, then checking the uid the
 * game received. The fake platform seeds users and activation codes before the game starts, while
 * GameTest helpers and Screens drive the activities. A child screen's result reaches its parent
 * only when Screens.giveResult is called, so each test finishes a child and then hands its result
 * up before expecting the next activity.
 */
package com.sdk.libproject.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.GameTest;
import support.Screens;

/** From the game's start through the SDK's login screens to the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends GameTest {

    /**
     * The guest path needs no account: the current account's user id becomes the game's uid, the
     * platform records that user with source -1, and the welcome toast shows the guest prefix
     * followed by the same id.
     */
    @Test
    public void guestStartOpensTheGame() {
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        Screens.click(home, "lib_start_game");

        Screens.nextStarted(ThisIsWar.class);
        // The test seeds no guest user, so the id is read back from LibPlatform after the game
        // starts.
        int guest = LibPlatform.getInstance().getCurrentAccount().getUserId();
        assertEquals(String.valueOf(guest), UserInfo.uid);
        assertEquals(-1, platform.user(guest).source);
        TextView welcome = Screens.view(ShadowToast.getLatestToast().getView(), "lib_welcome");
        assertEquals("游客" + guest, welcome.getText().toString());
    }

    /** The account login screen that the login home opens. */
    private LibLoginActivity accountLogin(LibLoginHomeActivity home) {
        Screens.click(home, "lib_local_login");
        return Screens.open(home, LibLoginActivity.class);
    }

    @Test
    public void backToTheGameBeforeALoginOpensTheLoginAgain() {
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        LibLoginActivity login = accountLogin(home);
        Screens.click(login, "lib_more");
        // The overflow menu is a popup window, so it is reached through the application shadow;
        // its first item finishes the login screen without logging in.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertTrue(login.isFinishing());

        // Handing that unfinished result to the home and destroying it must reopen the login home
        // rather than the game, with the login status left at 0.
        Screens.giveResult(home, login);
        Screens.destroy(home);
        Screens.nextStarted(LibLoginHomeActivity.class);
        assertEquals(0, LibPlatform.getInstance().getLibLoginStatus());
    }

    @Test
    public void accountLoginChecksItsFieldsThenOpensTheGame() {
        int player = platform.addUser("player@example.com", "secret12", "老玩家");
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        LibLoginActivity login = accountLogin(home);
        TextView tip = Screens.view(login, "lib_password_error_tip");

        // A password of one space gets the tip at once, with no wait, so this check runs before
        // any request.
        typeAndLogin(login, "player@example.com", " ");
        assertEquals("帐号或密码不能为空！", tip.getText().toString());
        typeAndLogin(login, "player@example.com", "wrong-password");
        // A wrong password is refused only after background work, and the screen stays open for
        // another try.
        Screens.waitUntil("the server's refusal", () -> tip.getText().toString().equals("帐号或密码错误"));
        assertFalse(login.isFinishing());

        typeAndLogin(login, "player@example.com", "secret12");
        Screens.waitUntil("the login", login::isFinishing);
        Screens.giveResult(home, login);
        Screens.nextStarted(ThisIsWar.class);
        assertEquals(String.valueOf(player), UserInfo.uid);
    }

    @Test
    public void activationFromTheLoginHomeRefusesAWrongCodeThenOpensTheGame() {
        // The code is set before the game starts, so the start button opens the activation screen
        // instead of the game.
        platform.requireActivation("WAR-2024");
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        Screens.click(home, "lib_start_game");
        LibGameActivationActivity activation = Screens.open(home, LibGameActivationActivity.class);

        activate(activation, "WRONG");
        // String.valueOf turns a missing toast's null into "null", so the wait keeps polling
        // instead of throwing.
        Screens.waitUntil("the refusal", () -> "激活码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activation.isFinishing());
        activate(activation, "WAR-2024");
        Screens.waitUntil("the activation", activation::isFinishing);
        Screens.giveResult(home, activation);
        Screens.nextStarted(ThisIsWar.class);
        // The game's uid is parsed back to find the platform user, whose activeApps must now
        // contain 0.
        assertTrue(platform.user(Integer.parseInt(UserInfo.uid)).activeApps.contains(0));
    }

    @Test
    public void activationAfterTheAutoLoginOpensTheGame() {
        platform.addUser("player@example.com", "secret12", "老玩家");
        logIn("player@example.com", "secret12");

        // Activation is required only after the first login, so the next launch logs in by the
        // stored token and then stops at activation, and the game starts with no result hand-off.
        platform.requireActivation("WAR-2024");
        launch();
        LibGameActivationActivity activation = Screens.open(LibGameActivationActivity.class);
        activate(activation, "WAR-2024");
        Screens.nextStarted(ThisIsWar.class);
        assertNotEquals("", UserInfo.uid);
    }
}
