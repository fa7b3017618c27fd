/*
 * Opens the share picker from the platform and follows each method to its result. Mail and SMS
 * hand off to system intents, and the two Weixin methods produce requests recorded by the fake
 * WXAPIFactory. The Qzone, Sina Weibo and QQ shares end up in the platform server's share list.
 * Results reported to the game's listener are collected in heard. WXAPIFactory keeps its sent
 * requests and support level in static fields, so tests that use them clear or restore them. Bind
 * state is set on the server and then loaded into the current account before the binding-dependent
 * shares run.
 */
package com.sdk.libproject.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.ui.setting.LibWebViewBindThirdPartyActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Browser;
import support.GameTest;
import support.Screens;

/** The share picker and its methods, the Qzone and Sina share screens, and the QQ share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameTest {
    private static final String TITLE = "战报";
    private static final String URL = "http://game.example/report/1";
    private static final String CONTENT = "我赢了一场大战";
    private static final String THUMB = "http://user.gameplatform.example/appicon/0.png";
    /**
     * Collects every result code the share listener receives; a new list is created for each test
     * instance.
     */
    private final List<Integer> heard = new ArrayList<>();

    private LibShareMethodPickerActivity picker(ThisIsWar game) {
        // Passes heard::add as the listener, so the latest entry is the last reported result.
        LibPlatform.getInstance().openPickerToShare(game, TITLE, URL, CONTENT, THUMB, null, heard::add);
        return Screens.open(LibShareMethodPickerActivity.class);
    }

    private static void tap(LibShareMethodPickerActivity picker, int item) {
        GridView grid = Screens.view(picker, "picker_view");
        // Builds a fresh cell for the given position through the adapter and clicks its layout,
        // which fires the click handling the adapter sets on that cell.
        View cell = grid.getAdapter().getView(item, null, grid);
        Screens.view(cell, "picker_method_layout").performClick();
    }

    @Test
    public void thePickerOffersSixMethodsAndHandsMailAndSmsToTheSystem() {
        ThisIsWar game = play();
        LibShareMethodPickerActivity picker = picker(game);
        GridView grid = Screens.view(picker, "picker_view");
        assertEquals(6, grid.getAdapter().getCount());
        // Position 5 is the last of the six methods; its label is checked against the expected
        // Weixin moments text.
        TextView last = Screens.view(grid.getAdapter().getView(5, null, grid), "picker_method_description");
        assertEquals("微信朋友圈", last.getText().toString());

        tap(picker, 0);
        Intent mail = Screens.next().intent;
        // The started intent carries the real send intent in EXTRA_INTENT, as a system chooser
        // does, so subject and text are read from the inner one.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(CONTENT, send.getStringExtra(Intent.EXTRA_TEXT));

        // A fresh picker is opened for the SMS method instead of reusing the first one.
        tap(picker(game), 1);
        Intent sms = Screens.next().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(CONTENT, sms.getStringExtra("sms_body"));
    }

    @Test
    public void weixinFriendAndMomentsGetThePage() {
        ThisIsWar game = play();
        // SENT is static, so earlier tests' requests must be cleared before counting to two.
        WXAPIFactory.SENT.clear();
        LibPlatform.getInstance().initWeixin(game, "wx-app-id");
        LibShareMethodPickerActivity picker = picker(game);
        tap(picker, 4);
        tap(picker, 5);
        Screens.waitUntil("both shares sent", () -> WXAPIFactory.SENT.size() == 2);
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(i);
            assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals(TITLE, req.message.title);
            // Each request must carry a thumbnail, whose data is obtained from the THUMB address.
            assertTrue(req.message.thumbData.length > 0);
        }
        List<Integer> scenes = new ArrayList<>();
        // The order of the two requests is not fixed, so their scenes are collected and checked by
        // membership.
        WXAPIFactory.SENT.forEach(req -> scenes.add(((SendMessageToWX.Req) req).scene));
        assertTrue(scenes.contains(SendMessageToWX.Req.WXSceneSession));
        assertTrue(scenes.contains(SendMessageToWX.Req.WXSceneTimeline));
    }

    @Test
    public void anOlderWeixinTakesFriendSharesButNotMoments() {
        ThisIsWar game = play();
        WXAPIFactory.SENT.clear();
        // Changes the support level reported by the fake. The finally block sets it back to
        // 0x21020001 so later tests see that value.
        WXAPIFactory.supportApi = 0x21010000;
        try {
            LibPlatform.getInstance().initWeixin(game, "wx-app-id");
            LibShareMethodPickerActivity picker = picker(game);
            tap(picker, 4);
            tap(picker, 5);
            Screens.waitUntil("both shares sent", () -> WXAPIFactory.SENT.size() == 2);
            List<Integer> scenes = new ArrayList<>();
            WXAPIFactory.SENT.forEach(req -> scenes.add(((SendMessageToWX.Req) req).scene));
            assertTrue(scenes.contains(SendMessageToWX.Req.WXSceneSession));
            // At this level the moments request is recorded with scene -1 instead of the timeline
            // scene.
            assertTrue(scenes.contains(-1));
        } finally {
            WXAPIFactory.supportApi = 0x21020001;
        }
    }

    @Test
    public void aGamesOwnWeixinShareKeepsItsTitleAndLink() {
        ThisIsWar game = play();
        WXAPIFactory.SENT.clear();
        LibPlatform.getInstance().initWeixin(game, "wx-app-id");
        LibPlatform.getInstance().shareToWeixinFriend(game, "直接分享", "http://game.example/direct", CONTENT, THUMB);
        Screens.waitUntil("the share sent", () -> WXAPIFactory.SENT.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        assertEquals("http://game.example/direct", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("直接分享", req.message.title);
    }

    @Test
    public void weixinsRequestReachesTheHandlerThroughTheAppsEntry() throws Exception {
        ThisIsWar game = play();
        LibPlatform.getInstance().initWeixin(game, "wx-app-id");
        Intent call = new Intent().setClassName(game.getPackageName(), game.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra(WXAPIFactory.EXTRA_REQUEST, "wx-transaction");
        // Looks up the entry activity declared for the package; it must be exported and is opened
        // through its targetActivity with the request extra.
        ActivityInfo entry = game.getPackageManager().resolveActivity(call, 0).activityInfo;
        assertTrue(entry.exported);
        Activity handler = Screens.open(Class.forName(entry.targetActivity).asSubclass(Activity.class), call);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("微信请求:"));
        assertTrue(handler.isFinishing());
    }

    @Test
    public void qzoneAsksToBindFirstThenChecksAndSendsTheShare() {
        ThisIsWar game = play();
        // Waits for the bind info so tapping Qzone goes to the bind page for an unbound account.
        Screens.waitUntil("the bind info", () -> LibPlatform.getInstance().getCurrentAccount().getBindInfo() != null);
        LibShareMethodPickerActivity picker = picker(game);
        tap(picker, 3);
        LibWebViewBindThirdPartyActivity bind = Screens.open(picker, LibWebViewBindThirdPartyActivity.class);
        WebView page = Screens.view(bind, "lib_bind_webview");
        String token = LibPlatform.getInstance().getCurrentAccount().getToken();
        // The platform's callback URL is URL-encoded so its commas and question mark stay inside
        // the single redirect value.
        String result = Browser.signInResult("http://openapi.qzone.qq.com/oauth/authorize?redirect="
                + java.net.URLEncoder.encode("http://user.gameplatform.example/qqLogin?BIND," + player + ",0," + token)
                + "&name=qqfriend");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
        assertEquals("qqfriend", platform.user(player).binds.get(0));

        LibShareToQzoneActivity qzone = Screens.open(LibShareToQzoneActivity.class);
        assertEquals(TITLE, ((TextView) Screens.view(qzone, "lib_share_title")).getText().toString());
        ((EditText) Screens.view(qzone, "lib_share_comment")).setText("");
        Screens.click(qzone, "lib_publish");
        Screens.waitForToast("分享的标题、链接、评论内容不能为空！");
        ((EditText) Screens.view(qzone, "lib_share_comment")).setText("一起来玩");
        Screens.click(qzone, "lib_publish");
        Screens.waitForToast("分享成功！");
        assertEquals(Integer.valueOf(0), heard.get(heard.size() - 1));
        Map<String, String> share = platform.shares().get(0);
        assertEquals("一起来玩", share.get("text"));
        assertEquals(URL, share.get("url"));
    }

    @Test
    public void sinaChecksItsTextAndTheListenerHearsTheServersAnswer() {
        ThisIsWar game = play();
        // Binds Weibo on the server, then reloads bind info and waits until the account reports
        // it. This lets the share screen open.
        platform.user(player).binds.put(2, "weibofriend");
        LibPlatform.getInstance().getBindInfo(game);
        Screens.waitUntil("the bind info", () -> LibPlatform.getInstance().getCurrentAccount().getBindInfo() != null
                && LibPlatform.getInstance().getCurrentAccount().getBindInfo().isSinaBind());
        LibPlatform.getInstance().shareToSinaWeibo(game, "", null, heard::add);
        LibShareToWeiboActivity weibo = Screens.open(LibShareToWeiboActivity.class);
        EditText text = Screens.view(weibo, "lib_content");
        Screens.click(weibo, "lib_publish");
        Screens.waitForToast("分享内容不能为空！");
        // Builds 141 copies of one character, one more than the 140-character limit.
        text.setText(new String(new char[141]).replace('\0', '战'));
        Screens.click(weibo, "lib_publish");
        Screens.waitForToast("分享内容不能超过140字符！");

        // Removes the binding on the server only, so the client still publishes and the server
        // refuses it. The listener then hears 1; after the binding is restored, the next publish
        // succeeds and reports 0.
        platform.user(player).binds.remove(2);
        text.setText("今天的战报");
        Screens.click(weibo, "lib_publish");
        Screens.waitForToast("未绑定新浪微博");
        assertEquals(Integer.valueOf(1), heard.get(heard.size() - 1));
        platform.user(player).binds.put(2, "weibofriend");
        Screens.click(weibo, "lib_publish");
        Screens.waitForToast("分享成功！");
        assertEquals(Integer.valueOf(0), heard.get(heard.size() - 1));
        assertEquals("今天的战报", platform.shares().get(0).get("text"));
    }

    @Test
    public void shareWithQqSendsTheShare() {
        ThisIsWar game = play();
        // Binds QQ on the server and reloads the bind info so the QQ share is allowed through. The
        // share must then reach the server with its text and path.
        platform.user(player).binds.put(0, "qqfriend");
        LibPlatform.getInstance().getBindInfo(game);
        Screens.waitUntil("the bind info", () -> LibPlatform.getInstance().getCurrentAccount().getBindInfo() != null
                && LibPlatform.getInstance().getCurrentAccount().getBindInfo().isQzoneBind());
        LibPlatform.getInstance().shareWithQQ(game, "来一起战斗", null);
        Screens.waitUntil("the QQ share", () -> !platform.shares().isEmpty());
        assertEquals("来一起战斗", platform.shares().get(0).get("text"));
        assertEquals("/addTForQQ", platform.shares().get(0).get("path"));
    }
}
