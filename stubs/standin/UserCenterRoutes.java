package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The operate server's user-center routes on the stand-in server: the float ball's message check
 * (the latest reply to the user's complaint) and the page addresses by type (game-geturl); whether
 * the user has a coupon to use is RechargeRoutes'. Each answer is for the user whose session state the
 * request carries; a test may take the message away or post a notice.
 */
public final class UserCenterRoutes {
    public static final String COMPLAINT_NOTICE = "/openapiv2/complaint-notice.html";
    public static final String GAME_GETURL = "/openapiv2/game-geturl.html";

    /** The titles of the pages by type. */
    static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("complaint", "举报");
        TITLES.put("complaintAdd", "我要吐槽");
        TITLES.put("complaintList", "消息中心");
    }

    /** Whether each user has a reply to a complaint waiting (the float ball's red dot). */
    public static boolean message;
    /** The notice the float ball shows once (its title), or null for none. */
    public static String notice;

    private UserCenterRoutes() {
    }

    static void reset() {
        message = true;
        notice = null;
    }

    static void register() {
        reset();
        StandinServer.route(COMPLAINT_NOTICE, UserCenterRoutes::complaintNotice);
        StandinServer.route(GAME_GETURL, UserCenterRoutes::gameUrl);
    }

    /** The id of the latest reply the user's complaint got. */
    public static String messageId(String uid) {
        return "reply-" + PartnerRoutes.md5("complaint" + uid).substring(0, 8);
    }

    private static StandinServer.Answer status(int status, String message) {
        return new StandinServer.Answer(status, "application/json; charset=utf-8",
                ("{\"code\":" + status + ",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static StandinServer.Answer complaintNotice(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        if (user == null) {
            // The same path serves the game's notice, asked with the game's state, not a session.
            return AntiRoutes.notice(request);
        }
        if (!message) {
            return status(404, "no message");
        }
        try {
            return OperateRoutes.answer(200, "success", new JSONObject()
                    .put("id", messageId(user.optString("uid")))
                    .put("title", "您的投诉有了新的回复"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address of the user's page of the type asked (complaintList, ...); "notice" only when a test posted one. */
    private static StandinServer.Answer gameUrl(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        String type = request.param("type");
        if (user == null) {
            return status(403, "登录已失效");
        }
        if (type.isEmpty() || "notice".equals(type) && notice == null) {
            return status(404, "no page " + type);
        }
        String url = PersonRoutes.page("m.sdk-api.example", type, user.optString("uid")) + "&top_bar=" + request.param("top_bar");
        try {
            JSONObject result = new JSONObject().put("url", url).put("title", TITLES.getOrDefault(type, type));
            if ("notice".equals(type)) {
                result.put("title", notice).put("content", notice).put("time", String.valueOf(notice.hashCode()));
            }
            return OperateRoutes.answer(200, "success", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
