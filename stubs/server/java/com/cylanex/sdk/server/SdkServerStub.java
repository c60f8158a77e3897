/*
 * Stand-in for the SDK's own server, for the example and the tests: an in-process HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that checks each request's sign, keeps accounts, balances,
 * coupons, messages and orders in memory and answers every path from what it was sent. Payment is
 * not real: an order paid through a third party stays unpaid unless a test calls markPaid.
 */
package com.cylanex.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServerStub {
    private final String accessKey;
    private HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String[]> welfare = new ArrayList<>();
    private final List<String[]> startingMessages = new ArrayList<>();
    private final List<Coupon> startingCoupons = new ArrayList<>();
    private final List<String> deductions = new ArrayList<>();
    private String startingBalance = "0", startingWelfareCoins = "0", welfareExchange = "100", discount = "10";
    private String[] notice, newVersion, customerService = {"", ""};
    private int nextUid = 10001, nextOrder = 1;

    public SdkServerStub(String accessKey) {
        this.accessKey = accessKey;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- starting data, set by the one that starts the server ----

    /** Balance (money) and welfare coins each new account starts with. */
    public synchronized void setStartingWallet(String balance, String welfareCoins, String exchange) {
        startingBalance = balance;
        startingWelfareCoins = welfareCoins;
        welfareExchange = exchange;
    }

    public synchronized void addStartingCoupon(int id, String name, String amount, String startFee) {
        startingCoupons.add(new Coupon(id, name, new BigDecimal(amount), new BigDecimal(startFee)));
    }

    public synchronized void addStartingMessage(String title, String content) {
        startingMessages.add(new String[]{title, content});
    }

    public synchronized void addWelfare(String title, String content) {
        welfare.add(new String[]{title, content});
    }

    public synchronized void setNotice(String title, String link) {
        notice = new String[]{title, link};
    }

    public synchronized void setCustomerService(String qq, String phone) {
        customerService = new String[]{qq, phone};
    }

    public synchronized void setNewVersion(String version, String url) {
        newVersion = new String[]{version, url};
    }

    /** The deductions the game lists (couponpay, discountpay, welfarepay, moneypay; "-moneypay" lists it switched off) and its discount in 折. */
    public synchronized void setDeductions(String discount, String... payCodes) {
        this.discount = discount;
        deductions.clear();
        deductions.addAll(List.of(payCodes));
    }

    /** A test's own call: the third-party payment of this order went through. */
    public synchronized void markPaid(String orderNumber) {
        orders.get(orderNumber).paid = true;
    }

    public synchronized String roleOf(String username) {
        return accounts.get(username).role;
    }

    public synchronized BigDecimal balanceOf(String username) {
        return accounts.get(username).balance;
    }

    public synchronized BigDecimal welfareCoinsOf(String username) {
        return accounts.get(username).welfareCoins;
    }

    public synchronized String lastOrderNumber() {
        return "YC" + (nextOrder - 1);
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=UTF-8";
        synchronized (this) {
            if (path.equals("/sdk/app/privacyPolicy") || path.equals("/pay/page")) {
                type = "text/html; charset=UTF-8";
                body = ("<html><body><h1>" + (path.startsWith("/pay") ? "支付" : "隐私政策")
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/avatar/")) {
                type = "image/png";
                body = accounts.values().stream().filter(a -> path.equals("/avatar/" + a.uid))
                        .map(a -> a.avatarBytes).findFirst().orElse(new byte[0]);
            } else {
                JSONObject answer;
                try {
                    answer = answer(path, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    answer = result(500, e.toString(), null);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        String sign = params.remove("sign");
        if (sign == null || !sign.equals(sign(params))) {
            return result(403, "签名错误", null);
        }
        switch (path) {
            case "/sdk/user/login":
                return login(params.get("username"), params.get("password"));
            case "/sdk/app/checkUpdate":
                boolean newer = newVersion != null && !newVersion[0].equals(params.get("version"));
                return result(200, "ok", new JSONObject().put("version", newer ? newVersion[0] : params.get("version"))
                        .put("url", newer ? newVersion[1] : ""));
            case "/sdk/app/customerService":
                return result(200, "ok", new JSONObject().put("qq", customerService[0]).put("phone", customerService[1]));
            case "/sdk/pay/payList":
                return result(200, "ok", new JSONObject().put("payList", payMethods()));
            case "/sdk/pay/orderStatus":
                Order status = orders.get(params.get("ordernumber"));
                return status == null ? result(404, "订单不存在", null) : result(200, "ok", new JSONObject().put("paid", status.paid));
            default:
                break;
        }
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.token != null && candidate.token.equals(params.get("token"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return result(1001, "登录已过期", null);
        }
        switch (path) {
            case "/sdk/user/secondaryLogin":
                account.playToken = UUID.randomUUID().toString();
                return result(200, "ok", new JSONObject().put("id", account.uid + "01").put("name", account.username + "的小号")
                        .put("user_play_token", account.playToken));
            case "/sdk/user/logout":
                account.token = null;
                return result(200, "ok", null);
            case "/sdk/user/uploadRole":
                if (params.get("role_id") == null || params.get("role_id").isEmpty()) {
                    return result(400, "角色ID为空", null);
                }
                account.role = params.get("server_id") + "/" + params.get("role_id") + "/" + params.get("role_level");
                return result(200, "ok", null);
            case "/sdk/app/notice":
                return result(200, "ok", notice == null ? null : new JSONObject().put("title", notice[0]).put("link", notice[1]));
            case "/sdk/user/redBall":
                int unread = 0;
                for (String[] message : account.messages) {
                    unread += message[2] == null ? 1 : 0;
                }
                return result(200, "ok", new JSONObject().put("tidings", unread).put("gamedraw", welfare.size()));
            case "/sdk/user/welfareList":
                return result(200, "ok", titled(welfare));
            case "/sdk/user/messageList":
                JSONArray messages = titled(account.messages);
                for (String[] message : account.messages) {
                    message[2] = "read";
                }
                return result(200, "ok", messages);
            case "/sdk/user/uploadAvatar":
                account.avatarBytes = Base64.getDecoder().decode(params.get("avatar"));
                return result(200, "ok", new JSONObject().put("avatar", url() + "/avatar/" + account.uid));
            case "/sdk/pay/createAdvancePaymentOrder":
                return createOrder(account, params);
            case "/sdk/pay/availableCouponList":
                return coupons(account, new BigDecimal(params.get("orderamount")));
            case "/sdk/pay/payOrderNew":
                return pay(account, orders.get(params.get("ordernumber")), new JSONArray(params.get("payList")));
            default:
                return result(404, "未知接口", null);
        }
    }

    private JSONObject login(String username, String password) throws Exception {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return result(400, "用户名或密码为空", null);
        }
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account(String.valueOf(nextUid++), username, password);
            accounts.put(username, account);
        } else if (!account.password.equals(password)) {
            return result(400, "密码错误", null);
        }
        account.token = UUID.randomUUID().toString();
        return result(200, "ok", new JSONObject().put("uid", account.uid).put("username", username)
                .put("token", account.token).put("nickname", username).put("avatar", account.avatarBytes == null ? "" : url() + "/avatar/" + account.uid)
                .put("real_name", "").put("id_card", ""));
    }

    private JSONObject createOrder(Account account, Map<String, String> params) throws Exception {
        Order order = new Order("YC" + nextOrder++, new BigDecimal(params.get("orderamount")));
        orders.put(order.number, order);
        JSONArray extend = new JSONArray();
        for (String code : deductions) {
            String payCode = code.replace("-", "");
            extend.put(new JSONObject().put("pay_code", payCode).put("pay_code_name", payCode).put("pay_status", !code.startsWith("-")).put("icon", ""));
        }
        return result(200, "ok", new JSONObject().put("game_icon", "").put("ordernumber", order.number)
                .put("money_plain", order.amount.toPlainString()).put("money", account.balance.toPlainString())
                .put("balance", account.balance.toPlainString()).put("welfare", account.welfareCoins.toPlainString())
                .put("give_money", "0").put("welfare_exchange", welfareExchange)
                .put("app_discount", new JSONObject().put("pay_extend_id", 1).put("value", discount))
                .put("payList", payMethods()).put("payListExtend", extend));
    }

    /** The unused coupons; the largest one the order reaches is marked selected. */
    private JSONObject coupons(Account account, BigDecimal orderAmount) throws Exception {
        JSONArray list = new JSONArray();
        Coupon best = null;
        for (Coupon coupon : account.coupons) {
            if (!coupon.used && coupon.startFee.compareTo(orderAmount) <= 0 && (best == null || coupon.amount.compareTo(best.amount) > 0)) {
                best = coupon;
            }
        }
        for (Coupon coupon : account.coupons) {
            if (!coupon.used) {
                list.put(new JSONObject().put("id", coupon.id).put("coupon_id", coupon.id).put("name", coupon.name)
                        .put("amount", coupon.amount.toPlainString()).put("start_fee", coupon.startFee.toPlainString())
                        .put("selected", coupon == best));
            }
        }
        return result(200, "ok", new JSONObject().put("count", list.length()).put("list", list));
    }

    /** Refuses unless the parts add up to the order; takes balance, welfare coins and the coupon off the account. */
    private JSONObject pay(Account account, Order order, JSONArray payList) throws Exception {
        if (order == null || order.paid) {
            return result(400, "订单不存在或已支付", null);
        }
        BigDecimal total = BigDecimal.ZERO, money = BigDecimal.ZERO, welfareMoney = BigDecimal.ZERO;
        Coupon usedCoupon = null;
        JSONArray urls = new JSONArray();
        for (int i = 0; i < payList.length(); i++) {
            JSONObject part = payList.getJSONObject(i);
            String code = part.getString("pay_code");
            BigDecimal amount = new BigDecimal(part.getString("pay_amount"));
            // a coupon worth more than the order covers the order
            total = total.add(code.equals("couponpay") ? amount.min(order.amount) : amount);
            if (code.equals("moneypay")) {
                money = amount;
            } else if (code.equals("welfarepay")) {
                welfareMoney = amount;
            } else if (code.equals("couponpay")) {
                for (Coupon coupon : account.coupons) {
                    if (String.valueOf(coupon.id).equals(part.optString("pay_extend_id")) && !coupon.used
                            && coupon.amount.compareTo(amount) == 0) {
                        usedCoupon = coupon;
                    }
                }
                if (usedCoupon == null) {
                    return result(400, "优惠券不可用", null);
                }
            } else if (code.equals("wxpay") || code.equals("alipay")) {
                urls.put(new JSONObject().put("pay_code", code)
                        .put("url", url() + "/pay/page?ordernumber=" + order.number + "&pay_code=" + code));
            }
        }
        BigDecimal welfareCoins = welfareMoney.multiply(new BigDecimal(welfareExchange));
        if (total.setScale(2, RoundingMode.HALF_UP).compareTo(order.amount.setScale(2, RoundingMode.HALF_UP)) != 0) {
            return result(400, "支付金额与订单金额不符", null);
        }
        if (money.compareTo(account.balance) > 0 || welfareCoins.compareTo(account.welfareCoins) > 0) {
            return result(400, "余额不足", null);
        }
        account.balance = account.balance.subtract(money);
        account.welfareCoins = account.welfareCoins.subtract(welfareCoins);
        if (usedCoupon != null) {
            usedCoupon.used = true;
        }
        order.paid = urls.length() == 0;
        return result(200, "ok", urls);
    }

    private JSONArray payMethods() throws Exception {
        return new JSONArray().put(new JSONObject().put("pay_code", "wxpay").put("pay_code_name", "微信支付").put("pay_status", true).put("icon", ""))
                .put(new JSONObject().put("pay_code", "alipay").put("pay_code_name", "支付宝").put("pay_status", true).put("icon", ""));
    }

    private static JSONArray titled(List<String[]> items) throws Exception {
        JSONArray array = new JSONArray();
        for (String[] item : items) {
            array.put(new JSONObject().put("title", item[0]).put("content", item[1]));
        }
        return array;
    }

    private static JSONObject result(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("time", System.currentTimeMillis() / 1000)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** md5(sorted key=value pairs joined by & + access key), lower-case hex. */
    private String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((text + accessKey).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private class Account {
        final String uid, username, password;
        String token, playToken, role;
        byte[] avatarBytes;
        BigDecimal balance = new BigDecimal(startingBalance), welfareCoins = new BigDecimal(startingWelfareCoins);
        final List<Coupon> coupons = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            for (Coupon coupon : startingCoupons) {
                coupons.add(new Coupon(coupon.id, coupon.name, coupon.amount, coupon.startFee));
            }
            for (String[] message : startingMessages) {
                messages.add(new String[]{message[0], message[1], null});
            }
        }
    }

    private static class Coupon {
        final int id;
        final String name;
        final BigDecimal amount, startFee;
        boolean used;

        Coupon(int id, String name, BigDecimal amount, BigDecimal startFee) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.startFee = startFee;
        }
    }

    private static class Order {
        final String number;
        final BigDecimal amount;
        boolean paid;

        Order(String number, BigDecimal amount) {
            this.number = number;
            this.amount = amount;
        }
    }
}
