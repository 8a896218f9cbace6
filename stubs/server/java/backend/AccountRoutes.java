/*
 * Backend stand-in: the wallet paths (settle an order from the balance, wallet overview, deposit and
 * top-up trades, the payment result the app reports, refund requests, top-up and trip-payment
 * history). No bank or payment service is replaced: a trade is applied only when the app reports
 * it paid, and refund requests stay pending.
 */
package backend;

import backend.BackendServer.Answer;
import backend.BackendServer.Req;
import backend.Store.Order;
import backend.Store.Trade;
import backend.Store.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AccountRoutes {

    static void register(BackendServer s, final Store st) {
        s.route("/home/finishCarOrder", true, r -> {
            Order o = null;
            for (Order x : st.orders) if (x.userId == r.user.userId && String.valueOf(x.orderId).equals(r.get("id"))) o = x;
            if (o == null || o.status != 2) throw new Answer(310, "没有待支付的订单");
            o.paid = Store.round2(o.amount + o.insurance);
            o.payTime = System.currentTimeMillis();
            o.status = 30;
            r.user.balance = Store.round2(r.user.balance - o.paid);
            return r.user.balance;
        });
        s.route("/account/mywallet", true, r -> Store.map("balance", r.user.balance, "carDeposit", r.user.carDeposit,
                "carDepositStatus", r.user.carDepositStatus, "balanceRefundStatus", r.user.balanceRefundStatus));
        s.route("/account/deposit", true, r -> {
            if (r.user.carDepositStatus != 0) throw new Answer(400, "押金已缴纳");
            double amount = r.num("amount");
            boolean known = false;
            for (Store.City c : st.seed.cities) known |= c.depositAmount == amount;
            if (!known) throw new Answer(400, "押金金额错误");
            return trade(st, r, "deposit", amount);
        });
        s.route("/account/recharge", true, r -> {
            double amount = r.num("amount");
            if (amount <= 0) throw new Answer(400, "充值金额错误");
            return trade(st, r, "recharge", amount);
        });
        s.route("/account/tradeAppPayResponse", false, r -> {
            boolean ali = r.need("type").equals("0");
            String tradeNo = ali ? outTradeNo(r.get("result")) : r.get("memo");
            Trade t = null;
            for (Trade x : st.seed.trades) if (x.tradeNo.equals(tradeNo)) t = x;
            if (t == null) throw new Answer(404, "交易不存在");
            if (!r.get("resultStatus").equals(ali ? "9000" : "0")) throw new Answer(400, "支付未完成");
            User u = st.user(t.userId);
            if (!t.paid) {
                t.paid = true;
                t.completedTime = System.currentTimeMillis();
                if (t.type.equals("deposit")) {
                    u.carDeposit = t.amount;
                    u.carDepositStatus = 1;
                } else {
                    u.balance = Store.round2(u.balance + t.amount);
                }
            }
            return t.type.equals("deposit") ? null : u.balance;
        });
        s.route("/account/carRefund", true, r -> {
            refundGuard(st, r);
            if (r.user.carDepositStatus != 1) throw new Answer(400, "没有可退的押金");
            r.user.carDepositStatus = 2;
            return refund(st, r, "deposit", r.user.carDeposit);
        });
        s.route("/account/bikeRefund", true, r -> {
            refundGuard(st, r);
            if (r.user.balance <= 0 || r.user.balanceRefundStatus == 1) throw new Answer(400, "没有可退的余额");
            r.user.balanceRefundStatus = 1;
            return refund(st, r, "balance", r.user.balance);
        });
        s.route("/account/rechargeDetails", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Trade t : st.seed.trades) {
                if (t.userId != r.user.userId || !t.type.equals("recharge") || !t.paid) continue;
                list.add(0, Store.map("tradeNo", t.tradeNo, "amount", (int) t.amount, "time", t.time,
                        "completedTime", t.completedTime, "paymentType", t.payType, "isCompleted", 1));
            }
            return Store.page(list, r);
        });
        s.route("/account/consumeDetails", true, r -> {
            List<Order> paid = new ArrayList<>();
            for (Order o : st.orders) if (o.userId == r.user.userId && o.payTime > 0) paid.add(o);
            paid.sort(Comparator.comparingLong((Order o) -> o.payTime).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order o : Store.page(paid, r)) {
                list.add(Store.map("orderId", o.orderId, "carNo", o.carNo, "amount", o.paid, "time", o.payTime,
                        "pickSiteName", st.station(o.pickSite).siteName, "returnSiteName", st.station(o.returnSite).siteName));
            }
            return list;
        });
    }

    /** A trade for the user, answered as the Alipay order string (payType 0) or the WeChat pay fields (1). */
    private static Object trade(Store st, Req r, String type, double amount) throws Exception {
        int payType = r.id("payType");
        if (payType != 0 && payType != 1) throw new Answer(400, "支付方式错误");
        Trade t = new Trade();
        t.tradeNo = st.tradeNo();
        t.userId = r.user.userId;
        t.type = type;
        t.amount = amount;
        t.payType = payType;
        t.time = System.currentTimeMillis();
        st.seed.trades.add(t);
        String subject = type.equals("deposit") ? "用车押金" : "余额充值";
        if (payType == 0) {
            String biz = "{\"out_trade_no\":\"" + t.tradeNo + "\",\"total_amount\":\"" + String.format("%.2f", amount)
                    + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // Alipay itself signs app-pay orders with RSA or RSA2 using the merchant's private
            // key, and takes the timestamp as "yyyy-MM-dd HH:mm:ss". This order has a fixed
            // app_id, sign_type=MD5, a millisecond timestamp and an MD5 with no key over the
            // encoded string, so Alipay would not accept it.
            String order = "app_id=stand-in&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=MD5&timestamp=" + t.time + "&version=1.0";
            return order + "&sign=" + BackendServer.md5(order);
        }
        Map<String, Object> wx = Store.map("partnerid", "1900000000", "prepayid", "wx" + t.tradeNo, "package", "Sign=WXPay",
                "noncestr", BackendServer.md5(t.tradeNo + st.random.nextLong()).substring(0, 16),
                "timestamp", String.valueOf(t.time / 1000));
        wx.put("sign", BackendServer.md5(BackendServer.paramString(stringValues(wx))).toUpperCase());
        wx.put("outTradeNo", t.tradeNo);
        return wx;
    }

    private static Map<String, String> stringValues(Map<String, Object> m) {
        Map<String, String> out = new java.util.HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), String.valueOf(e.getValue()));
        return out;
    }

    /** The merchant trade number inside the Alipay result the app forwards (JSON or URL-encoded). */
    static String outTradeNo(String result) {
        Pattern p = Pattern.compile("out_trade_no\"?\\s*[:=]\\s*\"?([A-Za-z0-9]+)");
        Matcher m = p.matcher(result);
        if (!m.find()) {
            try {
                m = p.matcher(java.net.URLDecoder.decode(result, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                return "";
            }
            if (!m.find()) return "";
        }
        return m.group(1);
    }

    private static void refundGuard(Store st, Req r) {
        if (st.openOrder(r.user) != null) throw new Answer(400, "请先结束当前行程");
        if (r.user.balance < 0) throw new Answer(400, "您的余额不足，无法退款");
    }

    private static Object refund(Store st, Req r, String type, double amount) {
        int id = st.next();
        st.refunds.add(Store.map("id", id, "userId", r.user.userId, "type", type, "amount", amount,
                "time", System.currentTimeMillis(), "status", 0));
        return Store.map("id", id, "amount", amount);
    }
}
