/*
 * Calls LibANEExtension's functions by name through the FREContext that the extension creates, in
 * the order an AIR game would: initSDK, doLogin, doLoginResult, doStartAccountHome, doPay and
 * doSwitchAccount. call looks a function up in the context's map and runs it with that context.
 * dispatched searches the status events the context recorded for a code and level pair. The user
 * added to the platform is the one logged in, so the login result's userId, nick and token are
 * checked against it.
 */
package com.sdk.libproject.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.pay.LibPayTypeActivity;
import com.sdk.libproject.pay.LibPaymentActivity;
import com.sdk.libproject.ui.login.LibLoginHomeActivity;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;
import support.GameTest;
import support.Screens;

/** The AIR runtime calls the extension's functions by name, as a game written in AIR does. */
@RunWith(RobolectricTestRunner.class)
public class AirExtensionTest extends GameTest {
    private FREContext air;
    private Map<String, FREFunction> functions;

    /**
     * A name missing from the map makes get return null, and the call then throws a
     * NullPointerException.
     */
    private FREObject call(String name, FREObject... args) {
        return functions.get(name).call(air, args);
    }

    private boolean dispatched(String code, String level) {
        // Each status event is an array holding the code first and the level second.
        return air.getStatusEvents().stream().anyMatch(e -> e[0].equals(code) && e[1].equals(level));
    }

    @Test
    public void theExtensionLogsInShowsTheAccountPaysAndSwitches() throws Exception {
        int player = platform.addUser("air@example.com", "secret12", "AIR玩家");
        Activity activity = Screens.open(Activity.class, new Intent());
        air = new LibANEExtension().createContext("com.sdk.libproject.ane");
        // The activity is set before the functions are fetched and called, so they have an
        // activity to start screens from.
        air.setActivity(activity);
        functions = air.getFunctions();

        // An app id given as a string leaves the key empty. Given as the number 0, the same call
        // stores it.
        call("initSDK", FREObject.newObject("zero"), FREObject.newObject(PlatformServer.GAME_APP_KEY), FREObject.newObject(31));
        assertEquals("", LibPlatform.getInstance().getAppKey());
        call("initSDK", FREObject.newObject(0), FREObject.newObject(PlatformServer.GAME_APP_KEY), FREObject.newObject(31));
        assertEquals(PlatformServer.GAME_APP_KEY, LibPlatform.getInstance().getAppKey());

        call("doLogin");
        LibLoginHomeActivity home = Screens.open(LibLoginHomeActivity.class);
        logInFrom(home, "air@example.com", "secret12");
        // The finished login dispatches code 1 under the level LibDoLogin.
        assertTrue(dispatched("1", "LibDoLogin"));

        FREObject result = new FREObject();
        // doLoginResult fills the object passed in with userId, nick and token.
        call("doLoginResult", result);
        assertEquals(player, result.getProperty("userId").getAsInt());
        assertEquals("AIR玩家", result.getProperty("nick").getAsString());
        assertEquals(LibPlatform.getInstance().getCurrentAccount().getToken(), result.getProperty("token").getAsString());

        call("doStartAccountHome");
        Screens.nextStarted(LibAccountActivity.class);

        // The order is AIR-1 at 600 for the named item, with 0 and an empty string as the last two
        // arguments; the order id is what reaches the platform.
        call("doPay", FREObject.newObject("AIR-1"), FREObject.newObject(600), FREObject.newObject("钻石"),
                FREObject.newObject(0), FREObject.newObject(""));
        LibPayTypeActivity pay = Screens.open(LibPayTypeActivity.class);
        Screens.click(pay, "lib_type_alipay");
        // Code 0 under LibDoPay arrives asynchronously, after the order has been sent to the
        // platform.
        Screens.waitUntil("the pay code", () -> dispatched("0", "LibDoPay"));
        assertEquals("AIR-1", platform.orders().get(0).appOrder);
        Screens.nextStarted(LibPaymentActivity.class);

        call("doSwitchAccount");
        Screens.nextStarted(LibSelectAccountActivity.class);
    }
}
