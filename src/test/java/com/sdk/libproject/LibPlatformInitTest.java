/*
 * Checks that LibPlatform keeps the game's app id, key and channel across a process restart. Each
 * test starts from FreshProcess with a PlatformServer that receives the SDK's logs and requests,
 * and stop shuts that server down afterwards. The first test sets the app info and waits for the
 * start log that carries it. It then restarts and shows that the id reads 0 until getValidAccount
 * loads the stored values back. The second test shows that login fails at once when no app info
 * was ever set.
 */
package com.sdk.libproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;
import support.FreshProcess;
import support.Screens;

/** The game's app info is kept, and read back by the next start. */
@RunWith(RobolectricTestRunner.class)
public class LibPlatformInitTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer platform;

    @Before
    public void freshStart() throws Exception {
        FreshProcess.start();
        platform = PlatformServer.start();
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void appInfoIsKeptAndReadBackByTheNextStart() {
        LibPlatform.getInstance().initAppInfo(context, 1001, "key-of-the-game-0123456789", 31);
        assertEquals(1001, LibPlatform.getInstance().getAppId());
        // The start log sends the channel under public and every value as a string, so 31 arrives
        // as "31".
        Screens.waitUntil("the start log", () -> platform.logs().stream().anyMatch(log ->
                "start".equals(log.get("action")) && "1001".equals(log.get("app_id")) && "31".equals(log.get("public"))));

        FreshProcess.start();
        // A new process holds no app id until something reads the stored app info.
        assertEquals(0, LibPlatform.getInstance().getAppId());
        final List<Object> answers = new ArrayList<Object>();
        // Here getValidAccount is what loads the stored info. Waiting for its callback makes the
        // three reads below see the values.
        LibPlatform.getInstance().getValidAccount(context, account -> answers.add(account));
        Screens.waitUntil("the stored account's check", () -> !answers.isEmpty());
        assertEquals(1001, LibPlatform.getInstance().getAppId());
        assertEquals("key-of-the-game-0123456789", LibPlatform.getInstance().getAppKey());
        assertEquals(31, LibPlatform.getInstance().getChannelId());
    }

    @Test
    public void loginWithoutAppInfoFails() {
        final List<Integer> codes = new ArrayList<Integer>();
        LibPlatform.getInstance().loginForGame(context, codes::add);
        // The fail code arrives exactly once and synchronously, with no wait needed.
        assertEquals(1, codes.size());
        assertEquals(LibResponseCode.LIB_PLATFORM_LOGIN_FAIL, (int) codes.get(0));
        assertTrue(LibPlatform.getInstance().getAppId() == 0);
    }
}
