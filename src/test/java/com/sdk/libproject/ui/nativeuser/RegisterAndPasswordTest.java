/*
 * Drives the account-login screens through registration by e-mail and by phone, and through
 * password resets, checking both the screen messages and the records kept by the test's platform
 * server. Each test starts the game on the login home screen, walks from screen to screen by
 * typing into and clicking named views, then closes the chain of screens back to the game. At the
 * end it reads the saved user through the uid in UserInfo. The home and login fields are shared
 * state set by toAccountLogin, so every test calls it before anything that uses them.
 */
package com.sdk.libproject.ui.nativeuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platform.PlatformServer;
import support.GameTest;
import support.Screens;

/** Register with an e-mail or a phone, and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordTest extends GameTest {
    /**
     * Set by toAccountLogin; null until a test calls it.
     */
    private LibLoginHomeActivity home;
    private LibLoginActivity login;

    /**
     * Starts the game, taps the local-login entry and expects the account login screen to open
     * from home.
     */
    private void toAccountLogin() {
        home = startGame(LibLoginHomeActivity.class);
        Screens.click(home, "lib_local_login");
        login = Screens.open(home, LibLoginActivity.class);
    }

    /** Each screen of the chain closes with RESULT_OK into its caller, up to the game's start. */
    private void closeChain(Activity... screens) {
        // Walks from the last screen back to index 1, waiting for each to finish before handing
        // its result to the one below. For home, login, register, info this passes info to
        // register, register to login, then login to home. Only after that is the game's own
        // activity expected to start.
        for (int i = screens.length - 1; i > 0; i--) {
            Activity done = screens[i];
            Screens.waitUntil(done.getClass().getSimpleName() + " closing", done::isFinishing);
            Screens.giveResult(screens[i - 1], done);
        }
        Screens.nextStarted(ThisIsWar.class);
    }

    /**
     * Opens the nickname-and-password screen from the given screen, fills all three fields and
     * confirms. It returns the screen so the caller can check its error text or send it through
     * closeChain.
     */
    private LibSetUserInfoActivity nickAndPassword(Activity from, String nick, String password, String again) {
        LibSetUserInfoActivity info = Screens.open(from, LibSetUserInfoActivity.class);
        Screens.type(info, "lib_name", nick);
        Screens.type(info, "lib_password", password);
        Screens.type(info, "lib_password_again", again);
        Screens.click(info, "lib_confirm");
        return info;
    }

    @Test
    public void registerWithAnEmail() {
        // This account already exists on the server, so the first registration attempt with it
        // must be refused.
        platform.addUser("taken@example.com", "secret12", "占用者");
        toAccountLogin();
        Screens.click(login, "lib_register");
        LibRegisterActivity register = Screens.open(login, LibRegisterActivity.class);
        Screens.type(register, "lib_account", "taken@example.com");
        Screens.click(register, "lib_confirm");
        Screens.waitUntil("the server's refusal", () -> Screens.text(register, "lib_error_tip").equals("该帐号已被注册"));

        // A free address passes the check and moves on to the nickname-and-password screen.
        Screens.type(register, "lib_account", "new@example.com");
        Screens.click(register, "lib_confirm");
        // Empty passwords trigger the empty-field message before the mismatch check can be
        // reached.
        LibSetUserInfoActivity info = nickAndPassword(register, "新玩家", "", "");
        assertEquals("昵称或者密码不能为空！", Screens.text(info, "error_tips"));
        Screens.type(info, "lib_name", "新玩家啊");
        Screens.type(info, "lib_password", "secret12");
        Screens.type(info, "lib_password_again", "secret13");
        Screens.click(info, "lib_confirm");
        assertEquals("两次密码输入不正确！", Screens.text(info, "error_tips"));
        // Only the confirmation field changes; the nickname and first password typed above stay in
        // place.
        Screens.type(info, "lib_password_again", "secret12");
        Screens.click(info, "lib_confirm");

        closeChain(home, login, register, info);
        // UserInfo.uid is a string, so it is parsed to find the new user's record on the server.
        PlatformServer.User user = platform.user(Integer.parseInt(UserInfo.uid));
        assertEquals("new@example.com", user.email);
        assertEquals("新玩家啊", user.nick);
    }

    @Test
    public void registerWithAPhoneAndItsSmsCode() {
        toAccountLogin();
        Screens.click(login, "lib_register");
        LibRegisterActivity register = Screens.open(login, LibRegisterActivity.class);
        Screens.type(register, "lib_account", "13800000000");
        Screens.click(register, "lib_confirm");
        LibVerificationActivity code = Screens.open(register, LibVerificationActivity.class);
        assertEquals("13800000000", Screens.text(code, "lib_phonenum"));

        // Types a code that cannot match what was sent: if the server sent "000000" the test types
        // "111111", otherwise it types "000000".
        Screens.type(code, "lib_verification_code", "000000".equals(platform.codeSentTo("13800000000")) ? "111111" : "000000");
        Screens.click(code, "lib_confirm");
        Screens.waitForToast("验证码错误");

        Button again = Screens.view(code, "lib_again_send");
        assertFalse(again.isEnabled());
        String first = platform.codeSentTo("13800000000");
        // Advances the main looper by 62 seconds so the resend button, disabled just after
        // sending, can be clicked.
        ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
        Screens.click(code, "lib_again_send");
        // A second code must be sent and must differ from the first before it is typed.
        Screens.waitUntil("a new code", () -> !first.equals(platform.codeSentTo("13800000000")));
        Screens.type(code, "lib_verification_code", platform.codeSentTo("13800000000"));
        Screens.click(code, "lib_confirm");

        LibSetUserInfoActivity info = nickAndPassword(code, "手机玩家", "secret12", "secret12");
        closeChain(home, login, register, code, info);
        assertEquals("13800000000", platform.user(Integer.parseInt(UserInfo.uid)).phone);
    }

    @Test
    public void aResetThatCannotReachTheServerSaysSo() {
        toAccountLogin();
        // Opens the reset screen straight from the login screen, with the account passed as an
        // extra, and skips the verification steps.
        LibModifyPasswordActivity reset = Screens.open(LibModifyPasswordActivity.class,
                new Intent(login, LibModifyPasswordActivity.class).putExtra("account", "player@example.com"));
        // Stopping the server makes the confirm request fail, so the screen must show its
        // network-failure text.
        platform.stop();
        Screens.type(reset, "lib_oldpwd", "new-secret");
        Screens.type(reset, "lib_newpwd", "new-secret");
        Screens.click(reset, "lib_confirm");
        Screens.waitForText(reset, "lib_password_edit_tip", "网络连接失败！");
    }

    @Test
    public void aForgottenPasswordIsResetThroughTheBoundEmail() {
        int player = platform.addUser("player@example.com", "old-secret", "老玩家");
        toAccountLogin();
        Screens.click(login, "lib_forget_password");
        LibSendVerifyTypeActivity bound = Screens.open(login, LibSendVerifyTypeActivity.class);
        Screens.type(bound, "lib_account", "player@example.com");
        Screens.click(bound, "lib_confirm");
        LibSendPhoneSuccessActivity code = Screens.open(bound, LibSendPhoneSuccessActivity.class);
        Screens.type(code, "lib_verification_code", platform.codeSentTo("player@example.com"));
        Screens.click(code, "lib_confirm");

        LibModifyPasswordActivity reset = Screens.open(code, LibModifyPasswordActivity.class);
        Screens.type(reset, "lib_oldpwd", "new-secret");
        Screens.type(reset, "lib_newpwd", "new-secret2");
        Screens.click(reset, "lib_confirm");
        // The two new-password fields differ here, so the mismatch message is shown and nothing is
        // sent.
        assertEquals("两次输入的密码不一致", Screens.text(reset, "lib_password_edit_tip"));
        Screens.type(reset, "lib_newpwd", "new-secret");
        Screens.click(reset, "lib_confirm");
        closeChain(home, login, bound, code, reset);
        // The reset logs in the same account that was created at the start.
        assertEquals(String.valueOf(player), UserInfo.uid);

        // Switches account to reach the login screen again and prove the server swapped the
        // passwords: the old one is refused and the new one is accepted.
        LibPlatform.getInstance().switchAccount(RuntimeEnvironment.getApplication());
        LibSelectAccountActivity list = Screens.open(LibSelectAccountActivity.class);
        Screens.click(list, "lib_local_login");
        LibLoginActivity again = Screens.open(list, LibLoginActivity.class);
        typeAndLogin(again, "player@example.com", "old-secret");
        Screens.waitUntil("the old password refused", () -> Screens.text(again, "lib_password_error_tip").equals("帐号或密码错误"));
        typeAndLogin(again, "player@example.com", "new-secret");
        Screens.waitUntil("the new password taken", again::isFinishing);
        assertTrue(again.isFinishing());
        assertNotEquals("", UserInfo.uid);
    }
}
