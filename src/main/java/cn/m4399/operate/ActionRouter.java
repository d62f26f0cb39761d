package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the player to a page of the 4399 game box (home, forum, strategy, a page by code, the
 * game): a deep link into the game-box app when it is installed, otherwise the page's web
 * address, otherwise the game box's download page.
 */
public class ActionRouter {
    public static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    public static final String SCHEME = "m4399gamecenter";

    private String target = "home";
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public ActionRouter home() { return to("home"); }
    public ActionRouter forum() { return to("forum"); }
    public ActionRouter asForum() { return forum(); }
    public ActionRouter asStrategy() { return to("strategy"); }

    public ActionRouter page(String page) {
        return to("page").with("page", page);
    }

    public ActionRouter page(int type, String origin) {
        return to("page").with("type", String.valueOf(type)).with("origin", origin);
    }

    public ActionRouter page(int code, String gameKey, String origin) {
        return page(code, origin).with("game_key", gameKey);
    }

    public ActionRouter game(String gameSign) {
        return to("game").with("sign", gameSign);
    }

    public ActionRouter url(String url) {
        this.url = url;
        return this;
    }

    public ActionRouter title(String title) {
        return with("title", title);
    }

    private ActionRouter to(String target) {
        this.target = target;
        return this;
    }

    private ActionRouter with(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    /** The deep link into the game-box app. */
    public Uri deepLink() {
        Uri.Builder b = new Uri.Builder().scheme(SCHEME).authority(target);
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build();
    }

    public void start(Activity activity) {
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        Intent intent;
        if (ActivityUtils.isGameBoxAvailable()) {
            intent = new Intent(Intent.ACTION_VIEW, deepLink()).setPackage(GAME_BOX_PACKAGE);
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url));
        } else {
            String download = AppContext.getInstance().getPopwindowConfig().gamestoreDownloadUrl;
            if (TextUtils.isEmpty(download)) {
                Logger.logError("no game box and no page for %s", deepLink());
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download));
        }
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.logError("nothing opens %s", intent);
        }
    }

    public void launch(Activity activity) { start(activity); }
    public void route(Activity activity) { start(activity); }
}
