/*
 * Gives singleton read access to the JYGameInfo that UnionSdk keeps. JYSDK's enter-game, level and
 * create-role reports refresh it, but the game-login report does not.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.union.UnionSdk;

public class GameInfoHelper {
    private static final GameInfoHelper instance = new GameInfoHelper();

    public static GameInfoHelper getInstance() {
        return instance;
    }

    /**
     * The role the game reported last; null before the first report.
     */
    public JYGameInfo getGameInfo() {
        return UnionSdk.getInstance().getGameInfo();
    }
}
