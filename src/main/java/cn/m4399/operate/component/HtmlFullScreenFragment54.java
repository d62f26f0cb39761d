/*
 * Starts full-screen web pages in a container activity. Before starting, the launcher unwraps URLs
 * marked "sdk_54kf" into entry URL, title, navigation and orientation arguments. It writes these
 * into the builder's args, and the static orientation field carries the requested orientation to
 * the fragment that opens.
 */
package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.DeviceInfo3;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    public static final String ALTERNATE_LINK = "alternate_link";
    public static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    /**
     * Cleared to "" on each launch. It is set from the "orientation" parameter only for an
     * unwrapped "sdk_54kf" URL, and is null when that parameter is missing.
     */
    public static String orientation;

    public static Launcher newLauncher() {
        return new Launcher();
    }

    public static class Launcher extends HtmlFragment.Builder {
        @Override
        public void startInContainer(Activity activity, Class<? extends AbsActivity> activityClass) {
            String url = args.getString(KEY_ENTRY_URL);
            boolean isSDKTransition = false;
            HtmlFullScreenFragment54.orientation = "";
            // Below API 23, when an alternate_link is present, that link is loaded in the
            // builder's own fragment class. Otherwise the target URL and its options are loaded in
            // CustomerServiceFragment54.
            if (url.contains("sdk_54kf")) {
                isSDKTransition = true;
                Map<String, String> params = parseParams(url);
                if (DeviceInfo3.sdkVersion < 23 && (params.get(ALTERNATE_LINK) != null)) {
                    isSDKTransition = false;
                    args.putString(KEY_ENTRY_URL, params.get(ALTERNATE_LINK));
                } else {
                    // Parameters missing from the URL are stored in args as null.
                    args.putString(KEY_ENTRY_URL, params.get("url"));
                    args.putString(KEY_NAVIGATION, params.get("navigation"));
                    args.putString(KEY_FRAGMENT_TITLE, params.get("title"));
                    HtmlFullScreenFragment54.orientation = params.get("orientation");
                }

            }
            // The fragment class set on the builder is used only when the URL was not unwrapped
            // for CustomerServiceFragment54.
            AbsActivity.createStarter(activity, activityClass).setEntryFragment(isSDKTransition ? CustomerServiceFragment54.class : fragmentClass).setThemeRes(android.R.style.Theme_Black_NoTitleBar_Fullscreen).setArgs(args).start();
        }

        private Map<String, String> parseParams(String url) {
            Map<String, String> ret = new HashMap<>();
            // The text before "?sdk_54kf" is the target. "a?sdk_54kf&title=T&alternate_link=b?x=1"
            // gives url "a", title "T", and alternate_link "b?x=1", split only at the first '='
            // of each pair.
            String[] para = url.split("\\?sdk_54kf");
            ret.put("url", para[0]);
            if (para.length > 1) {
                String[] params = para[1].split("&");
                for (String param : params) {
                    // A limit of 2 keeps any later '=' inside the value. A pair that fails to
                    // decode is skipped, and the rest are still read.
                    String[] entry = param.split("=", 2);
                    try {
                        ret.put(URLDecoder.decode(entry[0], "UTF-8"),
                                entry.length > 1 ? URLDecoder.decode(entry[1], "UTF-8") : "");
                    } catch (Exception e) {
                        // ignored
                    }
                }
                // A second "?sdk_54kf" in the URL gives a third part. It is added to
                // alternate_link after a "?", and any later parts are ignored.
                if (url.contains(ALTERNATE_LINK) && para.length > 2) {
                    ret.put(ALTERNATE_LINK, ret.get(ALTERNATE_LINK) + "?" + para[2]);
                }
            }

            return ret;
        }
    }
}
