/* Stand-in for the host SDK (which can't be had): what the host calls on a channel's user plugin. */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;

public interface UserBaseProxy {
    void initUser(Application application);

    void login(Activity activity, LoginListener loginListener);

    void loginFinish(JYGameInfo gameInfo);

    void logout(Activity activity, LogoutListener logoutListener);

    void loadingStart();

    void stageStart(int loadingStage);

    void stageEnd(int loadingStage, boolean loadingSuccess);

    void loadingEnd();

    void createRole(JYGameInfo gameInfo);

    void enterGame(JYGameInfo gameInfo);

    void roleLevel(JYGameInfo gameInfo);
}
