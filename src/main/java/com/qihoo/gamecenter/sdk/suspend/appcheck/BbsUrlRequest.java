/*
 * Fetches a forum URL for the current app from the SDK server and hands it back on the caller's
 * thread. requestBbsUrlAsync runs fetchBbsUrl on a new thread, which builds a signed request,
 * sends it and decrypts the reply with the same key. BbsResult.parse turns that JSON into an errno
 * and a URL, and the result is posted back through a Handler created by the caller.
 */
package com.qihoo.gamecenter.sdk.suspend.appcheck;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BbsUrlRequest {

    public interface BbsCallback {
        void onResult(BbsResult result);
    }

    /**
     * 调用此接口请求论坛配置信息
     *
     * @param context  上下文
     * @param callback 处理结果的回调接口
     * @return 请求是否开启
     */
    public static boolean requestBbsUrlAsync(final Context context, final BbsCallback callback) {
        if (null == context) {
            return false;
        }
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, and the callback runs there.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = fetchBbsUrl(context);
                // parse returns null for an empty or unparsable response, so callbacks must accept
                // null.
                final BbsResult result = BbsResult.parse(ret);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
        thread.start();
        return true;
    }

    public static String fetchBbsUrl(Context context) {
        if (null == context) {
            return null;
        }
        String url = Constants.BASE_URL + "/popup/bbs?";
        List<NetworkUtil.Param> methodParams = new ArrayList<NetworkUtil.Param>();
        String appId = CommonUtils.getAppId(context);
        String nonce = NetworkUtil.createNonce();
        methodParams.add(new NetworkUtil.Param("appid", appId));
        methodParams.add(new NetworkUtil.Param("nonce", nonce));
        List<NetworkUtil.Param> postParams = new ArrayList<NetworkUtil.Param>();
        String access_token = AccountInfo.getAccessToken();
        postParams.add(new NetworkUtil.Param("access_token", access_token));
        String sdkver = NetworkUtil.getSdkVersion();
        postParams.add(new NetworkUtil.Param("sdkver", sdkver));
        // The same key signs the URL, is passed to the HTTP call and decrypts the response; it is
        // created once per call.
        String sign_key = NetworkUtil.createRequestKey();
        url = NetworkUtil.buildUrl(url, methodParams, postParams, postParams, sign_key);

        TraceLog.debug("BBSUrlRequest", "getBBSUrlInfoFromServer url = ", url);
        String response = HttpUtils.request(context, url, sign_key);
        // A null response skips decryption and is returned as null.
        if (response != null) {
            response = NetworkUtil.decrypt(response, sign_key);
            TraceLog.debug("BBSUrlRequest", "getBBSUrlInfoFromServer ret = ", response);
        }
        return response;
    }

    public static class BbsResult {
        /**
         * errno stays -1 unless the server's JSON carries one; only 0 counts as success.
         */
        public int errno = -1;
        public String bbsUrl;

        public static BbsResult parse(String result) {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            try {
                JSONObject jo = new JSONObject(result);
                BbsResult ret = new BbsResult();
                ret.errno = jo.optInt("errno", -1);
                // For errno 0 the URL is read from data.bbs, defaulting to an empty string; for
                // any other code bbsUrl stays null while the result is still returned.
                if (ret.errno == 0) {
                    JSONObject data = jo.getJSONObject("data");
                    if (data == null) {
                        return null;
                    }
                    ret.bbsUrl = data.optString("bbs", "");
                }
                return ret;
            } catch (Throwable throwable) {
                TraceLog.error("BBSUrlRequest", "parse error", throwable.getLocalizedMessage());
                return null;
            }
        }
    }


}
