package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The operate server's personal-center routes on the stand-in server: the user's settings (the
 * ID-card row), the addresses of the user's pages by type (bind phone, ...), the VIP user's personal
 * info and its update, and the pages themselves. Each answer is for the user whose session state the
 * request carries; what a user saves is what a later read returns. A test may bind a phone to a user.
 */
public final class PersonRoutes {
    public static final String USER_SETTING = "/openapiv2/oauth-userSetting.html";
    public static final String GET_URL = "/openapiv2/oauth-geturl.html";
    public static final String VIP_INFO = "/openapiv2/vipUser-info.html";
    public static final String VIP_SET_INFO = "/openapiv2/vipUser-setInfo.html";
    public static final String PAGES = "/openapiv2/page/";
    static final String[] VIP_FIELDS = {"personal_realname", "personal_birthday", "personal_qq", "personal_phone"};

    /** uid -> the phone bound to that user. */
    public static final Map<String, String> phones = new ConcurrentHashMap<>();
    /** uid -> the personal info the user saved. */
    private static final Map<String, JSONObject> infos = new ConcurrentHashMap<>();

    private PersonRoutes() {
    }

    static void reset() {
        phones.clear();
        infos.clear();
    }

    static void register() {
        reset();
        StandinServer.route(USER_SETTING, PersonRoutes::userSetting);
        StandinServer.route(GET_URL, PersonRoutes::getUrl);
        StandinServer.route(VIP_INFO, PersonRoutes::vipInfo);
        StandinServer.route(VIP_SET_INFO, PersonRoutes::vipSetInfo);
        StandinServer.route(PAGES, PersonRoutes::page);
    }

    /** The personal info the user saved last, or null. */
    public static JSONObject saved(String uid) {
        return infos.get(uid);
    }

    /** The address of the user's page of a type, on the given host. */
    public static String page(String host, String type, String uid) {
        return "https://" + host + PAGES + type + ".html?uid=" + uid;
    }

    private static StandinServer.Answer expired() {
        return OperateRoutes.answer(403, "登录已失效", null);
    }

    /** The settings rows the server decides: the ID-card row opens the user's ID-card page. */
    private static StandinServer.Answer userSetting(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        if (user == null) {
            return expired();
        }
        try {
            return OperateRoutes.answer(200, "success", new JSONObject().put("idcard", new JSONObject()
                    .put("label", "实名认证")
                    .put("status_label", "未认证")
                    .put("action", "url")
                    .put("url", page("m.sdk-api.example", "idcard", user.optString("uid")))
                    .put("url_title", "实名认证")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page of the type asked, with a backup; code 201 for the bind-phone page of a user with a phone. */
    private static StandinServer.Answer getUrl(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        String type = request.param("type");
        if (user == null) {
            return expired();
        }
        String uid = user.optString("uid");
        if (type.isEmpty()) {
            return OperateRoutes.answer(400, "missing type", null);
        }
        if ("SAFE_BIND_PHONE".equals(type) && phones.containsKey(uid)) {
            return OperateRoutes.answer(201, "已绑定手机", new JSONObject());
        }
        try {
            return OperateRoutes.answer(200, "success", new JSONObject()
                    .put("url", page("m.sdk-api.example", type, uid))
                    .put("url_backup", page("sdk-api.example", type, uid)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandinServer.Answer vipInfo(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        if (user == null) {
            return expired();
        }
        JSONObject info = infos.get(user.optString("uid"));
        return OperateRoutes.answer(200, "success", info == null ? new JSONObject() : info);
    }

    /** Saves the personal info sent; each value comes as base64 of its 5-letter field key and the value. */
    private static StandinServer.Answer vipSetInfo(StandinServer.Request request) {
        JSONObject user = AccountRoutes.user(request.param("state"));
        if (user == null) {
            return expired();
        }
        JSONObject info = new JSONObject();
        try {
            for (String field : VIP_FIELDS) {
                String sent = new String(Base64.getDecoder().decode(request.param(field)), StandardCharsets.UTF_8);
                if (sent.length() < 5) {
                    return OperateRoutes.answer(400, "参数错误", null);
                }
                info.put(field, sent.substring(5));
            }
        } catch (IllegalArgumentException | JSONException e) {
            return OperateRoutes.answer(400, "参数错误", null);
        }
        infos.put(user.optString("uid"), info);
        return OperateRoutes.answer(200, "success", new JSONObject());
    }

    /** A user's page (it runs in a browser only; the client checks that it answers). */
    private static StandinServer.Answer page(StandinServer.Request request) {
        byte[] page = ("<html><body>" + request.path + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return new StandinServer.Answer(200, "text/html; charset=utf-8",
                "HEAD".equals(request.method) ? new byte[0] : page);
    }
}
