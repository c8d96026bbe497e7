/*
 * Runs post-login initialization in one synchronous pass over several singletons. prefetch records
 * the account qid for stats, starts support-data and quit-info fetches using the current
 * orientation, syncs login state to settings and starts background system-message queries. Only
 * when the plugin is not working, or its main version is below 900, does it start the bulletin
 * refresher, timer, counter, manager and prefetcher. It then initializes third-party sharing, asks
 * the plugin to open the real-name UI, and reports the stored cookie.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.cookie.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinCounter;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinRefresher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinTimer;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareInitializer;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.stat.QHStatDo;

/**
 * 登陆后，初始化处理
 */
public class PrefetchTask implements ActivityControls.PrefetchHandler//登陆成功后执行prefetch方法
{
    @Override
    public void prefetch(Context context, Intent intent, IDispatcherCallback dispatcherCallback) {
        TraceLog.info("Prefetch", "begin prefetch task... ");
        QHStatDo.set360Qid(AccountInfo.getQid(), "YOUR_STAT_APP_KEY");

        //获得配置函数的方向，如果等于 ORIENTATION_LANDSCAPE，说明设备是横向的，否则就是纵向 ORIENTATION_PORTRAIT
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        /* 登陆后，预加载支持数据 */
        SupportConfig.prefetchSupportData(context, AccountInfo.getQid(), isLandscape, dispatcherCallback);
        SupportConfig.fetchQuitInfo(context);
        //触发设置中心账号登录状态的同步
        SettingsManager.getInstance(context.getApplicationContext()).syncLoginStatus(true);
        //开始后台查询消息
        SystemMessageMgr.getInstance(context).startQueryBackground();

        // The bulletin components start only when the plugin path is unavailable, using the same
        // version threshold that BbsLauncher checks before handing pages to the plugin webview.
        if (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900) {
            //设置竞技联赛数据的主动刷新
            BulletinRefresher.getInstance().refresh(true, "登陆后");
            //定时刷新入口数据
            BulletinTimer.getInstance().setRunning(true);
            //启用入口刷新次数计次
            BulletinCounter.getInstance().setEnabled(true);

            BulletinManager.getInstance().start();
            BulletinPrefetcher.getInstance().prefetch();
        }

        //预先初始化第三方SDK分享
        new ShareInitializer().init(context);

        //登录成功后，打开实名制界面
        try {
            // Any exception from the plugin call is swallowed so that the remaining steps still
            // run.
            ApkPluggingManager.openShiMingZhiUi(intent);
        } catch (Exception e) {
            //防致插件掉用失败
        }

        // Catching Throwable means a cookie or reporting failure is only logged at debug level;
        // since this is the last step, it cannot undo earlier work.
        try {
            String base64Cookie = CookieStore.getCookie();
            StatReporter.report(base64Cookie);
            TraceLog.debug("qdas_ad", "login success:" + base64Cookie);
        } catch (Throwable e) {
            TraceLog.debug("qdas_ad", "login success e:" + e.toString());
        }
    }
}
