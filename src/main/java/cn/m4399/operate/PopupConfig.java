/*
 * Reads a server response into popup settings: the token, the interval and the remaining time, one
 * popup object per type from "pop_config", countdown announcements keyed by moment, an offline
 * dialog, and a map of keyed popups from "other_popups". Parsing runs in that order. After the map
 * is built, the dialog, tip and float popups are added to it under their own key when that key is
 * non-empty and not already taken. isSuccess treats only code 200 as success.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/*
  读取后台动态化的功能的配置.
 */
public class PopupConfig implements ResponseParser {

    public String token;
    public int interval;
    public int timeRemaining;
    public DialogPopupConfig dialogPopup;
    public Announcement tipPopup;
    public AuthPageData floatPopup;

    public PopupConfig2 pushPopup;
    public CountdownConfig countdown;
    public DialogPopupConfig offlinePopup;

    public Map<String, Object> otherPopups;

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        timeRemaining = json.optInt("time_remaining");

        // Each pop_config entry fills the field for its type. A later entry of the same type
        // replaces an earlier one, and entries with an unknown type or that are not objects are
        // skipped.
        JSONArray typeArray = json.optJSONArray("pop_config");
        if (typeArray != null && typeArray.length() > 0) {
            int length = typeArray.length();
            for (int i = 0; i < length; i++) {

                JSONObject item = typeArray.optJSONObject(i);

                if (item != null) {
                    int type = item.optInt("type");
                    if (type == 1) {
                        dialogPopup = new DialogPopupConfig();
                        dialogPopup.parse(item);
                    } else if (type == 2) {
                        tipPopup = new Announcement();
                        tipPopup.parse(item);
                    } else if (type == 3) {
                        floatPopup = new AuthPageData();
                        floatPopup.parse(item);
                    } else if (type == 4) {
                        pushPopup = new PopupConfig2();
                        pushPopup.parse(item);
                    }
                }
            }
        }

        // The countdown stays null unless the array has at least one element.
        JSONArray countdownArray = json.optJSONArray("countdown");
        if (countdownArray != null && countdownArray.length() > 0) {
            countdown = new CountdownConfig();
            CountdownConfig.parseInto(countdown, countdownArray);
        }

        JSONObject offlineObj = json.optJSONObject("offline");
        // Only offline type 1 builds a dialog. Any other type ends parsing here, so the
        // other_popups map and the merge below are skipped for this response.
        if (offlineObj != null) {
            int type = offlineObj.optInt("type");
            if (type == 1) {
                offlinePopup = new DialogPopupConfig();
                offlinePopup.parse(offlineObj);
            } else {
                return;
            }
        }

        JSONObject otherPopupJson = json.optJSONObject("other_popups");
        // The map is created anew on every parse call, so entries from an earlier response do not
        // carry over.
        otherPopups = new HashMap<>();

        Iterator<String> keys;
        if (otherPopupJson != null) {
            keys = otherPopupJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject tempPop = otherPopupJson.optJSONObject(key);
                // A value under a key that is not a JSON object ends parsing here, which skips the
                // remaining keys and the merge below.
                if (tempPop == null) {
                    return;
                }
                int type = tempPop.optInt("type");
                // Type 1 here is parsed as AuthDialogData, not as the DialogPopupConfig used for
                // pop_config type 1.
                if (type == 1) {
                    AuthDialogData config = new AuthDialogData();
                    config.parse(tempPop);
                    otherPopups.put(key, config);
                } else if (type == 2) {
                    Announcement node = new Announcement();
                    node.parse(tempPop);
                    otherPopups.put(key, node);
                } else if (type == 3) {
                    AuthPageData config = new AuthPageData();
                    config.parse(tempPop);
                    otherPopups.put(key, config);
                } else if (type == 4) {
                    PopupConfig2 config = new PopupConfig2();
                    config.parse(tempPop);
                    otherPopups.put(key, config);
                }
            }
        }

        // Entries from other_popups take priority. If other_popups already holds key "a" and
        // dialogPopup.key is "a", the map keeps the other_popups entry. The tip popup is keyed by
        // its id, not by a key.
        if (dialogPopup != null && !TextUtils.isEmpty(dialogPopup.key)) {
            if (!otherPopups.containsKey(dialogPopup.key)) {
                otherPopups.put(dialogPopup.key, dialogPopup);
            }
        }
        if (tipPopup != null && !TextUtils.isEmpty(tipPopup.id)) {
            if (!otherPopups.containsKey(tipPopup.id)) {
                otherPopups.put(tipPopup.id, tipPopup);
            }
        }
        if (floatPopup != null && !TextUtils.isEmpty(floatPopup.key)) {
            if (!otherPopups.containsKey(floatPopup.key)) {
                otherPopups.put(floatPopup.key, floatPopup);
            }
        }

    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200;
    }

    /**
     * Holds type-2 countdown announcements. The moments list keeps input order and duplicates,
     * while momentMap keeps one announcement per moment, the last one parsed.
     */
    public static class CountdownConfig {
        public SparseArray<Announcement> momentMap = new SparseArray<>();
        public List<Integer> moments = new ArrayList<>();

        /**
         * Appends to the given item rather than clearing it first.
         */
        public static void parseInto(CountdownConfig item, JSONArray json) {
            item.parseArray(json);
        }

        private void parseArray(JSONArray json) {
            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = json.optJSONObject(i);

                if (item != null) {
                    int type = item.optInt("type");
                    if (type == 2) {
                        // An entry with no moment is stored under -1.
                        int moment = item.optInt("moment", -1);
                        Announcement announcement = new Announcement();
                        announcement.parse(item);
                        moments.add(moment);
                        momentMap.put(moment, announcement);
                    }
                }
            }
        }
    }
}
