/*
 * Part of the platform servers' stand-in (see PlatformServer): orders and the payment page. This is
 * a plain billing stand-in: nothing here pays an order; only a test's own markPaid() does.
 */
package platform;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer.Answer;
import platform.PlatformServer.Order;
import platform.PlatformServer.Refusal;
import platform.PlatformServer.Req;
import platform.PlatformServer.User;

final class Billing {
    private Billing() {
    }

    static Answer createOrder(PlatformServer s, Req r) {
        if (r.i("appId") != s.appId) {
            throw new Refusal(10001, "应用不存在");
        }
        User u = s.tokenUser(r.i("userId"), r.p("token"));
        String channel = r.i("channelId") == 0 ? "" : r.p("channelId");
        String server = r.i("serverId") == 0 ? "" : r.p("serverId");
        s.checkSign(r, r.p("amount") + s.appId + r.p("appOrder") + channel + r.p("ext") + r.p("payType") + "2"
                + server + r.p("t") + r.p("token") + u.id + s.appKey);
        if (r.p("appOrder").isEmpty() || r.i("amount") <= 0) {
            throw new Refusal(1, "订单信息不完整");
        }
        for (Order o : s.orders) {
            if (o.appId == s.appId && o.appOrder.equals(r.p("appOrder"))) {
                throw new Refusal(10013, "订单号已存在");
            }
        }
        Order o = new Order();
        o.id = s.orders.size() + 1;
        o.userId = u.id;
        o.appId = s.appId;
        o.appOrder = r.p("appOrder");
        o.amount = r.i("amount");
        o.description = r.p("desc");
        o.payType = r.i("payType");
        o.key = s.hex(8);
        o.createTime = System.currentTimeMillis();
        s.orders.add(o);
        return Answer.json(PlatformServer.obj("code", 0, "msg", "ok", "orderId", o.id,
                "requestURI", "http://" + PlatformServer.USER_HOST + "/m/charge/pay?orderId=" + o.id + "&k=" + o.key));
    }

    /** The order's page: its amount and state, and the way back to the app. */
    static Answer payPage(PlatformServer s, Req r) {
        for (Order o : s.orders) {
            if (o.id == r.i("orderId") && o.key.equals(r.p("k"))) {
                String back = "/m/charge/ret?code=" + (o.paid ? 0 : 1) + "&orderId=" + o.id;
                return Answer.text("text/html; charset=utf-8", "<html><body><h3>" + o.description + "</h3>"
                        + "<p>金额：" + o.amount / 100.0 + " 元</p><p>" + (o.paid ? "已支付" : "未支付") + "</p>"
                        + "<a href=\"" + back + "\">返回游戏</a></body></html>");
            }
        }
        throw new Refusal(1, "订单不存在");
    }

    static Answer myOrders(PlatformServer s, Req r) {
        User u = s.auth(r);
        List<Object> list = new ArrayList<>();
        for (Order o : s.orders) {
            if (o.userId == u.id) {
                list.add(PlatformServer.obj("appId", o.appId, "appOrder", o.appOrder, "platform", 2,
                        "payType", o.payType, "callType", 0, "payStatus", o.paid ? 1 : 0, "amount", o.amount,
                        "description", o.description, "userId", o.userId, "chargeStatus", o.paid ? 1 : 0,
                        "createTime", o.createTime, "callbackTime", o.paid ? o.callbackTime : null));
            }
        }
        return Answer.json(PlatformServer.obj("code", 0, "restult", list));
    }
}
