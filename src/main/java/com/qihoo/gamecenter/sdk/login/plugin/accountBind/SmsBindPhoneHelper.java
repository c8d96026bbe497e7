/*
 * Sends an outgoing text message that carries a random command code and an app signature. It then
 * polls a query URL on a worker thread until the server gives an outcome or about 30 seconds pass,
 * and gives the callback a map with a single "result" entry. start stores the context and callback
 * in fields that the worker thread reads later. pollBindResult calls buildSmsText, sendSms and
 * then handleServerReply, in that order. buildResultJson turns every outcome into a JSON string,
 * and errno 0 is the only value marked as a success.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.SmsBindUrls;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBindPhoneHelper {

    public Intent intent;
    public BindResultCallback callback;
    public Context context;
    /**
     * Created when the helper is constructed, so it is bound to the Looper of the constructing
     * thread, and callbacks run there; building the helper on a thread without a Looper throws.
     */
    public Handler handler = new Handler();

    public void start(final Context context, Intent intent, BindResultCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;

        Thread smsThread = new Thread() {
            public void run() {
                // Blocks this worker thread for up to roughly 30 seconds, plus the time the
                // requests take.
                final Map<String, String> result = pollBindResult();
                TraceLog.info("UpLineSmsBindPhoneNumber", "result: ", result.toString());
                // The callback field is read when the posted runnable runs, not when it is posted,
                // so replacing it first changes who receives the result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != SmsBindPhoneHelper.this.callback) {
                            SmsBindPhoneHelper.this.callback.onBindResult(result);
                        }
                    }
                }, 0);
            }
        };
        smsThread.start();
    }

    private Map<String, String> pollBindResult() {
        Map<String, String> result = new HashMap<String, String>();
        // The same code goes into the message, the query URL and the result JSON, which lets a
        // server reply be matched to this attempt.
        String cmdCode = SmsBindUrls.getRandCode(context);
        if (sendSms(buildSmsText(cmdCode))) {
            String queryUrl = SmsBindUrls.getQueryUrl(context, cmdCode);
            TraceLog.info("UpLineSmsBindPhoneNumber", "check url: " + queryUrl);
            long startTime = System.currentTimeMillis();
            long endTime = startTime;
            // Each pass makes one request and then sleeps 5 s. Ignoring request time, requests go
            // out at 0, 5, 10, 15, 20 and 25 s, six in total, and the check at 30 s ends the loop.
            while (endTime - startTime < 30 * 1000) {
                String server_ret = HttpUtils.request(context, queryUrl, null);
                TraceLog.info("UpLineSmsBindPhoneNumber", "server_ret: " + server_ret);
                if (handleServerReply(cmdCode, server_ret, result)) {
                    return result;
                }
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, so polling goes on until the time limit.
                    TraceLog.error("UpLineSmsBindPhoneNumber", "send sms query error!", e);

                }
                endTime = System.currentTimeMillis();
            }
            // The time limit ran out without a final reply, so the result gets the same errno as
            // an empty server reply.
            String res = buildResultJson(cmdCode, 9999);
            result.put("result", res);
        } else {
            // If sending fails, no polling takes place at all.
            String res = buildResultJson(cmdCode, 9997);
            result.put("result", res);
        }
        return result;
    }

    /**
     * 根据验证码及签名信息构造要发送的数据。
     *
     * @return 要发送的短信
     */
    private String buildSmsText(String cmdcode) {
        String pkgname = CommonUtils.getAppSign(context);

        String appsign = CommonUtils.sign(pkgname);

        // For example, the code 1234 gives "BDSJ##1234##" followed by the signature.
        String smsText = String.format("%s##%s##%s", "BDSJ", cmdcode, appsign);

        try {
            // Decodes the UTF-8 bytes as GB2312. ASCII-only text comes out unchanged, and if the
            // encoding is not supported the original text is kept.
            smsText = new String(smsText.getBytes("UTF-8"), "GB2312");
            TraceLog.info("UpLineSmsBindPhoneNumber", "转码 -> UTF-8 -> GB2312");
        } catch (UnsupportedEncodingException e) {
            TraceLog.error("UpLineSmsBindPhoneNumber", "get format sms text error!", e);
        }
        TraceLog.info("UpLineSmsBindPhoneNumber", "upline sms bind = " + smsText);
        return smsText;
    }

    /**
     * 发送上行短信
     */
    private boolean sendSms(final String body) {
        try {
            SmsManager sm = SmsManager.getDefault();
            String num = "10600000000";
            // No sent or delivery intents are passed, so true only means this call did not throw.
            sm.sendTextMessage(num, null, body, null, null);
            TraceLog.info("UpLineSmsBindPhoneNumber", "SMS: " + body);
        } catch (Exception e) {
            TraceLog.error("UpLineSmsBindPhoneNumber", "sendsms error!", e);
            return false;
        }
        return true;
    }

    private String buildResultJson(String cmdCode, int errno) {
        try {

            JSONObject r = new JSONObject();
            // Any nonzero errno, including one taken from the server, marks the result "no"; the
            // mobile field is always empty. On JSONException this returns null, and null is then
            // stored in the map.
            if (errno == 0) {
                r.put("isBindSuccess", "yes");
            } else {
                r.put("isBindSuccess", "no");
            }

            r.put("mobile", "");
            r.put("randcode", cmdCode);
            r.put("errno", errno);
            return r.toString();
        } catch (JSONException e) {
            TraceLog.error("UpLineSmsBindPhoneNumber", "get sms bind res error!", e);
            return null;
        }
    }

    private boolean handleServerReply(String cmdCode, String serverReply, Map<String, String> result) {
        // An empty or null reply ends polling at once instead of retrying.
        if (TextUtils.isEmpty(serverReply)) {
            // 服务器返回的是空或都为null
            String res = buildResultJson(cmdCode, 9999);
            result.put("result", res);
            return true;
        } else {
            try {
                JSONObject reply = new JSONObject(serverReply);
                // A missing errno becomes -1, which also ends polling. Only the single errno
                // tested below, or a reply that fails to parse, keeps the loop going.
                int errno = reply.optInt("errno", -1);
                if (errno != 1020302) {
                    // 只有返回这个errno的时候，才表示没有收到短信

                    String res = buildResultJson(cmdCode, errno);
                    result.put("result", res);
                    return true;
                }
            } catch (JSONException e) {
                TraceLog.error("UpLineSmsBindPhoneNumber", "parse sever ret error!", e);
            }
            return false;
        }
    }
}
