/*
 * Opens the settings screen from the account centre's avatar and changes nickname, password,
 * avatar, bound phone, bound e-mail and Sina Weibo binding. Each test checks the logged-in
 * player's record on the platform server and the text or image the settings screen shows
 * afterwards. Screens started for a result finish themselves, and the test hands their result back
 * to the screen below by hand. The avatar tests deliver album and crop results directly to the
 * avatar screen. One of them does this after the screen has been rebuilt from saved state.
 */
package com.sdk.libproject.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import support.Browser;
import support.GameTest;
import support.Screens;

/** The account settings that the account centre opens, each change seen by the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameTest {

    /** The settings screen, opened from the account centre's avatar as a user does. */
    private LibSettingActivity settings() {
        // Starts the game as a logged-in player before opening the account centre, which needs a
        // current account.
        ThisIsWar game = play();
        LibPlatform.getInstance().startAccountHome(game);
        LibAccountActivity centre = Screens.open(LibAccountActivity.class);
        Screens.click(centre, "lib_account_avatar");
        return Screens.open(centre, LibSettingActivity.class);
    }

    @Test
    public void changeTheNickname() {
        // Seeds another user with the nickname tried later, so the server rejects it as taken.
        platform.addUser("someone@example.com", "secret12", "占用昵称");
        LibSettingActivity settings = settings();
        Screens.click(settings, "lib_rl_name");
        LibModifyNickActivity nick = Screens.open(settings, LibModifyNickActivity.class);
        // An empty nickname is rejected on the screen, so the server sees no request.
        Screens.type(nick, "lib_account", "");
        Screens.click(nick, "lib_confirm");
        assertEquals("昵称不能为空！", Screens.text(nick, "lib_error_tip"));
        Screens.type(nick, "lib_account", "占用昵称");
        Screens.click(nick, "lib_confirm");
        Screens.waitForText(nick, "lib_error_tip", "该昵称已被使用");
        Screens.type(nick, "lib_account", "新的昵称");
        Screens.click(nick, "lib_confirm");
        Screens.waitUntil("the change", nick::isFinishing);

        assertEquals("新的昵称", platform.user(player).nick);
        // The settings screen must refresh its nickname label after the change screen closes.
        Screens.waitForText(settings, "lib_nickname", "新的昵称");
    }

    @Test
    public void changeThePassword() {
        LibSettingActivity settings = settings();
        Screens.click(settings, "lib_rl_modifypwd");
        LibModifyPWDActivity password = Screens.open(settings, LibModifyPWDActivity.class);
        // A wrong old password is sent first and must be refused before the correct one is tried.
        Screens.type(password, "lib_oldpwd", "not-mine1");
        Screens.type(password, "lib_newpwd", "secret34");
        Screens.type(password, "lib_checknewpwd", "secret34");
        Screens.click(password, "lib_confirm");
        Screens.waitForText(password, "lib_password_edit_tip", "原密码错误");
        Screens.type(password, "lib_oldpwd", "secret12");
        Screens.click(password, "lib_confirm");
        Screens.waitForToast("密码修改成功");
        assertEquals("secret34", platform.user(player).password);
    }

    /** The album hands back a picture and the crop its square; the screen then uploads it and closes. */
    private static void pickedAndCropped(LibSetAvatarActivity avatar, ShadowActivity.IntentForResult pick) {
        // Answers the album request with a content URI; the screen must then ask for a crop.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A 96×96 bitmap stands for the crop result, so its width can identify it later on the
        // settings screen.
        Bitmap cropped = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        Screens.waitUntil("the upload", avatar::isFinishing);
    }

    /** Opens the avatar screen from the settings and taps the album, which is asked to pick. */
    private static LibSetAvatarActivity toTheAlbum(LibSettingActivity settings) {
        Screens.click(settings, "lib_rl_avatar");
        LibSetAvatarActivity avatar = Screens.open(settings, LibSetAvatarActivity.class);
        Screens.click(avatar, "lib_album");
        return avatar;
    }

    @Test
    public void changeTheAvatarFromTheAlbum() {
        LibSettingActivity settings = settings();
        LibSetAvatarActivity avatar = toTheAlbum(settings);
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        pickedAndCropped(avatar, pick);

        assertTrue(platform.user(player).avatar.startsWith("http://user.gameplatform.example/avatar/"));
        ImageView shown = Screens.view(settings, "lib_setting_avatar");
        // Waits until the settings avatar holds a 96-pixel-wide bitmap, meaning the cropped
        // picture itself is shown.
        Screens.waitUntil("the new avatar", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void anAvatarPickedWhileTheScreenWasRebuiltIsStillUploaded() {
        LibSetAvatarActivity avatar = toTheAlbum(settings());
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        // Saves the avatar screen's state and builds a new instance from the same intent and that
        // bundle. The new instance then gets the album and crop results, so the upload must still
        // go through after the screen is rebuilt.
        new Instrumentation().callActivityOnSaveInstanceState(avatar, state);
        pickedAndCropped(Robolectric.buildActivity(LibSetAvatarActivity.class, avatar.getIntent()).setup(state).get(), pick);
    }

    @Test
    public void theBindButtonsWorkBeforeTheBindInfoArrives() {
        play();
        Screens.afterBackgroundWork();
        LibAccount noBindInfo = LibPlatform.getInstance().getCurrentAccount();
        // Clears the bind info both locally and on the platform, so the bind screen opens without
        // it.
        noBindInfo.setBindInfo(null);
        LibPlatform.getInstance().setCurrentAccount(noBindInfo);
        CountDownLatch held = new CountDownLatch(1);
        // Keeps AsyncTask's serial executor busy on a latch, so no background task queued behind
        // it can run, including any that would load the bind info. The click must therefore work
        // while that information is still missing.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            LibBindThirdPartyActivity binds = Screens.open(LibBindThirdPartyActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LibBindThirdPartyActivity.class));
            Screens.click(binds, "lib_sina_bind_operation");
        } finally {
            // Released in finally so a failure cannot leave the shared executor blocked for later
            // work.
            held.countDown();
        }
        Screens.nextStarted(LibWebViewBindThirdPartyActivity.class);
    }

    @Test
    public void bindAPhoneWithItsCode() {
        LibSettingActivity settings = settings();
        Screens.click(settings, "lib_rl_phonenum");
        LibBindPhoneActivity bind = Screens.open(settings, LibBindPhoneActivity.class);
        Screens.type(bind, "lib_phonenum", "13700000000");
        Screens.click(bind, "lib_sendauth");
        Screens.waitForToast("验证码已发送！");
        Screens.type(bind, "lib_authcode", platform.codeSentTo("13700000000"));
        Screens.click(bind, "lib_confirm");
        Screens.waitUntil("the binding", bind::isFinishing);
        // The bind screen's result goes back to settings, which must stay open and show the new
        // number.
        Screens.giveResult(settings, bind);

        assertEquals("13700000000", platform.user(player).phone);
        assertFalse(settings.isFinishing());
        Screens.waitForText(settings, "lib_phonenum", "13700000000");
    }

    @Test
    public void changeTheBoundEmail() {
        LibSettingActivity settings = settings();
        Screens.click(settings, "lib_rl_email");
        LibCancelBindActivity change = Screens.open(settings, LibCancelBindActivity.class);
        // The change screen shows the currently bound address before the old binding is confirmed
        // by code.
        assertEquals("player@example.com", Screens.text(change, "lib_bindaccount"));
        Screens.click(change, "lib_cancelbind");
        LibCancelBindAuthActivity old = Screens.open(change, LibCancelBindAuthActivity.class);
        Screens.type(old, "lib_authcode", platform.codeSentTo("player@example.com"));
        Screens.click(old, "lib_confirm");
        LibBindEmailActivity bind = Screens.open(old, LibBindEmailActivity.class);
        Screens.type(bind, "lib_email", "changed@example.com");
        Screens.click(bind, "lib_confirm");
        LibBindEmailAuthActivity code = Screens.open(bind, LibBindEmailAuthActivity.class);
        Screens.type(code, "lib_authcode", platform.codeSentTo("changed@example.com"));
        Screens.click(code, "lib_confirm");
        // Closes the screens from the newest down. The test waits for each one to finish before
        // passing its result to the screen below, so settings receives the result last.
        Activity[] chain = { settings, change, old, bind, code };
        for (int i = chain.length - 1; i > 0; i--) {
            Activity done = chain[i];
            Screens.waitUntil("closing " + done.getClass().getSimpleName(), done::isFinishing);
            Screens.giveResult(chain[i - 1], done);
        }

        assertEquals("changed@example.com", platform.user(player).email);
        Screens.waitForText(settings, "lib_email", "changed@example.com");
        // Reopening the change screen must show the new address, not a cached old one.
        Screens.click(settings, "lib_rl_email");
        LibCancelBindActivity again = Screens.open(settings, LibCancelBindActivity.class);
        assertEquals("changed@example.com", Screens.text(again, "lib_bindaccount"));
    }

    @Test
    public void bindAndUnbindSinaWeibo() {
        LibSettingActivity settings = settings();
        Screens.click(settings, "lib_bind_layout");
        LibBindThirdPartyActivity binds = Screens.open(settings, LibBindThirdPartyActivity.class);
        // Waits for the unbound label so the click starts a bind rather than an unbind.
        Screens.waitForText(binds, "lib_sina_bind_operation", "点击绑定");
        Screens.click(binds, "lib_sina_bind_operation");
        LibWebViewBindThirdPartyActivity web = Screens.open(binds, LibWebViewBindThirdPartyActivity.class);
        WebView page = Screens.view(web, "lib_bind_webview");
        String token = LibPlatform.getInstance().getCurrentAccount().getToken();
        // Builds the redirect the Weibo login would produce, carrying BIND, the player id and the
        // current token. The fields are comma-separated, as the page would send them.
        String result = Browser.signInResult("http://user.gameplatform.example/weiboLogin?location=BIND,"
                + player + ",0," + token + "&code=weibofriend");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
        Screens.waitForToast("绑定成功");
        assertTrue(web.isFinishing());
        // The server keeps the Weibo name under bind key 2.
        assertEquals("weibofriend", platform.user(player).binds.get(2));

        // Leaving and returning makes the bind screen reload its bind info and show the bound
        // name. A second click then unbinds, and key 2 is removed on the server.
        Screens.leaveAndComeBack(binds);
        Screens.waitForText(binds, "lib_sina_bind_info", "已绑定 weibofriend");
        Screens.click(binds, "lib_sina_bind_operation");
        Screens.waitForText(binds, "lib_sina_bind_operation", "点击绑定");
        assertFalse(platform.user(player).binds.containsKey(2));
    }
}
