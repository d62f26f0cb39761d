/*
 * Builds a game-box link through chained calls on one object, then opens it. Each builder method
 * sets the target (the link's authority) through to() and adds query values through with(), so a
 * chain such as game(sign) or navigate(tid, community, origin) gives the target plus its key=value
 * pairs. start() then tries three things in order: the deep link in the installed app, the address
 * set by url(), and the download address in the pop-window config. If none applies it only logs.
 * The many one-line aliases all end in these same few methods.
 */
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

    /**
     * Defaults to home, so a router used without a target call opens the home page.
     */
    private String target = "home";
    /**
     * Insertion-ordered, so query values appear in the order they were added. Keys set by earlier
     * calls are never removed, and setting a key again replaces its value in its old position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public ActionRouter home() { return to("home"); }
    public ActionRouter forum() { return to("forum"); }
    public ActionRouter asForum() { return forum(); }
    public ActionRouter asStrategy() { return to("strategy"); }

    public ActionRouter page(String page) {
        return to("page").with("page", page);
    }

    /**
     * The int is written as the type value, and origin follows it.
     */
    public ActionRouter page(int type, String origin) {
        return to("page").with("type", String.valueOf(type)).with("origin", origin);
    }

    public ActionRouter page(int code, String gameKey, String origin) {
        return page(code, origin).with("game_key", gameKey);
    }

    public ActionRouter game(String gameSign) {
        return to("game").with("sign", gameSign);
    }

    public ActionRouter circle() { return to("circle"); }
    public ActionRouter strategy() { return asStrategy(); }
    public ActionRouter dynamic() { return to("dynamic"); }
    public ActionRouter website() { return to("website"); }
    public ActionRouter qa() { return to("qa"); }

    public ActionRouter gift(String giftId) {
        return to("gift").with("id", giftId);
    }

    public ActionRouter coupon(String couponId) {
        return to("coupon").with("id", couponId);
    }

    /**
     * Only adds the tool value and keeps whatever target was already set.
     */
    public ActionRouter tool(String toolId) {
        return with("tool", toolId);
    }

    public ActionRouter gameDetail(int gameId) {
        return to("game").with("id", String.valueOf(gameId));
    }

    public ActionRouter gameBoxActivity(int activityId, String link) {
        // Besides the deep link, this keeps link as the web address start() falls back to when the
        // app is missing.
        return to("activity").with("id", String.valueOf(activityId)).url(link);
    }

    public ActionRouter gameBoxTool(int tab, String title, String toolId) {
        return to("tool").with("tab", String.valueOf(tab)).title(title).tool(toolId);
    }

    /** A forum post (thread id) in a community. */
    public ActionRouter navigate(int threadId, int communityId, String origin) {
        return to("thread").with("tid", String.valueOf(threadId))
                .with("community", String.valueOf(communityId)).with("origin", origin);
    }

    public ActionRouter circleThread(int threadId, String circleId, String origin) {
        return to("thread").with("tid", String.valueOf(threadId)).with("circle", circleId).with("origin", origin);
    }

    public ActionRouter withForum(int threadId, int communityId, String origin) {
        return navigate(threadId, communityId, origin);
    }

    /** A page of the game box's router by id, with its data. */
    public ActionRouter setRoute(int routeId, String routeData, String origin) {
        return to("route").with("id", String.valueOf(routeId)).with("data", routeData).with("origin", origin);
    }

    /** Shares a picture (a file path) to the game box. */
    public ActionRouter setPicture(String path) {
        return to("share").with("picture", path);
    }

    /** Whether the installed game box answers the action. */
    public static boolean isSupported(String action) {
        return ActivityUtils.isActionAvailable(action, GAME_BOX_PACKAGE);
    }

    public static boolean isActionSupported(String action) { return isSupported(action); }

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

    /**
     * A null value is stored as an empty string, so appendQueryParameter always gets text and the
     * key still appears in the link.
     */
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
        // Returns quietly for a null, finishing or destroyed activity, since starting an activity
        // from it would fail.
        if (!ActivityUtils.isValid(activity)) {
            return;
        }
        Intent intent;
        // The installed app always wins, even when a web address was also set with url().
        if (ActivityUtils.isGameBoxAvailable()) {
            intent = new Intent(Intent.ACTION_VIEW, deepLink()).setPackage(GAME_BOX_PACKAGE);
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url));
        } else {
            String download = AppContext.getInstance().getPopwindowConfig().gamestoreDownloadUrl;
            if (TextUtils.isEmpty(download)) {
                // With no app, no web address and no download address there is nothing to open, so
                // only the link is logged.
                Logger.logError("no game box and no page for %s", deepLink());
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download));
        }
        // The chosen package or browser may still have no matching activity; that case is logged
        // instead of crashing the caller.
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.logError("nothing opens %s", intent);
        }
    }

    public void launch(Activity activity) { start(activity); }
    public void go(Activity activity) { start(activity); }
    public void navigate(Activity activity) { start(activity); }
    public void open(Activity activity) { start(activity); }
    public void route(Activity activity) { start(activity); }
}
