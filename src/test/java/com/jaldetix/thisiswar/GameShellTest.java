/*
 * Robolectric tests of the bridge between the game screen and native code. Each test calls play()
 * to reach a running ThisIsWar. It then either calls a JavaToC method as native code would, or
 * posts an engine message through the game's Cocos2dxHandler. Afterwards it checks what reached
 * native code through nativeGot, which dialog appeared, which activity started, or the state of a
 * system service. Dialogs are answered by clicking the buttons of the latest AlertDialog, and the
 * main looper is idled after each step, so posted work runs before the assertions.
 */
package com.jaldetix.thisiswar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.jaldetix.update.UpdateActivity;
import com.sdk.libproject.LibAccountActivity;
import com.velrero.login.AlarmReceiver;
import com.velrero.login.WmAds;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import support.GameTest;
import support.Screens;

/** The native game's calls into Java and the engine's messages, on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest extends GameTest {
    /**
     * Application context, used to reach the system services that the tests inspect.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Posts a message to the handler that the engine created, as the engine's native side does. */
    private static void engine(ThisIsWar game, int what, Object obj) {
        // sendToTarget only queues the message, so the handler runs during the idle call that
        // follows.
        Message.obtain(game.getHandler(), what, obj).sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        // The dialog shown most recently; press always acts on whichever dialog opened last.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // The click runs the button's listener, and the idle call then runs whatever that listener
        // posted.
        latestDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Cocos2dxHandler.DialogMessage dialog(String button, String other, int node, String function, String url, int layer) {
        // Title and message are fixed, and the tests vary only the buttons, node, function, URL
        // and layer.
        return new Cocos2dxHandler.DialogMessage("标题", "内容", button, other, node, function, url, layer);
    }

    @Test
    public void nativeGetsTheUidOfTheLoggedInPlayer() {
        play();
        JavaToC.getUserInfo();
        // getUserInfo answers by calling setLoginResult on the native side with the player's uid.
        assertTrue(nativeGot("setLoginResult(" + player + ")"));
    }

    @Test
    public void userSettingOpensTheAccountCentreForAnAccountSwitch() {
        play();
        JavaToC.enterUserSetting();
        ShadowLooper.idleMainLooper();
        // The flag must already be true when the account screen opens.
        assertTrue(UserInfo.isChangeUid);
        Screens.nextStarted(LibAccountActivity.class);
    }

    @Test
    public void exitGameEndsTheGame() {
        ThisIsWar game = play();
        JavaToC.exitGame();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theBackKeyAsksBeforeEndingTheGame() {
        ThisIsWar game = play();
        game.onBackPressed();
        // The neutral button closes the dialog without ending the game; only the positive button
        // finishes it.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void thePushTokenGoesToPushAndToNative() {
        play();
        JavaToC.setToken("device-token-1");
        // One token goes to two places: to JPush as the alias, and to native code.
        assertEquals("device-token-1", JPushInterface.getAlias());
        assertTrue(nativeGot("setDeviceToken(device-token-1)"));
    }

    @Test
    public void engineDialogsHandTheirAnswersToNative() {
        ThisIsWar game = play();
        // The edit box dialog opens with the given text already filled in.
        engine(game, Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, new Cocos2dxHandler.EditBoxMessage("名字", "老玩家", 0, 0, 0, 12));
        Cocos2dxEditBoxDialog edit = (Cocos2dxEditBoxDialog) ShadowDialog.getLatestDialog();
        assertEquals("老玩家", edit.getEditText().getText().toString());

        // When the positive button is pressed, node 3 and the function name go to native code
        // together.
        engine(game, Cocos2dxHandler.HANDLER_SHOW_CALLJSFUNCTION_DIALOG, dialog("确定", null, 3, "onOk", null, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(nativeGot("callAndroidJSFunction(3,onOk)"));

        engine(game, Cocos2dxHandler.HANDLER_SHOW_URL_DIALOG, dialog("去看看", null, 0, null, "", 0));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://game.example/", view.getDataString());

        engine(game, Cocos2dxHandler.HANDLER_SHOW_CONFIRM_DIALOG, dialog("下载", "取消", 0, null, null, 2));
        // Cancel sends nothing; only the positive button passes layer 2 to doDownLoad.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(nativeGot("doDownLoad(2)"));
        engine(game, Cocos2dxHandler.HANDLER_SHOW_CONFIRM_DIALOG, dialog("下载", "取消", 0, null, null, 2));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(nativeGot("doDownLoad(2)"));

        // The maintain dialog passes its layer, 5, to doMaintain.
        engine(game, Cocos2dxHandler.HANDLER_SHOW_MAINTAIN_DIALOG, dialog("维护", "取消", 0, null, null, 5));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(nativeGot("doMaintain(5)"));
    }

    @Test
    public void notificationsAreScheduledAndCancelled() {
        ThisIsWar game = play();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        engine(game, Cocos2dxHandler.HANDLER_REGISTERNOTIFICATION, new Cocos2dxHandler.NotificationInfo(7, 60, "体力已回满"));
        // The alarm's PendingIntent carries the text, the interval in milliseconds (60 becomes
        // 60000) and the id.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("体力已回满", alarm.getStringExtra("body"));
        assertEquals(60000, alarm.getIntExtra("Interval", 0));
        assertEquals(7, alarm.getIntExtra("id", 0));

        engine(game, Cocos2dxHandler.HANDLER_UNREGISTERNOTIFICATION, new Cocos2dxHandler.NotificationInfo(7));
        // Unregistering with the same id, 7, cancels that alarm and leaves none scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    private static ActivityManager.RunningTaskInfo frontTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // topActivity and baseActivity are the same component, so the task looks like a single
        // screen of that package.
        task.baseActivity = task.topActivity;
        return task;
    }

    @Test
    public void anAlarmNotifiesOnlyWhenTheGameIsNotInFrontAndItsTapOpensTheLauncher() {
        Intent alarm = new Intent(context, AlarmReceiver.class).setAction("android.alarm.noti.action")
                .putExtra("body", "体力已回满").putExtra("Interval", 60000).putExtra("id", 7);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager tasks = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // While the game's own package is in front, the alarm posts nothing.
        shadowOf(tasks).setTasks(Collections.singletonList(frontTask("com.jaldetix.thisiswar.pw")));
        new AlarmReceiver().onReceive(context, alarm);
        assertEquals(0, shadowOf(notifications).size());

        // With another package in front, the notification appears under the alarm's id, 7.
        shadowOf(tasks).setTasks(Collections.singletonList(frontTask("com.example.other")));
        new AlarmReceiver().onReceive(context, alarm);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("体力已回满", shown.tickerText.toString());
        assertEquals("ThisIsWar", shadowOf(shown).getContentTitle().toString());
        assertEquals("体力已回满", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // A tap opens UpdateActivity rather than the game screen itself.
        assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void theIdleTimerSetsTheScreenTimeout() {
        ThisIsWar game = play();
        // Flag 1 sets the timeout to 300000 ms whatever value is given, while flag 0 sets the
        // given 60000.
        engine(game, Cocos2dxHandler.HANDLER_IDLE_TIMER, new Cocos2dxHandler.IdleTimer(1, 60000));
        assertEquals(300000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        engine(game, Cocos2dxHandler.HANDLER_IDLE_TIMER, new Cocos2dxHandler.IdleTimer(0, 60000));
        assertEquals(60000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void theGameOpensAWebPage() {
        ThisIsWar game = play();
        // Only the message's url field is used; Screens.open then expects WmAds to be the activity
        // started.
        engine(game, Cocos2dxHandler.OPEN_ANDROID_URL, dialog(null, null, 0, null, "http://game.example/news", 0));
        WmAds page = Screens.open(game, WmAds.class);
        // The WebView is the only child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://game.example/news", shadowOf(web).getLastLoadedUrl());
    }
}
