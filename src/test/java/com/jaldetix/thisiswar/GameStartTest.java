/*
 * Drives the game from its launcher to the SDK's login home. startGame returns the opened login
 * home, and the test then checks three things in order: that native received the device info, that
 * an empty login result reached native once user info was asked for, and the start button's label.
 */
package com.jaldetix.thisiswar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.Button;

import com.sdk.libproject.ui.login.LibLoginHomeActivity;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.GameTest;
import support.Screens;

/**
 * The launcher loads the game and hands it the device info, the SDK login runs and the login
 * home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends GameTest {

    @Test
    public void launcherLoadsTheGameAndOpensTheLoginHome() {
        LibLoginHomeActivity home = startGame(LibLoginHomeActivity.class);

        // The expected text joins the model, "Android " plus the release, and the OpenUDID with
        // commas and no spaces, so nativeGot has to see exactly this string.
        assertTrue(nativeGot("setDeviceInfo(" + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ","
                + OpenUDID_manager.getOpenUDID() + ")"));
        // No one has logged in yet, so asking for user info is expected to give native a
        // setLoginResult with no uid.
        JavaToC.getUserInfo();
        assertTrue(nativeGot("setLoginResult()"));
        Button start = Screens.view(home, "lib_start_game");
        assertEquals("开始游戏", start.getText().toString());
    }
}
