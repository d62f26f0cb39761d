/*
 * Builds a flat snapshot of the game from the game-set key and the fetched config response. from()
 * is the only builder, and any field it does not fill keeps its empty-string, zero or false
 * default.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The game as the SDK knows it after init: the key the game set and what the game config says
 * (ids, name, forum and game-box switches, customer-service page).
 */
public class GameInfo {
    /**
     * Holds the same value as gameKey whenever a key was set.
     */
    public String appId = "";
    public String gameKey = "";
    public int gameId;
    public String gameName = "";
    public String name = "";
    public String gameSign = "";
    public String circleId = "";
    public String giftId = "";
    public String customerServiceUrl = "";
    public boolean hasForum;
    public boolean gameBoxEnabled;
    public boolean customizedDisabled;

    /**
     * Either argument may be null. A null config or an empty key leaves gameKey and appId empty,
     * and a null response leaves every config-derived field at its default.
     */
    static GameInfo from(OperateCenterConfig config, ConfigResponse response) {
        GameInfo info = new GameInfo();
        if (config != null && !TextUtils.isEmpty(config.getGameKey())) {
            info.gameKey = config.getGameKey();
            info.appId = info.gameKey;
        }
        if (response != null) {
            ConfigResponse.OperateConfig operate = response.getOperateConfig();
            ConfigResponse.PopwindowConfig pop = response.getPopwindowConfig();
            info.gameName = operate.gameName;
            // Both gameName and name take the same operate value.
            info.name = operate.gameName;
            info.gameSign = operate.gameClientId;
            info.giftId = operate.giftAction;
            info.customerServiceUrl = operate.customerUrl;
            info.gameId = pop.gameBoxId;
            info.circleId = pop.gameCircleId;
            info.hasForum = pop.forumsEnabled;
            info.gameBoxEnabled = pop.gameAssistEnabled;
        }
        return info;
    }
}
