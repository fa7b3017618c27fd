/*
 * Covers a guest account that the game reminds to become a full account. The guest either binds a
 * phone, binds a passport through a web login page, or logs out from the reminder's follow-up
 * screen. remindedGuest starts every test: it plays as a guest, stores the guest's user id in a
 * field and opens the perfect-account screen. The tests then check the server record under that
 * id, along with the platform's login status.
 */
package com.sdk.libproject.ui.perfectaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jaldetix.thisiswar.ThisIsWar;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;
import com.sdk.libproject.ui.login.LibWebViewLoginActivity;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Browser;
import support.GameTest;
import support.Screens;

/** A guest is reminded, and makes the account a full one, or logs out. */
@RunWith(RobolectricTestRunner.class)
public class PerfectGuestTest extends GameTest {
    /**
     * The guest's user id, recorded by remindedGuest and used afterwards to look up the same
     * server record.
     */
    private int guest;

    /** A guest starts the game and follows the reminder to the perfect-account screen. */
    private LibSetAccountActivity remindedGuest() {
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        Screens.click(home, "lib_start_game");
        Screens.nextStarted(ThisIsWar.class);
        // Reads the id after the game has started, while the guest is logged in.
        guest = LibPlatform.getInstance().getCurrentAccount().getUserId();
        LibPerfectAccountTipsActivity tips = Screens.open(LibPerfectAccountTipsActivity.class);
        Screens.click(tips, "lib_perfect");
        return Screens.open(tips, LibSetAccountActivity.class);
    }

    @Test
    public void aGuestBindsAPhoneAndBecomesAFullAccount() {
        // Phone path: code verification, then nickname and password, then results handed back down
        // to the perfect-account screen, which should then finish.
        LibSetAccountActivity perfect = remindedGuest();
        Screens.type(perfect, "lib_account", "13900000000");
        Screens.click(perfect, "lib_confirm");
        LibVerifyAuthCodeActivity code = Screens.open(perfect, LibVerifyAuthCodeActivity.class);
        Screens.type(code, "lib_verification_code", platform.codeSentTo("13900000000"));
        Screens.click(code, "lib_confirm");
        LibSetNickNameActivity nick = Screens.open(code, LibSetNickNameActivity.class);
        Screens.type(nick, "lib_name", "转正玩家");
        Screens.type(nick, "lib_password", "secret12");
        Screens.type(nick, "lib_password_again", "secret12");
        Screens.click(nick, "lib_confirm");
        Screens.waitUntil("the account perfected", nick::isFinishing);
        Screens.giveResult(code, nick);
        Screens.giveResult(perfect, code);
        assertEquals(true, perfect.isFinishing());

        // The guest's server record must show a changed source value.
        assertEquals(0, platform.user(guest).source);
        assertEquals(1, LibPlatform.getInstance().getLibLoginStatus());
        LibPlatform.getInstance().switchAccount(RuntimeEnvironment.getApplication());
        LibSelectAccountActivity list = Screens.open(LibSelectAccountActivity.class);
        Screens.click(list, "lib_local_login");
        LibLoginActivity login = Screens.open(list, LibLoginActivity.class);
        // Logging in with the phone and the new password must land on the same user id as the
        // guest. This shows the account was converted in place rather than replaced.
        typeAndLogin(login, "13900000000", "secret12");
        Screens.waitUntil("the login with the new name", login::isFinishing);
        assertEquals(guest, LibPlatform.getInstance().getCurrentAccount().getUserId());
    }

    @Test
    public void aGuestBindsAPassportThroughItsPage() {
        LibSetAccountActivity perfect = remindedGuest();
        Screens.click(perfect, "lib_tortatix_set_account");
        LibWebViewLoginActivity web = Screens.open(perfect, LibWebViewLoginActivity.class);
        // Takes the URL the web view loaded and rewrites its path to the login form. It then adds
        // credentials and has Browser produce the page's final redirect.
        String page = shadowOf(Screens.<android.webkit.WebView>view(web, "lib_login_webview")).getLastLoadedUrl();
        String result = Browser.signInResult(page.replace("/moauth?", "/moauth/login?") + "&username=wanmei&password=pw123456");
        // Feeds that redirect to the web view's client as if the page had navigated there, which
        // is how the screen learns the login finished.
        shadowOf(Screens.<android.webkit.WebView>view(web, "lib_login_webview")).getWebViewClient()
                .shouldOverrideUrlLoading(Screens.view(web, "lib_login_webview"), result);

        Screens.nextStarted(LibAccountActivity.class);
        // The passport bind must change the source stored on the server and the platform reported
        // for the current account.
        assertEquals(3, platform.user(guest).source);
        assertEquals(3, LibPlatform.getInstance().getCurrentAccount().getPlatform());
    }

    @Test
    public void aGuestLogsOutFromThere() {
        LibSetAccountActivity perfect = remindedGuest();
        List<Integer> heard = new ArrayList<>();
        // Listens to the platform's login callbacks, then waits for the guest's automatic login to
        // report before tapping exit. This ensures the last code heard comes from the logout.
        LibPlatform.getInstance().loginForGame(RuntimeEnvironment.getApplication(), heard::add);
        Screens.waitUntil("the guest's auto-login", () -> !heard.isEmpty());
        Screens.click(perfect, "lib_exit");
        Screens.nextStarted(LibSelectAccountActivity.class);
        assertEquals(Integer.valueOf(LibResponseCode.LIB_PLATFORM_LOGOUT), heard.get(heard.size() - 1));
        assertEquals(0, LibPlatform.getInstance().getLibLoginStatus());
    }
}
