package com.jaldetix.thisiswar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.jaldetix.update.UpdateActivity;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.velrero.login.WmgameLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.FreshProcess;
import support.Screens;

/** G1: the launcher loads the game, the SDK login runs and the login home opens. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void freshInstall() {
        FreshProcess.start();
    }

    @Test
    public void launcherLoadsTheGameAndOpensTheLoginHome() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jaldetix.thisiswar.pw");
        assertEquals(UpdateActivity.class.getName(), launcher.getComponent().getClassName());
        Screens.open(UpdateActivity.class, launcher);

        JavaToC.getUserInfo();
        assertTrue(ShadowLog.getLogsForTag("thisiswarjs").stream()
                .anyMatch(log -> log.msg.equals("setLoginResult()")));

        Screens.open(WmgameLogin.class);
        LibLoginHomeActivity home = Screens.open(LibLoginHomeActivity.class);
        Button start = home.findViewById(home.getResources()
                .getIdentifier("lib_start_game", "id", home.getPackageName()));
        assertEquals("开始游戏", start.getText().toString());
    }
}
