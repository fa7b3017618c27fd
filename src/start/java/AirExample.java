/*
 * Scripted session against the ANE that prints what a host app would see. Each step goes through
 * call, which runs the named function, drains the main looper so that posted work finishes, then
 * prints the status events that are new and every activity that was started. The steps run in a
 * fixed order: initSDK, the login, reading its result, payment, the account home, and the account
 * switch. PlatformServer runs for the whole session and is stopped at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sdk.libproject.ane.LibANEExtension;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platform.PlatformServer;

/**
 * Plays the AIR runtime's part, and no more: it creates the extension and its context with an
 * activity, calls the context's functions by name with FREObject arguments, and prints the status
 * events and screens that come back. Run with: mvn -B -Pstart test -Dstart.test=AirExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {
    private FREContext context;
    private Map<String, FREFunction> functions;
    /**
     * Counts the status events already printed, so that each call prints only the events it
     * caused.
     */
    private int printed;

    private FREObject call(String name, FREObject... args) throws Exception {
        System.out.println("air: call " + name);
        FREObject result = functions.get(name).call(context, args);
        // Fifty rounds of idling and 20 ms sleeps give about one second for background work to
        // post its results to the main looper.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The sublist runs from printed to the end: with 3 events printed and 5 present, only the
        // fourth and fifth are shown.
        for (String[] event : context.getStatusEvents().subList(printed, context.getStatusEvents().size())) {
            System.out.println("air: status event code=" + event[0] + " level=" + event[1]);
            printed++;
        }
        Intent started;
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // before the next call.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("air: the SDK opened " + started.getComponent().getShortClassName());
        }
        return result;
    }

    @Test
    public void run() throws Exception {
        PlatformServer platform = PlatformServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new LibANEExtension().createContext("com.sdk.libproject.ane");
        // The context is given an activity before any function is called, as the runtime would
        // give one.
        context.setActivity(activity);
        functions = context.getFunctions();
        System.out.println("air: functions " + functions.keySet());

        // A string stands where the app id belongs, so the printed events show how initSDK answers
        // a wrong argument type before the correct call that follows.
        call("initSDK", FREObject.newObject("not an int"), FREObject.newObject(PlatformServer.GAME_APP_KEY), FREObject.newObject(31));
        call("initSDK", FREObject.newObject(PlatformServer.GAME_APP_ID), FREObject.newObject(PlatformServer.GAME_APP_KEY), FREObject.newObject(31));
        call("doLogin");
        // An empty object that doLoginResult fills in; userId and nick are read from it
        // afterwards.
        FREObject account = new FREObject();
        call("doLoginResult", account);
        System.out.println("air: userId=" + account.getProperty("userId").getAsInt() + " nick=" + account.getProperty("nick").getAsString());
        call("doPay", FREObject.newObject("AIR-1"), FREObject.newObject(600), FREObject.newObject("钻石"),
                FREObject.newObject(0), FREObject.newObject(""));
        call("doStartAccountHome");
        call("doSwitchAccount");
        platform.stop();
    }
}
