/*
 * Fetches updated HTTPS certificates and a server-supplied IP from the certificate update endpoint
 * and stores them through the CertStore singleton. checkAndUpdateCert asks CertStore whether an
 * update is due and, if so, runs the request on a new thread. getUpdatedIp and getUpdatedIpCompat
 * call requestCertUpdate on the caller's thread and return its IP. requestCertUpdate builds a
 * request signed with a DES key, sends it, and then saves the returned version and each non-empty
 * certificate entry.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.cert.CertStore;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CertUpdateTask {
    public static String getUpdatedIp(final Context context) {
        return requestCertUpdate(context);
    }

    /**
     * Returns at once, without starting a thread, when CertStore reports that no update is needed;
     * otherwise the network work runs off the calling thread and the IP it returns is discarded.
     */
    public static void checkAndUpdateCert(final Context context) {
        // 校验版本号
        if (!CertStore.getInstance().needUpdate(context)) {
            TraceLog.info("HttpsCerUpdateTask", "need not execute update task!");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertUpdateTask.getUpdatedIp(context);
            }
        }).start();
    }

    public static String getUpdatedIpCompat(final Context context) {
        return requestCertUpdate(context);
    }

    /**
     * Sends two parameter lists: baseParams holds appid and nonce, and mustParams holds the hashed
     * device id, the currently stored certificate version and the SDK version.
     */
    public static String requestCertUpdate(Context context) {

        TraceLog.info("HttpsCerUpdateTask", "doUpdateHttpsCer entry!");

        String apiUrl = Constants.serverUrl + "/system/updatecertificate?";

        List<NetworkUtil.Param> baseParams = new ArrayList<NetworkUtil.Param>();
        String appid = CommonUtils.getAppId(context);
        baseParams.add(new NetworkUtil.Param("appid", appid));
        String nonce = NetworkUtil.getNonce();
        baseParams.add(new NetworkUtil.Param("nonce", nonce));

        // The device id is sent only as its MD5 hex digest.
        String mid = Md5Util.md5Hex(CommonUtils.getDeviceId(context));
        String version = CertStore.getInstance().getVersion(context);

        List<NetworkUtil.Param> mustParams = new ArrayList<NetworkUtil.Param>();
        mustParams.add(new NetworkUtil.Param("mid", mid));
        mustParams.add(new NetworkUtil.Param("version", version));
        String sdkver = NetworkUtil.getSdkVersion();
        mustParams.add(new NetworkUtil.Param("sdkver", sdkver));

        // The same key value is passed both to buildUrl and to getWithKey.
        String desKey = NetworkUtil.getDesKey();

        String url = NetworkUtil.buildUrl(apiUrl, baseParams, mustParams, mustParams, desKey);
        TraceLog.info("HttpsCerUpdateTask", "url = ", url);
        TraceLog.info("HttpsCerUpdateTask", "mid = ", mid);
        TraceLog.info("HttpsCerUpdateTask", "version = ", version);
        TraceLog.info("HttpsCerUpdateTask", "appid=", appid);
        TraceLog.info("HttpsCerUpdateTask", "nonce=", nonce);
        String ret = HttpUtils.getWithKey(context, url, desKey);
        TraceLog.info("HttpsCerUpdateTask", "server ret = ", ret);

        // ip stays null if parsing throws. If parsing succeeds but "ip" is absent, it becomes "".
        // It is read before errno is checked, so a non-zero errno still returns whatever ip the
        // server sent.
        String ip = null;
        try {
            JSONObject json = new JSONObject(ret);
            // A missing errno defaults to -1, which skips all saving.
            int errno = json.optInt("errno", -1); //错误代码
            ip = json.optString("ip", "");
            if (errno == 0) {
                // getJSONObject throws when data or result is absent; the throw lands in the catch
                // below with nothing saved, but ip is already set.
                JSONObject data = json.getJSONObject("data");
                JSONObject result = data.getJSONObject("result");

                String versionJson = result.optString("version", "");
                // The version is saved even when it is empty, because optString defaults to "",
                // and it is saved before any certificate.
                CertStore.getInstance().saveVersion(context, versionJson);

                JSONObject certificate = result.optJSONObject("certificate");
                if (null != certificate) {
                    Iterator<String> itr = certificate.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        String value = certificate.optString(key, "");
                        // An entry with an empty name or value is skipped; every other entry is
                        // stored under its own key. For example, {"a":"X","b":""} saves only a.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            CertStore.getInstance().saveCertificate(context, key, value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means a null response or any parse or store failure is only
            // logged, and the method still returns ip.
            TraceLog.error("HttpsCerUpdateTask", "parse certificate result error", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return ip;
    }
}
