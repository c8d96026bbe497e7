/* Stand-in for the host SDK (which can't be had): keeps the game info the game last gave the host. */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;

public class GameInfoHelper {
    private static final GameInfoHelper INSTANCE = new GameInfoHelper();
    private volatile JYGameInfo gameInfo;

    public static GameInfoHelper getInstance() {
        return INSTANCE;
    }

    public JYGameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(JYGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
