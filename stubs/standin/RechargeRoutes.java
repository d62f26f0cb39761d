package standin;

import static standin.OperateRoutes.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Billing stand-in: the 4399 operate SDK's recharge routes on the stand-in server (the pay config
 * inside game-conf, pay-index, the coupon pay list, and sdk_pay_notify.php: balance, order, order
 * inquiry, order captcha). Billing can't be had here: every order ends unpaid (the inquiry answers
 * "not paid", never "processing" or "paid"). Orders are made from the request (user, amount, channel,
 * mark). A test may make the next orders answer request_unusual (captcha first) or an idcard_* code.
 */
public final class RechargeRoutes {
    public static final String PAY_INDEX = "/openapiv2/pay-index.html";
    public static final String PAY_LIST = "/openapiv2/gbcoupon-payList.html";
    public static final String PAY_NOTIFY = "/sdk_pay_notify.php";
    public static final String AVAILABLE_LIST = "/openapiv2/gbcoupon-availableList.html";
    public static final String COUPON_USE = "/openapiv2/coupon-use.html";
    public static final String COUPON_UNLOCK = "/openapiv2/coupon-unlock.html";
    public static final String NEW_PAY = "/openapiv2/gbcoupon-getNewPay.html";
    public static final String MY_COUPONS = "/openapiv2/my-coupon.html";
    public static final String PAY_PAGE = "/pay.html";
    public static final String HISTORY = "/openapiv2/pay-history.html";

    /** Prepaid card channels: their orders carry the card's serial (kastr) and password (kapwd). */
    private static final java.util.List<String> CARDS = java.util.Arrays.asList("160", "161", "162", "163", "222");

    /** What order submission answers instead of an order: "request_unusual", "idcard_less_18"... */
    public static String orderStat;
    /** Whether signed-in users hold their coupons (a test may take them away). */
    public static boolean coupons;
    /** Set by a test's own call only: the order inquiry answers paid and delivered. Never on otherwise. */
    public static boolean paid;
    /** The player's coin (youbi) balance. */
    public static double balance;

    /** order number -> the order as submitted (uid, money, channel, mark). */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** captcha cookie -> its answer; users who passed the order captcha. */
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** coupon id -> the pay mark it is locked for; coupons unlocked ("id:pay_state"). */
    private static final Map<String, String> locked = new ConcurrentHashMap<>();
    public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

    private RechargeRoutes() {
    }

    static void reset() {
        coupons = true;
        orderStat = null;
        paid = false;
        balance = 0;
        orders.clear();
        captchas.clear();
        verified.clear();
        locked.clear();
        unlocked.clear();
    }

    static void register() {
        reset();
        StandinServer.route(PAY_INDEX, RechargeRoutes::payIndex);
        StandinServer.route(PAY_LIST, RechargeRoutes::payList);
        StandinServer.route(PAY_NOTIFY, RechargeRoutes::payNotify);
        StandinServer.route(AVAILABLE_LIST, RechargeRoutes::availableList);
        StandinServer.route(COUPON_USE, RechargeRoutes::useCoupon);
        StandinServer.route(COUPON_UNLOCK, RechargeRoutes::unlockCoupon);
        StandinServer.route(NEW_PAY, RechargeRoutes::newPayCoupon);
        StandinServer.route(MY_COUPONS, RechargeRoutes::myCoupons);
        StandinServer.route(PAY_PAGE, RechargeRoutes::payPage);
        StandinServer.route(HISTORY, RechargeRoutes::history);
    }

    private static JSONObject channel(String name, int rank) {
        return json("sdk_name", name, "sdk_rank", rank, "stat", 1, "sdk_allow_money", "0",
                "sdk_hand_money", "6,30,68,128", "sdk_finish_time", 3, "intro", name + "充值",
                "sdk_telphone", "400-000-4399", "sdk_unknow_err", "未知错误：请联系客服");
    }

    /** pay_config of game-conf for the game id: Alipay (77), the coin exchange (0) and a prepaid card (160). */
    static JSONObject payConfig(String id) {
        JSONObject card = channel("骏网一卡通", 3);
        try {
            card.put("sdk_allow_money", "5,6,10,15,30,50,100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json("game_union", "union-" + id,
                "channels", json("77", channel("支付宝", 1), "0", channel("游币", 2), "160", card),
                "default_channel", "77",
                "history_url", "https://m.4399api.com" + HISTORY + "?game=" + id,
                "currency", json("name", "元宝", "rate", 10),
                "hotline", "400-000-4399");
    }

    /** Checks the pay session (state and amount) before the cashier opens. */
    private static StandinServer.Answer payIndex(StandinServer.Request request) {
        if (AccountRoutes.user("state", request.param("state")) == null) {
            return OperateRoutes.answer(403, "登录已失效，请重新登录", null);
        }
        if (request.param("pay_money").isEmpty() || request.param("sdk_sign").isEmpty()) {
            return OperateRoutes.answer(400, "参数错误", null);
        }
        return OperateRoutes.answer(200, "success", json("pay_money", request.param("pay_money")));
    }

    /** The user's coupons (name, quota, threshold) that are not locked by an order. */
    private static JSONArray coupons(String uid) {
        JSONArray list = new JSONArray();
        int[][] kinds = !coupons ? new int[0][] : new int[][]{{1, 5}, {2, 6}, {10, 100}};
        for (int[] kind : kinds) {
            String id = uid + "-" + kind[0];
            if (!locked.containsKey(id)) {
                list.put(json("id", id, "name", "满" + kind[1] + "减" + kind[0], "quota", kind[0],
                        "min_recharge", kind[1], "status", 1, "expire_time", "2099-12-31", "limit_games", "本游戏"));
            }
        }
        return list;
    }

    /** The user's coupons for the amount (the client checks each threshold). */
    private static StandinServer.Answer payList(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user("state", request.param("state"));
        if (user == null) {
            return OperateRoutes.answer(403, "登录已失效", null);
        }
        return OperateRoutes.answer(200, "success", coupons(user.optString("uid")));
    }

    /** Locks a coupon of the user's for a pay whose amount reaches its threshold; answers the pay's new mark. */
    private static StandinServer.Answer useCoupon(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user("state", request.param("state"));
        if (user == null) {
            return OperateRoutes.answer(403, "登录已失效", null);
        }
        JSONArray list = coupons(user.optString("uid"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject coupon = list.optJSONObject(i);
            if (coupon.optString("id").equals(request.param("coupon_id"))) {
                if (Integer.parseInt(request.param("pay_money")) < coupon.optInt("min_recharge")) {
                    return OperateRoutes.answer(400, "未达到代金券使用门槛", null);
                }
                String mark = request.param("pay_mark") + "C" + coupon.optInt("quota");
                locked.put(coupon.optString("id"), mark);
                return StandinServer.Answer.json(json("code", 200, "message", "success", "result", mark).toString());
            }
        }
        return OperateRoutes.answer(404, "代金券不可用", null);
    }

    /** Unlocks a coupon an unfinished pay had locked (pay_state 0: failed). */
    private static StandinServer.Answer unlockCoupon(StandinServer.Request request) {
        if (AccountRoutes.user("state", request.param("state")) == null) {
            return OperateRoutes.answer(403, "登录已失效", null);
        }
        if (locked.remove(request.param("coupon_id")) == null) {
            return OperateRoutes.answer(404, "代金券未锁定", null);
        }
        unlocked.add(request.param("coupon_id") + ":" + request.param("pay_state"));
        return OperateRoutes.answer(200, "success", null);
    }

    /** How many coupons the user holds. */
    private static StandinServer.Answer availableList(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user("state", request.param("state"));
        if (user == null) {
            return OperateRoutes.answer(403, "登录已失效", null);
        }
        return OperateRoutes.answer(200, "success", json("available_num", coupons(user.optString("uid")).length()));
    }

    private static StandinServer.Answer payNotify(StandinServer.Request request) {
        switch (request.param("ac")) {
            case "captcha":
                return captcha();
            case "display":
                return inquiry(request);
            default:
                break;
        }
        JSONObject user = AccountRoutes.user("token", request.param("token"));
        if (user == null || !user.optString("uid").equals(request.param("uid"))) {
            return StandinServer.Answer.json(json("stat", "token_error", "msg", "登录已失效，请重新登录").toString());
        }
        switch (request.param("ac")) {
            case "amount":
                return StandinServer.Answer.json(json("stat", "success", "amount",
                        json("u_avallable_amount", balance)).toString());
            case "api":
                return order(request, user);
            case "exchange":
                return exchange(request, user);
            case "checkcap":
                String answer = captchas.remove(String.valueOf(request.headers.get("Cookie")));
                if (answer == null || !answer.equalsIgnoreCase(request.param("captcha"))) {
                    return StandinServer.Answer.json(json("stat", "error", "msg", "验证码错误").toString());
                }
                verified.add(request.param("uid"));
                return StandinServer.Answer.json(json("stat", "success").toString());
            default:
                return StandinServer.Answer.json(json("stat", "error", "msg", "unknown ac").toString());
        }
    }

    /** An order for the user, amount and channel; the pay step's data for that channel. */
    private static StandinServer.Answer order(StandinServer.Request request, JSONObject user) {
        String uid = user.optString("uid");
        if ("request_unusual".equals(orderStat) && !verified.contains(uid)) {
            return StandinServer.Answer.json(json("stat", orderStat, "msg", "请输入验证码").toString());
        }
        if (orderStat != null && orderStat.startsWith("idcard_")) {
            return StandinServer.Answer.json(json("stat", orderStat, "msg", "根据国家规定，未成年人充值受限",
                    "data", json("one_limit_money", "50", "month_limit_money", "200",
                            "tips", "未满18周岁的用户单次充值不得超过50元", "button_num", 2,
                            "button1_content", "取消", "button2_content", "实名认证")).toString());
        }
        String money = request.param("pay_money");
        String channel = request.param("pay_type");
        if (money.isEmpty() || channel.isEmpty() || request.param("sdk_sign").isEmpty()) {
            return StandinServer.Answer.json(json("stat", "error", "msg", "参数错误").toString());
        }
        if (CARDS.contains(channel) && (request.param("kastr").isEmpty() || request.param("kapwd").isEmpty())) {
            return StandinServer.Answer.json(json("stat", "error", "msg", "请输入卡号和密码").toString());
        }
        String orderNo = "4399" + PartnerRoutes.md5(uid + request.param("mark") + orders.size()).substring(0, 16);
        orders.put(orderNo, json("uid", uid, "money", money, "channel", channel, "mark", request.param("mark"),
                "game_union", request.param("game_union")));
        String params = "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo + "\"&subject=\""
                + request.param("subject") + "\"&total_fee=\"" + money + "\"";
        return StandinServer.Answer.json(json("stat", "success", "order", orderNo, "params", params,
                "sign", PartnerRoutes.md5(params), "url", "https://pay.example/pay.html?order=" + orderNo).toString());
    }

    /**
     * Coins for the game's currency: refused when the balance does not cover the amount; otherwise the
     * exchange order is made, and its coins are never taken here (order_stat 0, not done).
     */
    private static StandinServer.Answer exchange(StandinServer.Request request, JSONObject user) {
        String uid = user.optString("uid");
        if ("request_unusual".equals(orderStat) && !verified.contains(uid)) {
            return StandinServer.Answer.json(json("stat", orderStat, "msg", "请输入验证码").toString());
        }
        int money;
        try {
            money = Integer.parseInt(request.param("pay_money"));
        } catch (NumberFormatException e) {
            return StandinServer.Answer.json(json("stat", "error", "msg", "参数错误").toString());
        }
        if (balance < money) {
            return StandinServer.Answer.json(json("stat", "error", "msg", "游币余额不足").toString());
        }
        String orderNo = "4399" + PartnerRoutes.md5(uid + request.param("mark") + orders.size()).substring(0, 16);
        orders.put(orderNo, json("uid", uid, "money", String.valueOf(money), "channel", "0",
                "mark", request.param("mark"), "game_union", request.param("game_union")));
        return StandinServer.Answer.json(json("stat", "success", "ordernum", orderNo, "order_stat", "0",
                "msg", "兑换未完成，游币未扣除").toString());
    }

    /** The coupon given for a paid order (its number in mark); none for other orders. */
    private static StandinServer.Answer newPayCoupon(StandinServer.Request request) {
        if (AccountRoutes.user("state", request.param("state")) == null) {
            return OperateRoutes.answer(403, "登录已失效", null);
        }
        if (!paid || !orders.containsKey(request.param("mark"))) {
            return OperateRoutes.answer(404, "no coupon", null);
        }
        return OperateRoutes.answer(200, "success", json("id", request.param("mark") + "-gift", "type", 2,
                "quota", "5", "min_recharge", "50", "name", "满50减5", "expire_time", "2099-12-31",
                "tips", "充值成功，赠送代金券"));
    }

    /** The user's coupon page (uid in the query). */
    private static StandinServer.Answer myCoupons(StandinServer.Request request) {
        StringBuilder page = new StringBuilder("<html><body><h1>我的代金券</h1><ul>");
        JSONArray list = coupons(request.param("uid"));
        for (int i = 0; i < list.length(); i++) {
            page.append("<li>").append(list.optJSONObject(i).optString("name")).append("</li>");
        }
        return new StandinServer.Answer(200, "text/html; charset=utf-8",
                page.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A channel's pay page (web and card channels): it forwards to the order's state page. */
    private static StandinServer.Answer payPage(StandinServer.Request request) {
        if (!orders.containsKey(request.param("order"))) {
            return new StandinServer.Answer(404, "text/plain", new byte[0]);
        }
        StandinServer.Answer answer = new StandinServer.Answer(302, "text/plain", new byte[0]);
        answer.headers.put("Location", "https://pay.example" + PAY_NOTIFY + "?ac=display&porder=" + request.param("order"));
        return answer;
    }

    /** The order's state: not paid (known orders are paid only when a test set paid). */
    private static StandinServer.Answer inquiry(StandinServer.Request request) {
        if (!orders.containsKey(request.param("porder"))) {
            // Not paid either: a "stat error" would keep the client polling until it reports processing.
            return StandinServer.Answer.json(json("stat", "success", "upstat", 1, "order_stat", "0",
                    "msg", "订单不存在").toString());
        }
        if (paid) {
            return StandinServer.Answer.json(json("stat", "success", "upstat", 1, "order_stat", "1",
                    "msg", "已到账").toString());
        }
        return StandinServer.Answer.json(json("stat", "success", "upstat", 1, "order_stat", "0",
                "msg", "订单未支付").toString());
    }

    /** A captcha image and its cookie; the answer is kept for checkcap. */
    private static StandinServer.Answer captcha() {
        String cookie = "PAYCAP=" + PartnerRoutes.md5(String.valueOf(System.nanoTime()));
        String code = captchaAnswer(cookie);
        captchas.put(cookie, code);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 10, 22);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StandinServer.Answer answer = new StandinServer.Answer(200, "image/png", png.toByteArray());
        answer.headers.put("Set-Cookie", cookie);
        return answer;
    }

    /** The code a captcha cookie's image shows. */
    public static String captchaAnswer(String cookie) {
        return PartnerRoutes.md5(cookie).substring(0, 4);
    }

    /** The game's recharge history page: the orders made for it. */
    private static StandinServer.Answer history(StandinServer.Request request) {
        StringBuilder page = new StringBuilder("<html><body><h1>充值记录</h1><ul>");
        for (Map.Entry<String, JSONObject> order : orders.entrySet()) {
            if (!order.getValue().optString("game_union").equals("union-" + request.param("game"))) {
                continue;
            }
            page.append("<li>").append(order.getKey()).append(" ").append(order.getValue().optString("money"))
                    .append("元 未支付</li>");
        }
        return new StandinServer.Answer(200, "text/html; charset=utf-8",
                page.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
