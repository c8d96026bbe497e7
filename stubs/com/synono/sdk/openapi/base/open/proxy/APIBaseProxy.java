/* Stand-in for the host SDK (which can't be had): what the host calls on a channel's API plugin. */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;

public interface APIBaseProxy {
    void attachBaseContext(Context base);

    void applicationOnCreate(Application application);

    void applicationOnConfigurationChanged(Configuration newConfig);

    void applicationOnLowMemory();

    void applicationOnTerminate();

    void applicationOnTrimMemory(int level);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onBackPressed(Activity activity, BackPressedListener backPressedListener);

    void showAppSplash(int s, AppSplashListener splashListener);

    void onAppSplashListener(AppSplashListener appSplashListener);

    void init(Activity activity, InitListener initListener);

    String getChannel(Context context);
}
