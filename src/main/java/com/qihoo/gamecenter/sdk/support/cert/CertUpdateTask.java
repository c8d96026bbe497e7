package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.cert.CertStore;
import com.qihoo.gamecenter.sdk.common.http.SecureHttp;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.net.Constants;
import com.qihoo.gamecenter.sdk.login.plugin.net.NetUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the server for updated HTTPS certificates and stores any it returns.
 */
public class CertUpdateTask {
    public static String getUpdatedIp(final Context context) {
        return requestCertUpdate(context);
    }

    /**
     * Skips the request when the store reports no update is needed; otherwise runs it on a new
     * thread so the caller is not blocked by the network call.
     */
    public static void checkAndUpdateCert(final Context context) {
        // 校验版本号
        if (!CertStore.getInstance().needUpdate(context)) {
            SdkLog.info("HttpsCerUpdateTask", "need not execute update task!");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned ip is discarded here; only the certificate and version saving side
                // effects matter.
                CertUpdateTask.getUpdatedIp(context);
            }
        }).start();
    }

    public static String getUpdatedIpCompat(final Context context) {
        return requestCertUpdate(context);
    }

    public static String requestCertUpdate(Context context) {

        SdkLog.info("HttpsCerUpdateTask", "doUpdateHttpsCer entry!");

        String apiUrl = Constants.serverUrl + "/system/updatecertificate?";

        List<NetUtils.Param> baseParams = new ArrayList<NetUtils.Param>();
        String appid = CommonUtils.getAppId(context);
        baseParams.add(new NetUtils.Param("appid", appid));
        String nonce = NetUtils.getNonce();
        baseParams.add(new NetUtils.Param("nonce", nonce));

        String mid = Md5Util.md5Hex(CommonUtils.getDeviceId(context));
        String version = CertStore.getInstance().getVersion(context);

        List<NetUtils.Param> mustParams = new ArrayList<NetUtils.Param>();
        mustParams.add(new NetUtils.Param("mid", mid));
        mustParams.add(new NetUtils.Param("version", version));
        String sdkver = NetUtils.getSdkVersion();
        mustParams.add(new NetUtils.Param("sdkver", sdkver));

        String desKey = NetUtils.getDesKey();

        // mustParams is passed twice, in both of the buildUrl slots after baseParams; the same
        // list of mid, version and sdkver fills both.
        String url = NetUtils.buildUrl(apiUrl, baseParams, mustParams, mustParams, desKey);
        SdkLog.info("HttpsCerUpdateTask", "url = ", url);
        SdkLog.info("HttpsCerUpdateTask", "mid = ", mid);
        SdkLog.info("HttpsCerUpdateTask", "version = ", version);
        SdkLog.info("HttpsCerUpdateTask", "appid=", appid);
        SdkLog.info("HttpsCerUpdateTask", "nonce=", nonce);
        // The same desKey used to build the url is handed to getWithKey, so the request and its
        // response handling share one key.
        String ret = SecureHttp.getWithKey(context, url, desKey);
        SdkLog.info("HttpsCerUpdateTask", "server ret = ", ret);

        // Stays null if parsing throws before ip is read, for example when ret is null or not
        // JSON.
        String ip = null;
        try {
            JSONObject json = new JSONObject(ret);
            int errno = json.optInt("errno", -1); //错误代码
            // ip is read before the errno check, so it is returned even when errno is not 0; a
            // missing field gives an empty string.
            ip = json.optString("ip", "");
            if (errno == 0) {
                // getJSONObject throws when data or result is missing; the catch below then logs
                // it and the stored version is left unchanged.
                JSONObject data = json.getJSONObject("data");
                JSONObject result = data.getJSONObject("result");

                String versionJson = result.optString("version", "");
                // The version is saved before the certificates, so if saving a certificate fails,
                // the new version is already recorded.
                CertStore.getInstance().saveVersion(context, versionJson);

                JSONObject certificate = result.optJSONObject("certificate");
                if (null != certificate) {
                    Iterator<String> itr = certificate.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        String value = certificate.optString(key, "");
                        // Entries with an empty key or value are skipped rather than stored.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            CertStore.getInstance().saveCertificate(context, key, value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            SdkLog.error("HttpsCerUpdateTask", "parse certificate result error", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return ip;
    }
}
