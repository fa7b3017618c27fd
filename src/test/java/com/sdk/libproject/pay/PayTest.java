/*
 * Follows a payment from the native game's payWM call to the order history. The order passes
 * through the pay type screen, a signed order sent to the platform, and the Alipay page in a
 * WebView; it then shows in the account centre's history. gamePays starts a game, asks for the
 * order and opens LibPayTypeActivity. gameHeard looks for the result that the game logs under the
 * Payment tag. Two further tests cover a key the server refuses and paying before any login.
 */
package com.sdk.libproject.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetix.thisiswar.JavaToC;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.Browser;
import support.GameTest;
import support.Screens;

/** The game's order, the pay type, the signed order, its page and the order history. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTest {

    /** The native game asks to pay, as its payWM call does; the pay type screen opens. */
    private LibPayTypeActivity gamePays(String order) {
        play();
        // The game asks for 6; LibPlatform keeps it as 600, in hundredths of a yuan, and the
        // screen shows ￥6.00.
        JavaToC.payWM(order, "60钻石", 6);
        // The pay type screen is started from work on the main looper, so the looper is idled
        // before opening it.
        ShadowLooper.idleMainLooper();
        return Screens.open(LibPayTypeActivity.class);
    }

    private static boolean gameHeard(String result) {
        // The game's result arrives as a log message under the Payment tag, for example success or
        // fail.
        return ShadowLog.getLogsForTag("Payment").stream().anyMatch(log -> log.msg.equals(result));
    }

    @Test
    public void theGamesOrderShowsItsAmountInYuan() {
        LibPayTypeActivity type = gamePays("G100");
        assertEquals(600, LibPlatform.getInstance().getPrice());
        assertTrue(((TextView) Screens.view(type, "lib_buy_tip")).getText().toString().contains("￥6.00"));
    }

    @Test
    public void alipayOpensTheOrdersPageAndTheHistoryShowsTheOrder() {
        LibPayTypeActivity type = gamePays("G100");
        Screens.click(type, "lib_type_alipay");
        LibPaymentActivity payment = Screens.open(LibPaymentActivity.class);
        // The game hears success as soon as the order page opens, before the platform marks the
        // order paid.
        assertTrue(gameHeard("success"));
        long orderId = platform.orders().get(0).id;
        WebView page = Screens.view(payment, "lib_pay_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        // The page at the loaded url carries the link back as its first href, which is a path
        // without a host.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(Browser.page(url));
        assertTrue(back.find());
        // Handing that path on the user host to the WebViewClient, as a tapped link would be,
        // closes the payment screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://user.gameplatform.example" + back.group(1));
        assertTrue(payment.isFinishing());

        platform.markPaid(orderId);
        LibPlatform.getInstance().startAccountHome(payment);
        LibAccountActivity centre = Screens.open(LibAccountActivity.class);
        Screens.click(centre, "lib_myorders");
        LibPayRecordActivtity history = Screens.open(centre, LibPayRecordActivtity.class);
        ListView orders = Screens.view(history, "lib_payrecord");
        // The order is read at position 1 of the adapter, not position 0.
        android.view.View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("订单编号：G100", ((TextView) Screens.view(row, "lib_order_num")).getText().toString());
        assertTrue(((TextView) Screens.view(row, "lib_order_price")).getText().toString().contains("￥6.00"));
        assertEquals("交易完成", ((TextView) Screens.view(row, "lib_pay_status")).getText().toString());
    }

    @Test
    public void aBadlySignedOrderIsRefusedWithTheServersCode() {
        LibPayTypeActivity type = gamePays("G101");
        // Switching to a key the server does not know spoils the order's signature, and the toast
        // then starts with the server's status code.
        LibPlatform.getInstance().initAppInfo(type, 0, "A_KEY_THE_SERVER_DOES_NOT_KNOW", 31);
        Screens.click(type, "lib_type_alipay");
        Screens.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("状态码：10005"));
        assertTrue(gameHeard("fail"));
        // The refused order is never stored on the platform.
        assertTrue(platform.orders().isEmpty());
    }

    @Test
    public void payingWhileNotLoggedInStartsNothing() {
        List<Integer> heard = new ArrayList<>();
        // App info is set but no one is logged in, so payment neither starts a screen nor calls
        // back.
        LibPlatform.getInstance().initAppInfo(RuntimeEnvironment.getApplication(), 0, "YOUR_APP_KEY_PLACEHOLDER", 31);
        LibOrder order = new LibOrder();
        order.setOrderNo("G102");
        order.setPrice(600);
        LibPlatform.getInstance().payment(order, RuntimeEnvironment.getApplication(), heard::add);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(heard.isEmpty());
    }
}
