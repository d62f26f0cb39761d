package standin;

import static standin.OperateRoutes.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The 4399 anti-addiction and real-name server on the stand-in server: the play-time heartbeat, the
 * real-name submission, the real-name windows' labels and the game notice. The signed-in user is
 * found from the session the sign-in stand-in issued: a user with no real name gets the real-name
 * form, a minor gets the minor's play hours, an adult plays on. A test may send submissions to
 * manual review, set the minor's play hours, mark the minor's limits dialog blocking and publish a
 * notice.
 */
public final class AntiRoutes {
    public static final String HEARTBEAT = "/online/heartbeat";
    public static final String REAL_NAME = "/openapiv2/oauth-realname.html";
    public static final String NOTICE = "/openapiv2/complaint-notice.html";
    public static final String CLOSE_NOTICE = "/openapiv2/complaint-closeNotice.html";

    /** The ID number each account name has registered (real-name records). */
    public static final Map<String, String> idNumbers = new ConcurrentHashMap<>();
    /** Whether submissions wait for manual review instead of being checked at once. */
    public static boolean manualReview;
    /** The hours in which minors may play (server time). */
    public static LocalTime minorFrom;
    public static LocalTime minorTo;
    /** Whether the minor's limits dialog is blocking (the game stops watching play time). */
    public static boolean blocking;
    /** The notice published to the game (title, content; none when null). */
    public static String noticeTitle;
    public static String noticeContent;
    public static final int NOTICE_ID = 7;
    /** The notices a player closed with "don't show again", by the game's state it sent. */
    public static final Set<String> closedNotices = ConcurrentHashMap.newKeySet();

    private static final Set<String> inReview = ConcurrentHashMap.newKeySet();

    private AntiRoutes() {
    }

    static void reset() {
        idNumbers.clear();
        inReview.clear();
        closedNotices.clear();
        manualReview = false;
        blocking = false;
        minorFrom = LocalTime.of(20, 0);
        minorTo = LocalTime.of(21, 0);
        noticeTitle = null;
        noticeContent = null;
    }

    static void register() {
        reset();
        StandinServer.route(HEARTBEAT, AntiRoutes::heartbeat);
        StandinServer.route(REAL_NAME, AntiRoutes::realName);
        StandinServer.route(CLOSE_NOTICE, AntiRoutes::closeNotice);
    }

    private static StandinServer.Answer answer(int code, String message, Object result) {
        return OperateRoutes.answer(code, message, result);
    }

    private static JSONObject button(String name, String func) {
        return json("name", name, "func", func);
    }

    /** Whether id is an 18-character ID number with a valid date and check character. */
    public static boolean validIdNumber(String id) {
        // Only the form and the check character are checked: the weighted sum of the first 17
        // digits, mod 11, indexes the check string, so a remainder of 2 needs X. The number is
        // never matched against the name or an identity register, as a real-name service does.
        if (!id.matches("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Whether the holder of a valid ID number is under 18 today. */
    public static boolean minor(String id) {
        Calendar adult = Calendar.getInstance();
        adult.clear();
        adult.set(Integer.parseInt(id.substring(6, 10)) + 18, Integer.parseInt(id.substring(10, 12)) - 1,
                Integer.parseInt(id.substring(12, 14)));
        return Calendar.getInstance().before(adult);
    }

    private static String decode(String wrapped, String key) {
        try {
            String text = new String(Base64.getDecoder().decode(wrapped), StandardCharsets.UTF_8);
            return text.startsWith(key) ? text.substring(key.length()) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Registers the session's user under the name and ID number sent. */
    private static StandinServer.Answer realName(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user("state", request.param("state"));
        if (user == null || request.param("device").isEmpty()) {
            return answer(403, "登录已失效，请重新登录", null);
        }
        String name = decode(request.param("real_name"), "YOUR_REAL_NAME_KEY");
        String id = decode(request.param("id_serial"), "YOUR_ID_SERIAL_KEY");
        if (!name.matches("[\\p{IsHan}·]{2,20}")) {
            return answer(400, "请输入真实姓名", null);
        }
        if (!validIdNumber(id)) {
            return answer(400, "身份证号码有误，请重新输入", null);
        }
        String username = user.optString("username");
        idNumbers.put(username, id);
        if (manualReview) {
            inReview.add(username);
        }
        return answer(200, manualReview ? "已提交人工审核" : "实名认证成功", json("id_info", json(
                "idcard_state", manualReview ? 2 : 1, "id_checked_real", !manualReview,
                "idcard_editable", manualReview, "validateState", manualReview ? 2 : 1)));
    }

    /** The real-name windows' labels (label-index keys sdk_smrz_window_v2 and sdk_smrz_window_ok). */
    static StandinServer.Answer label(StandinServer.Request request) {
        if ("sdk_smrz_window_ok".equals(request.param("key"))) {
            return answer(200, "success", json(
                    "title", "未成年人提示",
                    "content", "你填写的身份信息属于未成年人，提交后将受到防沉迷限制",
                    "btn_cancel", button("确认提交", "commit"),
                    "btn_ok", button("返回修改", "cancel")));
        }
        return answer(200, "success", form());
    }

    /** The real-name form (pop_config type 3); closing it shows the visitor tip. */
    private static JSONObject form() {
        return json("type", 3, "key", "smrz", "title", "根据国家规定，游戏用户需进行实名认证",
                "warn_tip", "", "name_label", "姓名", "id_number_label", "身份证号",
                "name_hint", "请输入真实姓名", "id_number_hint", "请输入身份证号",
                "name_max_length", 20, "id_number_max_length", 18,
                "tip", "实名信息仅用于防沉迷认证",
                "commit", json("text", "提交"),
                "close", json("url", "close"),
                "close_button", json("name", "关闭", "func", "new_popups", "popup_id", "visitor_tip"),
                "account", json("show", false, "name", ""));
    }

    /**
     * What the heartbeat answers the signed-in user: 201 real name asked (or under review), 202 a
     * minor outside the play hours, 201 with a tip for a minor in them, 200 play on.
     */
    private static StandinServer.Answer heartbeat(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user("access_token", request.param("access_token"));
        if (user == null || !user.optString("uid").equals(request.param("uid"))) {
            return answer(401, "登录已失效，请重新登录", null);
        }
        String token = request.param("token").isEmpty()
                ? PartnerRoutes.md5(request.param("access_token") + System.nanoTime()) : request.param("token");
        String username = user.optString("username");
        String id = idNumbers.get(username);
        JSONArray popups = new JSONArray();
        JSONObject result = json("token", token, "pop_config", popups);
        try {
            if (id == null) {
                popups.put(form());
                result.put("other_popups", json("visitor_tip", json("type", 1, "key", "visitor_tip",
                        "title", "游客模式下无法进入游戏", "tip", "完成实名认证后即可继续游戏",
                        "btn_cancel", button("去实名", "pop_back"),
                        "btn_ok", button("退出游戏", "exit_game"))));
                return answer(201, "需要实名认证", result);
            }
            if (inReview.contains(username)) {
                popups.put(json("type", 4, "title", "实名信息审核中", "tips", "你的实名信息正在人工审核，请耐心等待",
                        "close_button", json("name", "关闭", "func", "exit_game"),
                        "switch_account_button", json("show", true, "name", "切换账号", "func", "switch_account")));
                return answer(201, "实名审核中", result);
            }
            LocalTime now = LocalTime.now();
            // One window applies every day, set by the test (20:00 to 21:00 after reset), where
            // the national rules let minors play only on Fridays, weekends and holidays in that
            // hour. When minorFrom is after minorTo, the window wraps midnight: 22:00 to 02:00
            // takes the second branch, and 23:00 is inside it.
            boolean playHours = minorFrom.isBefore(minorTo)
                    ? !now.isBefore(minorFrom) && now.isBefore(minorTo)
                    : !now.isBefore(minorFrom) || now.isBefore(minorTo);
            if (minor(id) && !playHours) {
                long wait = java.time.Duration.between(now, minorFrom).getSeconds();
                popups.put(json("type", 1, "key", "minor_limit",
                        "title", "未成年人仅可在规定时段游戏，距离可游戏时间还有%before_start%",
                        "content", String.format("根据国家防沉迷规定，未成年人每日游戏时段为 %tR-%tR", minorFrom, minorTo),
                        "before_start", wait < 0 ? wait + 86400 : Math.max(wait, 1),
                        "before_start_format", "%hour%时%min%分%sec%秒",
                        "btn_cancel", button("退出游戏", "exit_game"),
                        "btn_ok", button("切换账号", "switch_account"), "blocking", blocking ? 1 : 0));
                return answer(202, "未成年人限制", result);
            }
            if (minor(id)) {
                popups.put(json("type", 2, "id", "minor_tip",
                        "content", String.format("你是未成年人，今日可游戏至 %tR", minorTo),
                        "link", json("text", "防沉迷规定", "url", "https://m.4399api.com/anti.html")));
                return answer(201, "未成年人游戏时段", result);
            }
            return answer(200, "success", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The published notice, unless the game's player closed it. */
    static StandinServer.Answer notice(StandinServer.Request request) {
        if (request.param("gamekey").isEmpty()) {
            return answer(400, "missing gamekey", null);
        }
        if (noticeTitle == null || closedNotices.contains(request.param("state") + "/" + NOTICE_ID)) {
            return answer(10605, "no notice", null);
        }
        return answer(200, "success", json("id", NOTICE_ID, "title", noticeTitle, "content", noticeContent));
    }

    private static StandinServer.Answer closeNotice(StandinServer.Request request) {
        if (request.param("nid").isEmpty()) {
            return answer(400, "missing nid", null);
        }
        closedNotices.add(request.param("state") + "/" + request.param("nid"));
        return answer(200, "success", null);
    }
}
