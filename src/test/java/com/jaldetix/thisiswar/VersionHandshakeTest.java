/*
 * Checks the login screen's bind to the launcher app's version service through Robolectric's
 * shadows. launcherServes registers the service component, its intent filter and the binder that
 * bindService should deliver; each test then starts the login with launch() and inspects what
 * followed. One test serves the real VersionService's binder and expects a launch broadcast with
 * the game's app id and one unbound connection. The other serves a stub that never answers and
 * expects that destroying the screen still unbinds.
 */
package com.jaldetix.thisiswar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tortatix.tigerhd.module.aidl.IAIDLTigerService;
import com.tortatix.tigerhd.module.aidl.ICallBack;

import launcher.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import support.GameTest;
import support.Screens;

/** The login screen asks the launcher app's version service, then hands the launch on. */
@RunWith(RobolectricTestRunner.class)
public class VersionHandshakeTest extends GameTest {
    /**
     * The component pairs a launcher package name with VersionService's class name, and
     * launcherServes registers it under that pair.
     */
    private static final ComponentName SERVICE = new ComponentName("com.example.launcher", VersionService.class.getName());
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher app is installed, and its version service answers through the binder. */
    private void launcherServes(IBinder binder) {
        // The service plus a filter on VersionService.ACTION let an intent for that action resolve
        // to SERVICE. The third call decides which binder bindService hands to the connection.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(VersionService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    }

    @Test
    public void theVersionServiceAnswersAndTheLaunchIsBroadcast() {
        // The extras carry this app's package name and version code 1 into the service's onBind.
        Intent bind = new Intent(VersionService.ACTION).setComponent(SERVICE)
                .putExtra("packagename", app.getPackageName()).putExtra("versioncode", 1);
        launcherServes(Robolectric.buildService(VersionService.class, bind).create().get().onBind(bind));

        launch();
        // Idling the main looper runs the queued connection work, so the broadcast has been sent
        // before the search below.
        ShadowLooper.idleMainLooper();

        Intent launch = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tortatix.tigerhd.launch".equals(i.getAction())).findFirst().get();
        assertEquals("com.jaldetix.thisiswar.pw", launch.getStringExtra("appId"));
        // The handshake ends with exactly one connection unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aLoginThatEndsBeforeTheServiceAnswersStillUnbinds() {
        // A setCallback that does nothing means the service never answers, so the login is left
        // waiting.
        launcherServes(new IAIDLTigerService.Stub() {
            @Override
            public void setCallback(ICallBack callback) {
            }
        });

        // Destroying the waiting screen must still unbind its single connection.
        Screens.destroy(launch());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
