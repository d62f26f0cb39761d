/*
 * Holds one popup link and fills it from a JSON object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link in a server-given popup: its text and where it goes.
 */
public class Link {
    public String text = "";
    public String url = "";
    public String title = "";
    /** A game-box router page and its data, when the link opens one. */
    public int routeId;
    public String routeData = "";

    /**
     * Each opt call falls back to the field's current value, so a missing key keeps what was
     * there, and parsing twice merges the two objects.
     */
    public void parse(JSONObject json) {
        text = json.optString("text", text);
        url = json.optString("url", url);
        title = json.optString("title", title);
        routeId = json.optInt("route_id", routeId);
        routeData = json.optString("route_data", routeData);
    }
}
