package standin;

import static standin.OperateRoutes.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sign-in stand-in: the 4399 account server's routes on the stand-in server (the operate SDK's login
 * agreement label, oauth with auto-login, the web login page and its callback, logout, activation,
 * account sync). Users are made from what the request carries (the account name the page signed in);
 * the states (sessions) it issues are kept so that auto-login and the partner's validate can check them.
 * A test may make new users need activation or an account sync before it runs.
 */
public final class AccountRoutes {
    public static final String LABEL_INDEX = "/openapiv2/label-index.html";
    public static final String OAUTH = "/openapiv2/oauth.html";
    public static final String LOGIN_PAGE = "/openapiv2/oauth-page.html";
    public static final String OAUTH_CALLBACK = "/openapi/oauth-callback.html";
    public static final String OAUTH_OUT = "/openapiv2/oauth-out.html";
    public static final String ACTIVATION_USE = "/openapiv2/activation-use.html";
    public static final String SYNC_GAME_USER = "/openapiv2/oauth-syncGameUser.html";

    /** Whether users signed in from now on must enter an activation code first. */
    public static boolean activation;
    /** Whether the callback asks the user to sync the game account (oauth code 102). */
    public static boolean sync;

    /** state -> the user it was issued to (uid, username, activated). */
    private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** login page ticket -> device it was issued to. */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    private static final AtomicLong issued = new AtomicLong();

    private AccountRoutes() {
    }

    static void reset() {
        activation = false;
        sync = false;
        sessions.clear();
        tickets.clear();
    }

    static void register() {
        reset();
        StandinServer.route(LABEL_INDEX, AccountRoutes::labelIndex);
        StandinServer.route(OAUTH, AccountRoutes::oauth);
        StandinServer.route(LOGIN_PAGE, AccountRoutes::loginPage);
        StandinServer.route(OAUTH_CALLBACK, AccountRoutes::callback);
        StandinServer.route(OAUTH_OUT, AccountRoutes::logout);
        StandinServer.route(ACTIVATION_USE, AccountRoutes::activate);
        StandinServer.route(SYNC_GAME_USER, AccountRoutes::syncGameUser);
    }

    /** Whether state is a session this server issued to uid and has not ended. */
    public static boolean issued(String uid, String state) {
        JSONObject user = sessions.get(state);
        return user != null && user.optString("uid").equals(uid);
    }

    /** The user of a live session whose field (state, access_token, a pay request's token) is value, or null. */
    public static JSONObject user(String field, String value) {
        for (JSONObject user : sessions.values()) {
            if (!value.isEmpty() && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The user a session state was issued to (uid, username, ...), or null when it is not a live session. */
    public static JSONObject user(String state) {
        return sessions.get(state);
    }

    /** The activation code a session's user gets (what the activation-info page shows). */
    public static String activationCode(String state) {
        return PartnerRoutes.md5("activate" + state).substring(0, 6);
    }

    private static StandinServer.Answer answer(int code, String message, JSONObject result) {
        return OperateRoutes.answer(code, message, result);
    }

    /** The login agreement (sdk_login_window); the one-tap login switch is off (no carrier here). */
    private static StandinServer.Answer labelIndex(StandinServer.Request request) {
        if (request.param("device").isEmpty()) {
            return answer(400, "missing device", null);
        }
        switch (request.param("key")) {
            case "sdk_login_window":
                return answer(200, "success", json(
                        "content", "登录即表示同意<a href=\"https://m.4399api.com/agreement.html\">《用户协议》</a>",
                        "tips", "请阅读并同意后登录",
                        "btn_ok", json("name", "同意并登录"),
                        "btn_cancel", json("name", "不同意")));
            case "sdk_third_login_swith":
                return answer(200, "success", json("func_switch", 0));
            case "sdk_smrz_window_v2":
            case "sdk_smrz_window_ok":
                return AntiRoutes.label(request);
            default:
                return answer(404, "no label " + request.param("key"), null);
        }
    }

    /** Auto-login with a state this server issued; otherwise the login page URLs (code 607). */
    private static StandinServer.Answer oauth(StandinServer.Request request) {
        String device = request.param("device");
        if (device.isEmpty()) {
            return answer(400, "missing device", null);
        }
        JSONObject user = sessions.get(request.param("state"));
        if (user != null) {
            return answer(200, "success", user);
        }
        String ticket = PartnerRoutes.md5(device + issued.incrementAndGet());
        tickets.put(ticket, device);
        String query = "?ticket=" + ticket + "&usernames=" + encode(request.param("usernames"));
        return answer(607, "need login", json(
                "login_url", "https://m.4399api.com" + LOGIN_PAGE + query,
                "login_url_backup", "https://sdk-api.example" + LOGIN_PAGE + query,
                "login_url_phone", "https://m.4399api.com" + LOGIN_PAGE + query + "&type=phone",
                "login_url_backup_phone", "https://sdk-api.example" + LOGIN_PAGE + query + "&type=phone"));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The web login page (its form runs in a browser only; the client checks that it answers). */
    private static StandinServer.Answer loginPage(StandinServer.Request request) {
        if (!tickets.containsKey(request.param("ticket"))) {
            return new StandinServer.Answer(403, "text/plain", "ticket expired".getBytes(StandardCharsets.UTF_8));
        }
        // The form has no fields, so a test signs in by requesting the callback itself with the
        // ticket and a username; the real page takes an account and password.
        byte[] page = "<html><body><form>4399 账号登录</form></body></html>".getBytes(StandardCharsets.UTF_8);
        return new StandinServer.Answer(200, "text/html; charset=utf-8",
                "HEAD".equals(request.method) ? new byte[0] : page);
    }

    /**
     * What the login page loads once the user has signed in: its ticket and the account name. The user
     * is made from the name (uid from its digest); a new session state is issued to it.
     */
    private static StandinServer.Answer callback(StandinServer.Request request) {
        String username = request.param("username");
        // Any non-empty name with a live ticket signs in, and no password is checked anywhere,
        // where the real server checks the account's credentials.
        if (!tickets.containsKey(request.param("ticket")) || username.isEmpty()) {
            return answer(403, "登录已失效，请重新登录", null);
        }
        StandinServer.Answer verify = CaptchaRoutes.required(request, json("username", username));
        if (verify != null) {
            return verify;
        }
        tickets.remove(request.param("ticket"));
        // The uid comes from the name alone: the first seven hex digits of its MD5 read as a
        // number, so it is below 268435456 and one name always gets the same uid, not one from an
        // account record.
        String uid = String.valueOf(Long.parseLong(PartnerRoutes.md5(username).substring(0, 7), 16));
        String state = PartnerRoutes.md5(uid + request.param("ticket") + issued.incrementAndGet());
        JSONObject user = json("uid", uid, "state", state, "username", username, "name", username,
                "nick", username, "access_token", PartnerRoutes.md5(state), "token", PartnerRoutes.md5("pay" + state),
                "greeting", "欢迎回来，" + username, "activated", activation ? 0 : 1, "vip_level", 1);
        sessions.put(state, user);
        if (sync) {
            return answer(102, "sync game user", json("user", user, "config", json(
                    "title", "同步游戏账号",
                    "content", "将本机游戏账号同步到 4399 账号",
                    "account", "账号：" + username,
                    "nickname", "昵称：" + username,
                    "btn_ok", json("name", "同步"))));
        }
        return answer(200, "success", user);
    }

    private static StandinServer.Answer logout(StandinServer.Request request) {
        sessions.remove(request.param("state"));
        return answer(200, "success", json());
    }

    /** Activates the session's user when the code is the one issued for it. */
    private static StandinServer.Answer activate(StandinServer.Request request) {
        JSONObject user = sessions.get(request.param("state"));
        if (user == null) {
            return answer(403, "登录已失效", null);
        }
        if (!activationCode(request.param("state")).equals(request.param("action_code"))) {
            return answer(400, "激活码错误", null);
        }
        try {
            user.put("activated", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer(200, "success", json());
    }

    /** Syncs the game account into the session's 4399 user and answers that user. */
    private static StandinServer.Answer syncGameUser(StandinServer.Request request) {
        JSONObject user = sessions.get(request.param("state"));
        if (user == null || request.param("device").isEmpty()) {
            return answer(403, "登录已失效", null);
        }
        return answer(200, "success", user);
    }
}
