/*
 * Drives the login home's web sign-in buttons: each opens LibWebViewLoginActivity on a page URL
 * from LibDownloadParams, and the test hands the WebView client a sign-in result URL built by
 * Browser as if the page had redirected there. signIn does the tap and the hand-off. webLogin adds
 * passing the result to the home and checks that the game's uid matches the current account. Each
 * test then checks the platform number the account records.
 */
package com.sdk.libproject.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.net.LibDownloadParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Browser;
import support.GameTest;
import support.Screens;

/** The login home's PWRD, QQ and Sina buttons log in through their sign-in pages. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest extends GameTest {

    /**
     * Uses appId 0, the same 0 that the tests pass to the LibDownloadParams URL getters.
     */
    private static final String PASSPORT_SIGN_IN = "http://user.gameplatform.example/moauth/login?appId=0&username=wanmei&password=pw123456";

    /** Taps the button, signs in on the page that the screen opens, and hands the screen the result. */
    private static LibWebViewLoginActivity signIn(LibLoginHomeActivity home, String button, String firstPage, String signIn) {
        Screens.click(home, button);
        LibWebViewLoginActivity web = Screens.open(home, LibWebViewLoginActivity.class);
        WebView view = Screens.view(web, "lib_login_webview");
        assertEquals(firstPage, shadowOf(view).getLastLoadedUrl());

        // Calling shouldOverrideUrlLoading directly is how the screen receives the sign-in result,
        // without any page navigation.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Browser.signInResult(signIn));
        return web;
    }

    private void webLogin(String button, String firstPage, String signIn) {
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        LibWebViewLoginActivity web = signIn(home, button, firstPage, signIn);
        Screens.waitUntil("the web login", web::isFinishing);
        Screens.giveResult(home, web);
        Screens.nextStarted(ThisIsWar.class);
        assertEquals(String.valueOf(LibPlatform.getInstance().getCurrentAccount().getUserId()), UserInfo.uid);
    }

    @Test
    public void passportLogin() {
        webLogin("lib_pwrd_login", LibDownloadParams.getPwrdLoginUrl(0), PASSPORT_SIGN_IN);
        // The passport login records platform 3 both on the current account and as the platform
        // user's source.
        assertEquals(3, LibPlatform.getInstance().getCurrentAccount().getPlatform());
        assertEquals(3, platform.user(LibPlatform.getInstance().getCurrentAccount().getUserId()).source);
    }

    @Test
    public void anAccountThatMustActivateOpensTheGameOnlyAfterTheActivation() {
        platform.requireActivation("WAR-2024");
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);
        LibWebViewLoginActivity web = signIn(home, "lib_pwrd_login", LibDownloadParams.getPwrdLoginUrl(0), PASSPORT_SIGN_IN);
        // The web screen opens activation as its own child and stays open; it finishes only once
        // activation's result is handed to it, and only then does its result reach the home and
        // start the game.
        LibGameActivationActivity activation = Screens.open(web, LibGameActivationActivity.class);
        assertFalse(web.isFinishing());

        activate(activation, "WAR-2024");
        Screens.waitUntil("the activation", activation::isFinishing);
        Screens.giveResult(web, activation);
        assertTrue(web.isFinishing());
        Screens.giveResult(home, web);
        Screens.nextStarted(ThisIsWar.class);
    }

    @Test
    public void qqLogin() {
        String page = LibDownloadParams.getTencentLoginUrl(0);
        // 13 is the length of "redirect_uri=", so the substring runs from just after it up to
        // "&scope="; for "...redirect_uri=abc&scope=x" it gives "abc", which is URL-encoded into
        // the result URL.
        String redirect = page.substring(page.indexOf("redirect_uri=") + 13, page.indexOf("&scope="));
        webLogin("lib_qq_login", page, "http://openapi.qzone.qq.com/oauth/authorize?redirect="
                + java.net.URLEncoder.encode(redirect) + "&name=qqfriend");
        // The QQ login records platform 1 on the current account.
        assertEquals(1, LibPlatform.getInstance().getCurrentAccount().getPlatform());
    }

    @Test
    public void sinaLogin() {
        webLogin("lib_sina_login", LibDownloadParams.getSinaLoginUrl(0),
                "http://user.gameplatform.example/weiboLogin?location=MSDK:APPID:0&code=weibofriend");
        // The Sina login records platform 2 on the current account.
        assertEquals(2, LibPlatform.getInstance().getCurrentAccount().getPlatform());
    }
}
