/*
 * Reads the SDK's start, login and exit logs and its crash reports as the platform server
 * collected them. log polls platform.logs() until an entry's action or path equals the given name,
 * and returns the last matching entry, so a later log of the same kind wins. The crash test
 * installs its own default handler before initAppInfo and runs a thread that throws. It expects
 * that handler to receive the exception once, and the /error report's info to hold Base64 gzip of
 * a trace containing the message.
 */
package com.sdk.libproject.loginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jaldetix.thisiswar.ThisIsWar;
import com.sdk.libproject.LibPlatform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;
import support.GameTest;
import support.Screens;

/** The start, login and exit logs, and crash reports, as the log host receives them. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest extends GameTest {

    private Map<String, String> log(String action) {
        // The one-element array lets the lambda store the match, since a lambda may only use
        // effectively final locals.
        final Map<String, String>[] found = new Map[1];
        Screens.waitUntil("the " + action + " log", () -> {
            for (Map<String, String> log : platform.logs()) {
                // Usual logs are known by their action, and the error report by its request path.
                if (action.equals(log.get("action")) || action.equals(log.get("path"))) {
                    found[0] = log;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void startLoginAndExitAreLoggedWithTheDeviceAndApp() {
        ThisIsWar game = play();
        Map<String, String> start = log("start");
        Map<String, String> login = log("login");
        assertEquals(String.valueOf(player), login.get("user_id"));
        // Both logs must carry app id 0, channel 31 under public, the device type and the device's
        // extid.
        for (Map<String, String> each : new Map[] { start, login }) {
            assertEquals("0", each.get("app_id"));
            assertEquals("31", each.get("public"));
            assertEquals("android", each.get("device_type"));
            assertEquals("a1b2c3d4e5f60718", each.get("extid"));
        }
        LibPlatform.getInstance().logoutAccount(game);
        assertEquals(String.valueOf(player), log("exit").get("user_id"));
    }

    @Test
    public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
        ThisIsWar game = play();
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is set before initAppInfo. The SDK's handler, installed afterwards, reports
        // the crash and then hands the exception on to this one, which the size check counts.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        LibPlatform.getInstance().initAppInfo(game, PlatformServer.GAME_APP_ID, PlatformServer.GAME_APP_KEY, 31);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the game broke");
        });
        crashing.start();
        // join returns only after the thread has died, and so after the uncaught handlers have
        // run.
        crashing.join();

        assertEquals(1, handedOn.size());
        String info = log("/error").get("info");
        byte[] gzipped = Base64.decode(info, Base64.DEFAULT);
        // Decoding the Base64, then gunzipping the bytes and reading them as UTF-8 gives back the
        // trace text.
        String trace = new String(new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(trace.contains("the game broke"));
    }

    @Test
    public void anEmptyErrorMessageIsStillReported() {
        ThisIsWar game = play();
        LibPlatformLog.getInstance().uploadErrorLog(game, "");
        // An empty message still produces an /error request, but one with no info field.
        assertNull("no crash report of the empty message", log("/error").get("info"));
    }
}
