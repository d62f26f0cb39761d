package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The partner (union SDK) server's routes on the stand-in server. Answers are computed from the
 * request: the sign is checked the way the client makes it, and the app's URLs are made from its pid.
 */
public final class PartnerRoutes {
    /** What app/info reports; a test may change them, reset() restores them. */
    public static int selfProtectVisible;
    public static int selfProtectDisagreeExit;
    public static int gameStatus;

    private PartnerRoutes() {
    }

    static void reset() {
        selfProtectVisible = 1;
        selfProtectDisagreeExit = 1;
        gameStatus = 1;
    }

    static void register() {
        reset();
        StandinServer.route("/api/v1/app/info", PartnerRoutes::appInfo);
        StandinServer.route("/upgrade/", PartnerRoutes::upgradeApk);
        StandinServer.route("/api/v2/third_platform_login/validate", PartnerRoutes::validateLogin);
        StandinServer.route("/api/v1/purchase/pre_orders", PartnerRoutes::preOrder);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static StandinServer.Answer result(int code, String msg, JSONObject data) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            if (data != null) {
                json.put("data", data);
            }
            return StandinServer.Answer.json(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of an upgrade package: made from its path, so a client can check them by MD5. */
    public static byte[] apkBytes(String path) {
        return ("PK upgrade package " + path).getBytes(StandardCharsets.UTF_8);
    }

    private static StandinServer.Answer upgradeApk(StandinServer.Request request) {
        return new StandinServer.Answer(200, "application/vnd.android.package-archive", apkBytes(request.path));
    }

    /**
     * Checks a channel login (sign over pid, uuid, key, t; the session one the 4399 sign-in stand-in
     * issued to the uid) and answers the partner's user for it: the
     * user id is the platform type and the channel's uid, the token is bound to the session.
     */
    private static StandinServer.Answer validateLogin(StandinServer.Request request) {
        String pid = request.param("pid");
        if (!md5(pid + request.param("uuid") + "YOUR_SIGN_KEY" + request.param("t")).equals(request.param("sign"))) {
            return result(40001, "sign error", null);
        }
        String uid = request.param("uid");
        if (uid.isEmpty() || request.param("session").isEmpty()) {
            return result(40002, "uid and session are required", null);
        }
        if (!AccountRoutes.issued(uid, request.param("session"))) {
            return result(40003, "session is not one the 4399 server issued to this uid", null);
        }
        try {
            JSONObject user = new JSONObject()
                    .put("user_id", request.param("platform_type") + "_" + uid)
                    .put("nickname", request.param("nickname").isEmpty() ? uid : request.param("nickname"))
                    .put("account_type", 0)
                    .put("age", 0)
                    .put("is_under_age", 0)
                    .put("real_name_auth_status", 0)
                    .put("last_login_time", Long.parseLong(request.param("t")) / 1000)
                    .put("login_times", 1)
                    .put("create_time", Long.parseLong(request.param("t")) / 1000);
            JSONObject data = new JSONObject()
                    .put("token", md5(pid + uid + request.param("session")))
                    .put("user", user);
            return result(0, "ok", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a partner order for a game order (sign over pid, key, time, user_id). */
    private static StandinServer.Answer preOrder(StandinServer.Request request) {
        String pid = request.param("pid");
        if (!md5(pid + "YOUR_PURCHASE_SIGN_KEY" + request.param("time") + request.param("user_id")).equals(request.param("sign"))) {
            return result(40001, "sign error", null);
        }
        try {
            String orderNo = "P" + md5(pid + request.param("cp_order_no") + request.param("user_id")).substring(0, 16);
            return result(0, "ok", new JSONObject().put("order_no", orderNo).put("amount", request.param("amount")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandinServer.Answer appInfo(StandinServer.Request request) {
        String pid = request.param("pid");
        if (pid.isEmpty() || !md5(pid + "YOUR_SIGN_SECRET" + request.param("t")).equals(request.param("sign"))) {
            return result(40001, "sign error", null);
        }
        try {
            String docs = "https://docs.partner.example/" + pid;
            JSONObject data = new JSONObject()
                    .put("app_name", "game " + pid)
                    .put("platform", "android")
                    .put("related_company", "jingyou")
                    .put("related_company_name", "示例科技")
                    .put("status", gameStatus)
                    .put("open_wx_login", 0)
                    .put("open_qq_login", 0)
                    .put("open_visitor_login", 0)
                    .put("realname_submit_rule", 0)
                    .put("open_fcm", 0)
                    .put("fcm_way", 0)
                    .put("account_binding", "false")
                    .put("self_protect_visible", selfProtectVisible)
                    .put("self_protect_interval", 0)
                    .put("self_protect_disagree_exit", selfProtectDisagreeExit)
                    .put("pay_type", 0)
                    .put("official_qq_group_number", "")
                    .put("official_qq_group_key", "")
                    .put("kefu_qq", "")
                    .put("user_agreement_url", docs + "/agreement.html")
                    .put("privacy_policy_url", docs + "/privacy.html")
                    .put("pay_platform", "4399");
            return result(0, "ok", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
