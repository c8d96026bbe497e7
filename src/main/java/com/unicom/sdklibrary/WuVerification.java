/*
 * Drives a phone-number login flow over the cellular link: init stores the app credentials and
 * fetches a config, preLogin fetches an access code and masked number, login trades that code for
 * a token, and mobileVerify asks the gateway for a token for the local number. Each public entry
 * point stores its listener in a static slot and starts a worker thread. requestNet picks the
 * cellular network and dispatches by action code to requestPreLogin, doLogin, verifyMobile,
 * getConfig or checkAccessCode. Those methods sign a query with md5Hex, call HttpHelper and post a
 * JSON string to ResultHandler, which hands it to one listener once. All state is static and
 * shared across threads. init must run first because it creates the handler and sets the
 * credentials, and prefetch, login and verify requests answer 100002 until getConfig has set
 * configLoaded.
 */
package com.unicom.sdklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.synono.sdk.core.channel.m360.union.LoadingDialog;
import com.synono.sdk.core.channel.m360.union.HttpHelper;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.synono.sdk.core.channel.m360.union.InitTask;
import com.synono.sdk.core.channel.m360.union.RequestNetTask;
import com.synono.sdk.core.channel.m360.union.LoginTask;
import com.synono.sdk.core.channel.m360.union.MobileVerifyTask;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so the singleton from getInstance only serves as the receiver for the
 * five instance methods: init, login, mobileVerify, preLogin and getVersion. Worker threads and
 * the handler thread read and write the same fields with no locking beyond getInstance.
 */
public class WuVerification {
    public static String appSecret;//appId 对应的appSecret
    public static String packageSign;//app包签名
    /**
     * A snapshot taken in init and refreshed each time requestNet reaches a network. login and
     * preLogin compare it with a fresh reading to decide whether the cached accessCode and
     * maskMobile still belong to the current connection.
     */
    public static String cellularIp;//蜂窝网络IP
    public static String clientId;//3w网关分配的appId
    /**
     * Every entry point overwrites this field. getWifiIp, the SecurityException path in requestNet
     * and the fallback in checkAccessCode read it rather than a parameter, so it must be set
     * before any of them runs.
     */
    public static Context context;//请求的上下文
    /**
     * Each listener slot holds one pending callback. A new call replaces any earlier listener of
     * the same kind, and ResultHandler nulls the slot after calling it, so a second message for
     * the same flow finds no listener and is dropped.
     */
    public static ResultListener initListener;//初始化回调
    public static ResultListener preLoginListener;//预取号回调
    public static ResultListener loginListener;//登录回调
    public static ResultListener mobileVerifyListener;//验证回调
    /**
     * Raw body of the last login request. doLogin writes it even when the body is null or empty.
     */
    public static String loginResponse = "";//登录响应
    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread seeing a
     * non-null reference also sees a fully built object.
     */
    public static volatile WuVerification instance;//实例
    /**
     * Created in init on the calling thread. A Handler built with no arguments binds to that
     * thread's Looper, so init must run on a thread that has one, such as the main thread. Each
     * sendMessage here throws a NullPointerException if init has not run.
     */
    public static ResultHandler handler;
    public static boolean enableForcePreLogin = false;//强制预取号 (适用于，单IP下多用户取号测试)
    /**
     * Reset to 0 only by a successful login. doLogin allows one retry while the count is below 1.
     */
    public static int loginRetryCount = 0;//登录重试次数

    /**
     * Cached between calls. A successful requestPreLogin sets it. It is cleared by a failed-login
     * message, by verifyMobile, before the retry in doLogin, and by login when the cellular IP has
     * changed.
     */
    public static String accessCode;//令牌
    public static String maskMobile;//加密手机号
    public static String netType;//网络类型
    public static String preAuthParams;//鉴权参数
    public static String accessCodeParams;//登录请求参数
    public static String beginParams;//预取号参数

    /**
     * Only getConfig sets this to true, and only on result 0; nothing here resets it.
     * requestPreLogin, verifyMobile and doLogin refuse to call the gateway until it is true.
     */
    public static boolean configLoaded = false;//是否已获取配置

    /**
     * 获取WuVerification实例（单例模式）
     *
     * @return WuVerification
     */
    public static WuVerification getInstance() {
        // The unsynchronized first check keeps the common path lock-free. The second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WuVerification.class) {
                if (instance == null) {
                    instance = new WuVerification();
                }
            }
        }
        return instance;
    }

    /**
     * Turns worker-thread results into listener callbacks on the handler's thread. msg.what
     * selects the flow: 1 and 3 are login, 4 and 5 verify, 6 and 7 preLogin, and 8 and 9 init,
     * with the first of each pair meaning success. msg.obj is the JSON string passed to the
     * listener, and any other what value is ignored.
     */
    public static class ResultHandler extends Handler {
        public ResultHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            String result;
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //客机端登录成功
                    TraceLog.info(WuVerification.class.getSimpleName(), "登录成功");
                    if (loginListener != null) {
                        result = (String) msg.obj;
                        loginListener.callBack(result);
                        loginListener = null;
                    }
                    // Only login success closes the progress dialog; the other cases leave any
                    // dialog as it is.
                    dismissProcess();
                    break;
                case 3:
                    //客机端登录失败
                    TraceLog.info(WuVerification.class.getSimpleName(), "登录失败");
                    // A failed login drops the cached code and number, so the next login fetches a
                    // fresh code instead of reusing the one that just failed.
                    accessCode = null;
                    maskMobile = null;
                    if (loginListener != null) {
                        result = (String) msg.obj;
                        loginListener.callBack(result);
                        loginListener = null;
                    }
                    break;
                case 4:
                    //号码校验成功
                    TraceLog.info(WuVerification.class.getSimpleName(), "号码验证成功");
                    if (mobileVerifyListener != null) {
                        result = (String) msg.obj;
                        mobileVerifyListener.callBack(result);
                        mobileVerifyListener = null;
                    }
                    break;
                case 5:
                    //号码校验失败
                    TraceLog.info(WuVerification.class.getSimpleName(), "号码验证失败");
                    if (mobileVerifyListener != null) {
                        result = (String) msg.obj;
                        mobileVerifyListener.callBack(result);
                        mobileVerifyListener = null;
                    }
                    break;

                case 6:
                    //获取accessCode成功
                    TraceLog.info(WuVerification.class.getSimpleName(), "登录预取号成功");
                    if (preLoginListener != null) {
                        result = (String) msg.obj;
                        preLoginListener.callBack(result);
                        preLoginListener = null;
                    }
                    break;
                case 7:
                    //获取accessCode失败
                    TraceLog.info(WuVerification.class.getSimpleName(), "登录预取号失败");
                    if (preLoginListener != null) {
                        result = (String) msg.obj;
                        preLoginListener.callBack(result);
                        preLoginListener = null;
                    }
                    break;
                case 8:
                    //初始化，获取配置成功
                    TraceLog.info(WuVerification.class.getSimpleName(), "初始化成功");
                    if (initListener != null) {
                        result = (String) msg.obj;
                        initListener.callBack(result);
                        initListener = null;
                    }
                    break;

                case 9:
                    //初始化，获取配置失败
                    TraceLog.info(WuVerification.class.getSimpleName(), "初始化失败");
                    if (initListener != null) {
                        result = (String) msg.obj;
                        initListener.callBack(result);
                        initListener = null;
                    }
                    break;
            }
        }
    }

    /**
     * 初始化（初始化成功后，系统会自动获取本机配置参数）
     *
     * @param context   application全局上下文
     * @param appSecret appId 对应的appSecret
     * @param clientId  3w网关分配的appId
     * @param listener  初始化回调
     */
    public void init(Context context, String appSecret, String clientId, ResultListener listener) {
        TraceLog.debug(WuVerification.class.getSimpleName(), "init");
        // The credentials go into static fields that buildBeginQuery, buildAuthQuery,
        // buildLoginQuery, buildCheckQuery and buildAuthHeaders all read, so they are set before
        // the worker thread starts.
        WuVerification.context = context;
        WuVerification.appSecret = appSecret;
        WuVerification.clientId = clientId;
        // Outside an incoming binder call, Binder.getCallingUid returns this process's own uid, so
        // this stores the name the package manager holds for the app's own uid.
        WuVerification.packageSign = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());

        // The handler must exist before InitTask starts, because results come back through it.
        handler = new ResultHandler();
        instance = getInstance();
        initListener = listener;
        // This baseline IP is what login and preLogin later compare against to spot a changed
        // connection.
        cellularIp = getCellularIp();
        new Thread(new InitTask()).start();
    }

    /**
     * 客机端拉取手机上的号码
     *
     * @param timeOut  超时时间
     * @param listener 客机端拉取回调
     */
    public void login(Context context, int timeOut, ResultListener listener) {
        TraceLog.debug(WuVerification.class.getSimpleName(), "login");
        WuVerification.context = context;
        // If getInstance has never run, the call does nothing and the listener is neither stored
        // nor called.
        if (instance != null) {
                String currentIp = getCellularIp();
                //如本次登录与上次登录不是同一个手机IP下，则重置accessCode与加密号码
                if (cellularIp == null || !cellularIp.equals(currentIp)) {
                    accessCode = null;
                    maskMobile = null;
                }

                loginListener = listener;
                new Thread(new LoginTask(context, timeOut)).start();
        }
    }


    /**
     * 客机端验证用户拉取的手机号码是否一致
     *
     * @param timeOut  超时时间
     * @param listener 用户号码验证回调
     */
    public void mobileVerify(Context context, int timeOut, ResultListener listener) {
        WuVerification.context = context;
        TraceLog.debug(WuVerification.class.getSimpleName(), "mobileVerify");
        // Without an instance the call is a no-op; otherwise the listener waits for message 4 or
        // 5.
        if (instance != null) {
            mobileVerifyListener = listener;
            new Thread(new MobileVerifyTask(context, timeOut)).start();
        }
    }

    /**
     * 预登录（登录取号）
     *
     * @param timeOut  超时时间
     * @param listener 预取号回调
     */
    public void preLogin(Context context, int timeOut, ResultListener listener) {
        TraceLog.debug(WuVerification.class.getSimpleName(), "preLogin");
        WuVerification.context = context;
        // The listener is stored before any check, so after a silent early return it stays in
        // place and receives whatever preLogin result is posted next.
        preLoginListener = listener;

        //同一IP下已有accessCode时先校验缓存的accessCode
        String currentIp = getCellularIp();
        // A fresh fetch is needed when forcing is on, when no IP is known yet, or when the IP
        // differs. In that case, missing credentials or a missing instance end the call with no
        // callback at all.
        if (enableForcePreLogin || cellularIp == null || !cellularIp.equals(currentIp)) {
            if (appSecret == null || clientId == null || packageSign == null || instance == null) {
                return;
            }
        } else {
            // Same IP with a cached code: action 1005 checks the code instead of fetching a new
            // one. Same IP without a code falls through to a normal fetch below.
            if (accessCode != null) {
                //使用缓存的accessCode
                new Thread(new RequestNetTask(context, timeOut, 1005)).start();
                return;
            }
        }
        // Action 1001 means a prefetch that reports to the preLogin listener. It runs on a new
        // thread so the caller is not blocked.
        requestNetInBackground(context, timeOut, 1001);
    }


    /**
     * 是否强制预取号，默认不强制，即在同一个基站+同一个ip下，第二个用户登录时，需要使用前的一个用户accesscode、maskMobile登录
     *
     * @param enabled true - 强制预取号，false-不强制预取号（默认）
     */
    public static void setEnableForcePreLogin(boolean enabled) {
        TraceLog.debug(WuVerification.class.getSimpleName(), "setEnableForcePreLogin --> " + enabled);
        enableForcePreLogin = enabled;
    }

    /**
     * 是否打开调试模式打印调试日志
     *
     * @param enabled true-开启 false-关闭
     */
    public static void wuSetDebug(boolean enabled) {
        TraceLog.debug(WuVerification.class.getSimpleName(), "wuSetDebug --> " + enabled);
        // This is a global switch on TraceLog, so it affects logging for everything that uses
        // TraceLog, not just this class.
        TraceLog.debugEnabled = enabled;
    }

    /**
     * Returns the query string, starting with "?", for the begin endpoint with businessType 1 and
     * the current cellularIp. It stores the same values in beginParams for later reports, and
     * returns null if anything throws.
     */
    public static String buildBeginQuery() {
        try {
            StringBuffer content = new StringBuffer();
            // The timestamp has 17 digits, from year down to milliseconds. This one string feeds
            // the authorization, the sign and the query, so all three must come from the same
            // value.
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            // The authorization input is appSecret, clientId, timestamp, packageSign and appSecret
            // again, each followed by a dollar sign. For example, secret S, id C, time T and sign
            // P hash the text S$C$T$P$S$.
            String md5 = appSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appSecret + "$";
            String authorization = md5Hex(md5);
            // msgId is the 32-hex MD5 of a random UUID with its dashes removed, so each request
            // carries a fresh id.
            String msgId = md5Hex(UUID.randomUUID().toString().replaceAll("-", ""));
            String privateIP = cellularIp;

            // The signed text lists its keys in alphabetical order, from authorization to version,
            // and appends clientSecret last. Adding or renaming a parameter means changing this
            // text as well as the query below.
            String sign = md5Hex("authorization=" + authorization + "&businessType=1&clientId=" + clientId + "&clientType=Android&deviceId=&deviceOs=&msgId=" + msgId + "&netType=&packageSign=&privateIp=" + privateIP + "&reqTimestamp=" + reqTimestamp + "&version=1.1.1" + "&clientSecret=" + appSecret);
            content.append("?" + "version" + "=" + "1.1.1")
                    .append("&" + "clientId" + "=" + clientId)
                    .append("&" + "authorization" + "=" + authorization)
                    .append("&" + "reqTimeStamp" + "=" + reqTimestamp)
                    .append("&" + "clientType" + "=" + "Android")
                    .append("&" + "businessType" + "=" + 1)
                    .append("&" + "pachageSign" + "=" + "")
                    .append("&" + "msgId" + "=" + msgId)
                    .append("&" + "privateIp" + "=" + privateIP)
                    .append("&" + "netType" + "=" + "")
                    .append("&" + "deviceId" + "=" + "")
                    .append("&" + "deviceOs" + "=" + "")
                    .append("&" + "sign" + "=" + sign);
            // This text only appears in the reports that requestPreLogin sends.
            beginParams = "{\"version:\"1.1.1,\"clientId:\"" + clientId + ",\"authorization:\"" + authorization + ",\"reqTimeStamp:\"" + reqTimestamp + ",\"clientType:\"Android,\"businessType:\"1,\"pachageSign:\",\"msgId:\"" + msgId + ",\"privateIp:\"" + privateIP + ",\"netType:\",\"deviceId:\",\"deviceOs:\",\"sign:\"" + sign + "}";
            return content.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 预取号
     */
    public static JSONObject requestPreLogin(Network network, int timeOut, int action) {
        // Runs on a worker thread and blocks on HttpHelper. It returns the response's content
        // object on result 0 and null otherwise. With action 1001 it posts 6 or 7 and sends
        // reports; other actions such as 1000 only update the cached fields. The not-configured
        // message is posted whatever the action.
        JSONObject jsonObject = null;
        try {
            Message message = new Message();
            // The query is built before the config check, so beginParams and the timestamp are
            // refreshed even when the request is refused.
            String query = buildBeginQuery();
            if (!configLoaded) {
                message.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                message.what = 7;
                handler.sendMessage(message);
                return null;
            }
            // network is the cellular Network handed over by requestNet's callback, or null on its
            // pre-21 path.
            String response = HttpHelper.request("https://hmrz.wo.cn/api-3w-net-id/app/begin" + query, null, network, timeOut);
            if (response == null || response.equals("")) {
                TraceLog.error("loginPre", "登录预取号失败");
                message.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                if (action == 1001) {
                    message.what = 7;
                    HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginParams + ",\"response\":" + message.obj + ",\"interval:\":" + timeOut + "}", "2", "3", "4"), 5000);
                    handler.sendMessage(message);
                }
                return null;
            }
            // getString and getJSONObject throw a JSONException when a key is missing. The catch
            // below then reports 100009, but only for action 1001.
            JSONObject bodyJsonObject = new JSONObject(response);
            String result = bodyJsonObject.getString("result");
            if (result.equals("0")) {
                jsonObject = bodyJsonObject.getJSONObject("content");
                // The cached code, netType and maskMobile are what checkAccessCode later reports
                // again when the code is reused on the same IP.
                accessCode = jsonObject.getString("accessCode");
                String netType = jsonObject.getString("netType");
                WuVerification.netType = netType;
                String maskMobile = jsonObject.getString("maskMobile");
                WuVerification.maskMobile = maskMobile;
                if (action == 1001) {
                    message.what = 6;
                    message.obj = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\"}";
                    handler.sendMessage(message);
                }
            } else if (result.equals("1") || result.equals("111")) {
                if (action == 1001) {
                    message.what = 7;
                    message.obj = "{\"code\":\"100001\",\"respCode\":\"" + bodyJsonObject.getString("errorCode") + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                    HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginParams + ",\"response\":" + message.obj + "}", "2", "2", "5"), 5000);
                    handler.sendMessage(message);
                }
            } else {
                if (action == 1001) {
                    message.what = 7;
                    message.obj = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                    HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginParams + ",\"response\":" + message.obj + "}", "2", "2", "5"), 5000);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            if (action == 1001) {
                Message message = new Message();
                message.what = 7;
                message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
                handler.sendMessage(message);
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"exception:\"" + e.toString() + "}", "2", "1", "5"), 5000);
            }
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }


    /**
     * 获取配置
     *
     * @return jsonObject
     */
    public static JSONObject getConfig(Network network) {
        // Fetches the app configuration using header authentication and a fixed 5000 ms timeout,
        // then posts 8 or 9. The parsed body is returned even when result is not 0; null comes
        // back only for no response or malformed JSON. Only JSONException is caught here.
        try {
            // instance must already be set, which init ensures.
            TraceLog.debug("SDK version", instance.getVersion());
            TraceLog.debug("clientAppid", clientId);
            Message message = new Message();
            //获取配置
            String response = HttpHelper.requestWithHeaders("https://hmrz.wo.cn/api-config/app/v1/get-config", buildAuthHeaders(), network, 5000);
            // Only null counts as no response here. An empty body reaches new JSONObject, which
            // throws a JSONException, and the catch reports 100009.
            if (response == null) {
                message.what = 9;
                message.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                handler.sendMessage(message);
                return null;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("result").equals("0")) {
                // This is the only assignment that turns configLoaded true, and login, preLogin
                // and verify all depend on it.
                configLoaded = true;
                //初始化成功上报
                message.what = 8;
                message.obj = "{\"code\":\"000000\",\"respCode\":\"0\"}";
            } else {
                // Results 107 and 104 map to code 200001; every other non-zero result maps to
                // 100001.
                if (jsonObject.getString("result").equals("107") || jsonObject.getString("result").equals("104")) {
                    message.what = 9;
                    message.obj = "{\"code\":\"200001\",\"respCode\":\"-1\"}";
                } else {
                    message.what = 9;
                    message.obj = "{\"code\":\"100001\",\"respCode\":\"-1\"}";
                }
            }
            handler.sendMessage(message);
            return jsonObject;
        } catch (JSONException e) {
            Message message = new Message();
            message.what = 9;
            message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            handler.sendMessage(message);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Authorization 鉴权
     *
     * @return content
     */
    public static String buildAuthQuery() {
        // Uses the same signing scheme as buildBeginQuery, but with businessType 0 and empty msgId
        // and privateIp. The values go into preAuthParams for verifyMobile's reports, and the
        // method returns null if anything throws.
        try {
            StringBuffer content = new StringBuffer();
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String md5 = appSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appSecret + "$";
            String authorization = md5Hex(md5);
            String sign = md5Hex("authorization=" + authorization + "&businessType=0&clientId=" + clientId + "&clientType=Android&deviceId=&deviceOs=&msgId=&netType=&packageSign=&privateIp=&reqTimestamp=" + reqTimestamp + "&version=1.1.1" + "&clientSecret=" + appSecret);
            preAuthParams = "{\"version:\"1.1.1,\"clientId:\"" + clientId + ",\"authorization:\"" + authorization + ",\"reqTimeStamp:\"" + reqTimestamp + ",\"clientType:\"Android,\"businessType:\"0,\"pachageSign:\",\"msgId:\",\"privateIp:\",\"netType:\",\"deviceId:\",\"deviceOs:\",\"sign:\"" + sign + "}";
            content.append("?" + "version" + "=" + "1.1.1")
                    .append("&" + "clientId" + "=" + clientId)
                    .append("&" + "authorization" + "=" + authorization)
                    .append("&" + "reqTimeStamp" + "=" + reqTimestamp)
                    .append("&" + "clientType" + "=" + "Android")
                    .append("&" + "businessType" + "=" + 0)
                    .append("&" + "pachageSign" + "=" + "")
                    .append("&" + "msgId" + "=" + "")
                    .append("&" + "privateIp" + "=" + "")
                    .append("&" + "netType" + "=" + "")
                    .append("&" + "deviceId" + "=" + "")
                    .append("&" + "deviceOs" + "=" + "")
                    .append("&" + "sign" + "=" + sign);


            return content.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 本机号码校验
     *
     * @return content
     */
    public static JSONObject verifyMobile(Network network, int timeOut) {
        // Requests a token for the phone's own number. It returns the content object on success
        // and null otherwise, and reports every outcome through messages 4 and 5.
        try {
            Message message = new Message();
            // The cached code is cleared first, so a login after a verification always fetches a
            // fresh code, even when this call fails.
            accessCode = null;
            String query = buildAuthQuery();
            if (!configLoaded) {
                message.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                message.what = 5;
                handler.sendMessage(message);
                return null;
            }
            String response = HttpHelper.request("https://hmrz.wo.cn/api-3w-net-id/app/begin" + query, null, network, timeOut);
            if (response == null || response.equals("")) {
                message.what = 5;
                message.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + preAuthParams + ",\"response\":" + message.obj + ",\"interval:\":" + timeOut + "}", "3", "3", "4"), 5000);
                handler.sendMessage(message);
                return null;
            }

            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("result");
            JSONObject resultJsonObject = null;
            if (result.equals("0")) {
                message.what = 4;
                resultJsonObject = jsonObject.getJSONObject("content");
                String accessToken = resultJsonObject.getString("accessToken");
                // netType is written to the shared static, so a later cached preLogin result
                // reports this value.
                netType = resultJsonObject.getString("netType");
                message.obj = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + accessToken + "\",\"netType\":\"" + netType + "\"}";
            } else if (result.equals("1") || result.equals("111")) {
                message.what = 5;
                message.obj = "{\"code\":\"100001\",\"respCode\":\"" + jsonObject.getString("errorCode") + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + preAuthParams + ",\"response\":" + message.obj + "}", "3", "2", "5"), 5000);
            } else {
                message.what = 5;
                message.obj = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + preAuthParams + ",\"response\":" + message.obj + "}", "3", "2", "5"), 5000);
            }
            handler.sendMessage(message);
            return resultJsonObject;
        } catch (Exception ex) {
            Message message = new Message();
            message.what = 5;
            message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"exception:\"" + ex.toString() + "}", "2", "1", "5"), 5000);
            ex.printStackTrace();
            handler.sendMessage(message);
            return null;
        }
    }


// ########### 登录 start ########### //

    /**
     * Authorization 鉴权
     *
     * @return content
     */
    public static String buildLoginQuery(Network network, int timeOut) {
        // When no code is cached, this runs a full prefetch on the same network before building
        // the query. That prefetch uses action 1001, so it can also fire the preLogin listener or
        // post 7. If there is still no code, or appSecret is null, the result is an empty string
        // rather than null.
        try {
            StringBuffer content = new StringBuffer();
            if (accessCode == null) {
                requestPreLogin(network, timeOut, 1001);
            }

            if (accessCode != null && appSecret != null) {
                String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
                String md5 = appSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appSecret + "$";
                String authorization = md5Hex(md5);

                // accessCode sorts first, so it leads the signed text. The other keys follow in
                // alphabetical order, with clientSecret appended last.
                String sign = md5Hex("accessCode=" + accessCode + "&authorization=" + authorization + "&businessType=1&clientId=" + clientId + "&clientType=Android&msgId=&netType=&packageSign=&reqTimestamp=" + reqTimestamp + "&version=1.1.1" + "&clientSecret=" + appSecret);
                accessCodeParams = "{\"version:\"1.1.1,\"clientId:\"" + clientId + ",\"authorization:\"" + authorization + ",\"reqTimeStamp:\"" + reqTimestamp + ",\"clientType:\"Android,\"businessType:\"1,\"pachageSign:\",\"msgId:\",\"accessCode:\"" + accessCode + ",\"netType:\",\"sign:\"" + sign + "}";
                content.append("?" + "version" + "=" + "1.1.1")
                        .append("&" + "clientId" + "=" + clientId)
                        .append("&" + "authorization" + "=" + authorization)
                        .append("&" + "reqTimeStamp" + "=" + reqTimestamp)
                        .append("&" + "clientType" + "=" + "Android")
                        .append("&" + "businessType" + "=" + 1)
                        .append("&" + "pachageSign" + "=" + "")
                        .append("&" + "msgId" + "=" + "")
                        .append("&" + "netType" + "=" + "")
                        .append("&" + "accessCode" + "=" + accessCode)
                        .append("&" + "sign" + "=" + sign);

            }

            return content.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 登录
     */
    public static void doLogin(Network network, int timeOut) {
        // Exchanges the cached access code for an accessToken and reports the outcome through
        // messages 1 and 3. Any exception, including a missing key in the body, becomes 100009.
        try {
            // The query is built before the config check, so a prefetch may already have gone to
            // the gateway even when this call then ends with 100002.
            String query = buildLoginQuery(network, timeOut);
            Message message = new Message();
            if (!configLoaded) {
                message.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                message.what = 3;
                handler.sendMessage(message);
                return;
            }
            String response = HttpHelper.request("https://hmrz.wo.cn/api-3w-net-id/app/login" + query, null, network, timeOut);
            // The body is stored before the null check, so loginResponse also records null or
            // empty bodies.
            loginResponse = response;

            if (response == null || response.equals("")) {
                TraceLog.error("loginPre", "登录失败");
                message.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                message.what = 3;
                handler.sendMessage(message);
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/login,\"method\":GET,\"params\":" + accessCodeParams + ",\"response\":" + message.obj + ",\"interval:\":" + timeOut + "}", "2", "5", "4"), 5000);
                return;
            }
            JSONObject jsonObject = new JSONObject(loginResponse);
            String result = jsonObject.getString("result");
            if (result.equals("0")) {
                loginRetryCount = 0;
                message.what = 1;
                JSONObject resultJsonObject = jsonObject.getJSONObject("content");
                String accessToken = resultJsonObject.getString("accessToken");
                message.obj = "{\"code\":\"000000\",\"accessToken\":\"" + accessToken + "\",\"respCode\":\"" + result + "\"}";
            } else if (result.equals("1") || result.equals("111")) {
                message.what = 3;
                String errorCode = jsonObject.getString("errorCode");
                //换取accesscode失败，则会再次发起本机号码校验获取token
                if (loginRetryCount < 1 && errorCode != null && errorCode.equals("1004")) {
                    loginRetryCount++;
                    accessCode = null;
                    doLogin(network, timeOut);
                }

                message.obj = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + errorCode + "\"}";
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/login,\"method\":GET,\"params\":" + accessCodeParams + ",\"response\":" + message.obj + "}", "2", "2", "5"), 5000);
            } else {
                message.what = 3;
                message.obj = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + result + "\"}";
                HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"url:\"https://hmrz.wo.cn/api-3w-net-id/app/login,\"method\":GET,\"params\":" + accessCodeParams + ",\"response\":" + message.obj + "}", "2", "2", "5"), 5000);
            }
            handler.sendMessage(message);
        } catch (Exception ex) {
            Message message = new Message();
            message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            message.what = 3;
            handler.sendMessage(message);
            HttpHelper.report("https://hmrz.wo.cn/terminal/log/msg/trace?version=1.1.1", buildLogParams("{\"exception:\"" + ex.toString() + "}", "2", "1", "5"), 5000);
            ex.printStackTrace();
        }
    }

// ########### 登录 end ############ //


    public String getVersion() {
        // This returns the same literal as sdkVersion in buildLogParams; change both together.
        TraceLog.debug(WuVerification.class.getSimpleName(), "getVersion");
        return "1.2.3";
    }

    /**
     * 获取本机的WiFi ip
     *
     * @return wifiIp
     */

    public static String getWifiIp() {
        // Reads WuVerification.context, so it throws if no entry point has set that field yet.
        WifiManager wifiManager = (WifiManager) WuVerification.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipInt = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the address with its first octet in the low byte. For example, 0x0101A8C0
        // gives 192.168.1.1. With no Wi-Fi address the int is 0 and the result is 0.0.0.0.
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "." + ((ipInt >> 24) & 0xFF);
    }


    /**
     * 获取本机手机的蜂窝网络IP，优先取rmnet网卡的地址
     *
     * @return 蜂窝网络IP
     */
    public static String getCellularIp() {
        // Walks every interface and keeps IPv4, non-loopback addresses that differ from the Wi-Fi
        // one. An address on rmnet0 or rmnet_data0 wins; otherwise the last other match is
        // returned. The result is null when nothing matches or when listing the interfaces fails.
        String ipAddress = null;
        String ipAddress_always = null;
        try {
            for (Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                for (Enumeration<InetAddress> list = networkInterface.getInetAddresses(); list.hasMoreElements(); ) {
                    InetAddress inetAddress = list.nextElement();
                    // getWifiIp runs again for every address checked, so a Wi-Fi change during the
                    // loop can alter which addresses are excluded.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && !inetAddress.getHostAddress().equals(getWifiIp())) {
                        // When several interfaces match, later ones overwrite earlier ones in the
                        // same variable.
                        if (networkInterface.getDisplayName().equals("rmnet0") || networkInterface.getDisplayName().equals("rmnet_data0")) {
                            ipAddress = inetAddress.getHostAddress();
                            TraceLog.verbose("WuVerification", "[" + networkInterface.getDisplayName() + "] -> " + ipAddress);
                        } else {
                            ipAddress_always = inetAddress.getHostAddress();
                            TraceLog.verbose("WuVerification", "[" + networkInterface.getDisplayName() + "] -> " + ipAddress_always);
                        }
                    }
                }
            }

            if (ipAddress != null) {
                return ipAddress;
            } else {
                return ipAddress_always;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断sim卡是否存在
     */
    public static boolean ishasSimCard(Context context) {
        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM; any other state, such as a
        // locked card, returns true. A failure while reading the state returns false.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            boolean result = true;
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    result = false; // 没有SIM卡
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    result = false;
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 请求校验加验证流程(弹窗显示，动画效果)
     */
    public static void showProgress(Context context, String text) {
        // Any dialog already showing is closed first, so at most one LoadingDialog.instance is
        // shown through this method.
        if (LoadingDialog.instance != null && LoadingDialog.instance.isShowing()) {
            LoadingDialog.instance.dismiss();
        }
        // Only an Activity can host the dialog; with any other context, or null, nothing is shown.
        if (context != null && context instanceof Activity) {
            LoadingDialog.instance = new LoadingDialog(context, text);
            LoadingDialog.instance.setCancelable(false);
            // The dialog is not shown while the Activity is finishing, which keeps show from
            // running against a window that is going away.
            if (LoadingDialog.instance != null && !LoadingDialog.instance.isShowing() && !((Activity) context).isFinishing()) {
                LoadingDialog.instance.show();
            }
        }
    }

    /**
     * 请求隐藏流程(弹窗消失)
     */
    public static void dismissProcess() {
        LoadingDialog.dismissCurrent();
    }

    /**
     * A blocking dispatcher run on a worker thread. It checks the SIM and mobile data, reaches the
     * cellular network, and runs the request named by action. Actions 1000 and 1001 prefetch,
     * without and with a callback; 1002 logs in, 1003 verifies, 1004 loads the config and 1005
     * checks the cached code.
     */
    public static void requestNet(Context context, int timeOut, int action) {
        try {
            //是否有SIM卡
            if (!ishasSimCard(context)) {
                TraceLog.error(WuVerification.class.getSimpleName(), "NO IshasSimCard");
                Message message = new Message();
                message.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                dismissProcess();
                // Failure messages use 7 for the preLogin actions 1001 and 1005, 3 for login, 5
                // for verify and 9 for init.
                switch (action) {
                    case 1001:
                    case 1005:
                        message.what = 7;
                        break;
                    case 1002:
                        message.what = 3;
                        break;
                    case 1003:
                        message.what = 5;
                        break;
                    case 1004:
                        message.what = 9;
                        break;
                }
                handler.sendMessage(message);
                return;
            }

            ConnectivityManager connectivityManager = null;
            // Defaults to true, so if reflection fails the flow carries on as if mobile data were
            // on.
            boolean mobileDataEnabled = true;
            try {
                connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                Class<ConnectivityManager> cmClass = ConnectivityManager.class;
                // getMobileDataEnabled is not public, so it is reached by reflection with
                // setAccessible; any failure is caught just below.
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //是否配置蜂窝网络(是否开启了移动模式)
            if (!mobileDataEnabled) {
                //未开启数据网络
                TraceLog.error(WuVerification.class.getSimpleName(), "NO IsMobile");
                Message message = new Message();
                message.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                dismissProcess();
                switch (action) {
                    // Action 1005 logs and then falls through to the 1001 case, so both end with
                    // code 7.
                    case 1005:
                        TraceLog.debug("", "");
                    case 1001:
                        message.what = 7;
                        break;
                    case 1002:
                        message.what = 3;
                        break;
                    case 1003:
                        message.what = 5;
                        break;
                    case 1004:
                        message.what = 9;
                        break;
                }
                handler.sendMessage(message);
                return;
            }

            /**
             * 根据安卓SDK版本判断是否有蜂窝网络，并请求走该云网络。
             */
            // 5.0以下的版本
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 21) {
                // API 14 to 20: the request runs only when the active network is mobile and
                // connected, and it passes a null Network. In any other state nothing is posted.
                ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mgr.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
                    // 获取当前的网络连接 - 移动网络
                    cellularIp = getCellularIp();
                    switch (action) {
                        case 1000:
                            requestPreLogin(null, timeOut, 1000);
                            break;
                        case 1001:
                            requestPreLogin(null, timeOut, 1001);
                            break;
                        case 1002:
                            doLogin(null, timeOut);
                            break;
                        case 1003:
                            verifyMobile(null, timeOut);
                            break;
                        case 1004:
                            getConfig(null);
                            break;
                        case 1005:
                            checkAccessCode(null, timeOut);
                            break;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                // 5.0以上的版本
                ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Message message = null;
                if (connectionManager != null) {
                    NetworkInfo mActiveNetworkInfo = connectionManager.getActiveNetworkInfo();
                    // Some connected active network of any type is required before cellular is
                    // requested.
                    if (mActiveNetworkInfo != null && mActiveNetworkInfo.isConnected()) {

                        //指定请求的网络类型为 NetworkCapabilities.TRANSPORT_CELLULAR
                        //指定需要的网络属性为 NetworkCapabilities.NET_CAPABILITY_INTERNET
                        NetworkRequest request = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                        // onAvailable runs asynchronously once a cellular network with internet is
                        // granted. The request runs synchronously inside it, and the callback then
                        // unregisters itself so a later reconnect does not repeat it.
                        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                TraceLog.debug(WuVerification.class.getSimpleName(), "onAvailable");
                                cellularIp = getCellularIp();
                                switch (action) {
                                    case 1000:
                                        requestPreLogin(network, timeOut, 1000);
                                        break;
                                    case 1001:
                                        requestPreLogin(network, timeOut, 1001);
                                        break;
                                    case 1002:
                                        doLogin(network, timeOut);
                                        break;
                                    case 1003:
                                        verifyMobile(network, timeOut);
                                        break;
                                    case 1004:
                                        getConfig(network);
                                        break;
                                    case 1005:
                                        checkAccessCode(network, timeOut);
                                        break;
                                }
                                connectionManager.unregisterNetworkCallback(this);
                            }
                        };
                        try {
                            // requestNetwork returns at once, so this method returns here and the
                            // result arrives later through the callback.
                            connectionManager.requestNetwork(request, networkCallback);
                            return;
                        } catch (SecurityException e) {
                            // On a SecurityException, the write-settings screen is opened for this
                            // package via the static context and the same request is registered
                            // again. An exception thrown by that second registration goes to the
                            // outer catch.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + WuVerification.context.getPackageName()));
                            WuVerification.context.startActivity(intent);
                            connectionManager.requestNetwork(request, networkCallback);
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            TraceLog.error(WuVerification.class.getSimpleName(), "" + e.toString());
                            message = new Message();
                            message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
                            dismissProcess();
                            switch (action) {
                                case 1001:
                                case 1005:
                                    message.what = 7;
                                    break;
                                case 1002:
                                    message.what = 3;
                                    break;
                                case 1003:
                                    message.what = 5;
                                    break;
                                case 1004:
                                    message.what = 9;
                                    break;
                            }
                            handler.sendMessage(message);
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        TraceLog.error(WuVerification.class.getSimpleName(), "NO NetworkInfo");
                        // No connected active network: the failure is built here and sent after
                        // the branch.
                        message = new Message();
                        message.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                        switch (action) {
                            case 1001:
                            case 1005:
                                message.what = 7;
                                break;
                            case 1002:
                                message.what = 3;
                                break;
                            case 1003:
                                message.what = 5;
                                break;
                            case 1004:
                                message.what = 9;
                                break;
                        }
                        dismissProcess();
                    }
                } else {
                    message = new Message();
                    message.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                    TraceLog.error(WuVerification.class.getSimpleName(), "NO ConnectivityManager");
                    switch (action) {
                        case 1001:
                        case 1005:
                            message.what = 7;
                            break;
                        case 1002:
                            message.what = 3;
                            break;
                        case 1003:
                            message.what = 5;
                            break;
                        case 1004:
                            message.what = 9;
                            break;
                    }
                }
                // Sends the failure built in either of the two non-connected branches; the
                // connected path has always returned before this point.
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = new Message();
            message.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            TraceLog.error(WuVerification.class.getSimpleName(), " " + e.toString());
            switch (action) {
                case 1001:
                case 1005:
                    message.what = 7;
                    break;
                case 1002:
                    message.what = 3;
                    break;
                case 1003:
                    message.what = 5;
                    break;
                case 1004:
                    message.what = 9;
                    break;
            }
            handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread so the blocking requestNet never runs on the caller's thread.
     * context, timeOut and action are captured as effectively final values.
     */
    public static void requestNetInBackground(Context context, int timeOut, int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestNet(context, timeOut, action);
            }
        }).start();
    }

    /**
     * 获取access-code的状态
     */
    public static void checkAccessCode(Network network, int timeOut) {
        // Asks the gateway whether the cached code is still valid, and reuses it when it is valid
        // with at least 60 seconds left. An empty response or any exception falls back to a
        // synchronous prefetch with action 1001 on the same network.
        try {
            TraceLog.debug(WuVerification.class.getSimpleName(), "loginPreAccessCode");
            Message message = new Message();
            String query = buildCheckQuery();
            String response = HttpHelper.request("https://hmrz.wo.cn/api-3w-net-id/app/check/accessCode" + query, null, network, timeOut);
            if (response == null || response.equals("")) {
                requestPreLogin(network, timeOut, 1001);
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("result").equals("0")) {
                JSONObject resultJsonObject = jsonObject.getJSONObject("content");
                String isValid = resultJsonObject.getString("isValid");
                String remainTime = resultJsonObject.getString("remainTime");
                // Example: isValid 1 and remainTime 120 reuses the code, while remainTime 45 or
                // isValid 0 starts a fresh prefetch on a new thread through requestNet. A
                // non-numeric remainTime throws and reaches the catch. Here context is the static
                // field, because this method has no context parameter.
                if (isValid.equals("1") && Integer.parseInt(remainTime) >= 60) {
                    message.what = 6;
                    message.obj = "{\"code\":\"000000\",\"respCode\":\"" + "0" + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\"}";
                } else {
                    //缓存的accessCode失效，则使用正常流程重新请求
                    requestNetInBackground(context, timeOut, 1001);
                    return;
                }
            } else {
                // A non-zero check result is posted as message 6 with the cached maskMobile and
                // netType, the same as a valid code.
                message.what = 6;
                message.obj = "{\"code\":\"000000\",\"respCode\":\"" + "0" + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\"}";
            }
            handler.sendMessage(message);
        } catch (Exception e) {
            requestPreLogin(network, timeOut, 1001);
            e.printStackTrace();
        }
    }

    /**
     * Signs with version 1.0.0, not the 1.1.1 the other builders use, and adds a fresh msgId. In
     * the query, accessCode comes after sign. In the signed text, the keys stay alphabetical with
     * clientSecret appended last.
     */
    public static String buildCheckQuery() {
        try {
            StringBuffer content = new StringBuffer();
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String md5 = appSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appSecret + "$";
            String authorization = md5Hex(md5);
            String accessCode = WuVerification.accessCode;
            String msgId = md5Hex(UUID.randomUUID().toString().replaceAll("-", ""));
            // A null cached code goes into both the signed text and the query as the word null.
            String sign = md5Hex("accessCode=" + accessCode + "&authorization=" + authorization + "&businessType=1&clientId=" + clientId + "&clientType=Android&msgId=" + msgId + "&netType=&packageSign=&reqTimestamp=" + reqTimestamp + "&version=1.0.0" + "&clientSecret=" + appSecret);
            content.append("?" + "version" + "=" + "1.0.0")
                    .append("&" + "clientId" + "=" + clientId)
                    .append("&" + "authorization" + "=" + authorization)
                    .append("&" + "reqTimeStamp" + "=" + reqTimestamp)
                    .append("&" + "clientType" + "=" + "Android")
                    .append("&" + "businessType" + "=" + 1)
                    .append("&" + "pachageSign" + "=" + "")
                    .append("&" + "msgId" + "=" + msgId)
                    .append("&" + "netType" + "=" + "")
                    .append("&" + "sign" + "=" + sign)
                    .append("&" + "accessCode" + "=" + accessCode);

            return content.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Header form of the same authorization, prefixed with "Digest ", for getConfig. It returns
     * null if anything throws.
     */
    public static HashMap buildAuthHeaders() {
        try {
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String md5 = appSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appSecret + "$";
            String authorization = "Digest " + md5Hex(md5);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Client-Type", "Android");//平台类型
            headers.put("Client-Id", clientId);//3w网关分配的appId
            headers.put("Req-Timestamp", reqTimestamp);//格式为：yyyyMMddHHmmssSSS。
            headers.put("Authorization", authorization);//MD5摘要串
            headers.put("Package-Sign", packageSign);//请求时，需要传入包签名
            return headers;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

// ########### 指标上报 start ############ //


    public static HashMap buildLogParams(String msg, String connectType, String msgType, String level) {
        // Wraps a report message with the device model, OS release, clientId and a 17-digit time.
        // connectType is sent as serviceId, and the three code strings are passed through
        // unchanged.
        try {
            String occurTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String deviceModel = Build.MODEL;
            String deviceOS = Build.VERSION.RELEASE;
            String clientId = WuVerification.clientId;
            HashMap<String, String> stringHashMap = new HashMap<>();
            stringHashMap.put("msg", msg);
            stringHashMap.put("deviceType", "Android");
            stringHashMap.put("deviceModel", deviceModel);
            stringHashMap.put("deviceOS", deviceOS);
            stringHashMap.put("clientId", clientId);
            stringHashMap.put("serviceId", connectType);
            stringHashMap.put("msgType", msgType);
            stringHashMap.put("level", level);
            stringHashMap.put("sdkVersion", "1.2.3");
            stringHashMap.put("occurTime", occurTime);
            return stringHashMap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

// ########### 指标上报 end ############ //


    public static String md5Hex(String message) {
        // Hashes the UTF-8 bytes into a 16-byte MD5 digest and returns 32 lowercase hex
        // characters. Bytes below 0x10 get a leading zero, so 0x0A becomes 0a rather than a and
        // the length stays fixed. A missing MD5 or UTF-8 support becomes a RuntimeException, and a
        // null message throws a NullPointerException.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }

}
