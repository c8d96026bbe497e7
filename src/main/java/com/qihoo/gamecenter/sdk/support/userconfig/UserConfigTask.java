/*
 * Builds and parses the user-configuration request. buildParams gathers the user id, session
 * cookies, app key, a timestamp, two encrypted device blobs and plain device fields into a sorted
 * map and signs it. It then encrypts the signed string with a fresh random key and sends that key,
 * itself encrypted, beside it as k and d. parseConfigResponse reads the reply's feature switches,
 * message polling intervals and password flags into a UserConfigResult. Built-in defaults stay in
 * place for anything absent, or for everything when error_code is not 0. buildQuickInfo and
 * buildRiskControl are static, so they can also be called without a task.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户配置接口
 */
public class UserConfigTask extends RequestCallback {
    private static final String TAG = "MGUserConfigTask";

    public UserConfigTask(Context ctx, ResponseCallback responseCallback) {
        super(ctx, responseCallback, true);
    }

    @Override
    public String getRequestBody(Context context, String... params) {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://pay.gamecenter.example/mobile/user_config_v3";
    }

    @Override
    public boolean needEncrypt() {
        // Returns true, so buildParams takes the encrypting branch unless a subclass overrides
        // this.
        return true;
    }

    @Override
    public Map getRequestParams(Context context, String... params) {
        return buildParams(context, params);
    }

    /**
     * Expects the user id in params[0]. Returns null when it is empty or when there is no cookie
     * array; otherwise, while needEncrypt is true, returns a map holding only k and d.
     */
    public Map buildParams(Context ctx, String... params) {
        Map result = null;
        String dpuGuid = getParam(0, params);
        if (TextUtils.isEmpty(dpuGuid)) {
            return result;
        }

        // TreeMap iterates in key order, so signParams receives the same parameter order for the
        // same values whatever order they were put in.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        String[] cookies = AccountInfo.getCookies();
        if (cookies == null) {
            return result;
        }
        // The cookie array must hold at least two entries. Each non-empty cookie is sent without
        // its first two characters, e.g. "ab123" becomes "123".
        if (!TextUtils.isEmpty(cookies[0])) {
            treeMap.put("qcookie", cookies[0].substring(2));
        }
        if (!TextUtils.isEmpty(cookies[1])) {
            treeMap.put("tcookie", cookies[1].substring(2));
        }
        treeMap.put("user_id", dpuGuid);
        String appKey = CommonUtils.getAppKey(ctx);
        treeMap.put("app_key", appKey);
        // Milliseconds since the epoch, sent as "t".
        String time = String.valueOf(System.currentTimeMillis());
        treeMap.put("t", time);

        // The encrypted device blob is left out entirely when empty rather than sent as an empty
        // value.
        String quickInfo = buildQuickInfo(ctx);
        TraceLog.debug(TAG, "quickInfo=", quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            treeMap.put("quick_info", quickInfo);
        }
        String riskControl = buildRiskControl(ctx);
        TraceLog.debug(TAG, "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            treeMap.put("risk_control", riskControl);
        }
        // qdas_m2 and oaid are always put, as empty strings when unavailable. If anything in this
        // block throws, the map keeps whatever was put before the throw and signing still goes
        // ahead.
        try {
            String qdasM2 = QhOaidUtils.getQdasM2(ctx);
            TraceLog.debug("qh_oaid","78qdasM2=",qdasM2);
            String oadi = QhOaidUtils.getOaidFromSdk();
            TraceLog.debug("qh_oaid","78oadi=",oadi);
            treeMap.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
            treeMap.put("oaid", TextUtils.isEmpty(oadi) ? "" : oadi);
            treeMap.put("brand", Build.BRAND);
            treeMap.put("model", Build.MODEL);
            treeMap.put("os_version", Build.VERSION.RELEASE);
            treeMap.put("m2", CommonUtils.getM2(ctx));
            TraceLog.debug("qh_oaid","m2:"+CommonUtils.getM2(ctx));
            TraceLog.debug("qh_oaid","brand:"+Build.BRAND);
            TraceLog.debug("qh_oaid","model:"+Build.MODEL);
            TraceLog.debug("qh_oaid","os_version:"+Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        // Signing reads the map's final contents, so every put has to happen above this line.
        String md5Sig = CommonUtils.signParams(treeMap, CommonUtils.getSignKey(ctx));
        if (needEncrypt()) {
            // 用随机密钥加密请求串，密钥本身加密后作为 k 一并发送
            String data = CipherUtils.encrypt(md5Sig, encryptKey = CommonUtils.generateRandomKey());
            String key = com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor.getInstance().encrypt(encryptKey);

            // Replaces the plain map entirely: the server sees only k, the encrypted random key,
            // and d, the encrypted signed string.
            result = new TreeMap<String, String>();
            result.put("k", key);
            result.put("d", data);

            TraceLog.debug(TAG, getUrl(), "?k=", key, "&d=", data);
        } else {
            result = treeMap;
        }

        return result;
    }


    /**
     * Returns null for a null object. Otherwise it always returns a result whose errorCode is
     * error_code, or -1 if that key is absent. The other fields keep the defaults below unless
     * error_code is 0 and the matching nested object exists.
     */
    public UserConfigResult parseConfigResponse(JSONObject o) {
        if (o != null) {
            int errno = o.optInt("error_code", -1);
            // Defaults in milliseconds: 600000 is 10 minutes and 900000 is 15 minutes. They match
            // UserConfigResult's initial values.
            int minInterval = 600000;
            int maxInterval = 900000;

            boolean showMessage = true;
            boolean showMemory = true;
            boolean showService = true;

            boolean showBBS = true;
            String bbsUrl = "";
            int creditVerifyAmount = 20000;
            int hasMobilePwd = 0;
            boolean limitSwitch = false;
            int hasQcoinPwd = 0;
            if (errno == 0) {
                // Even on success a missing credit_verify_amount keeps 20000.
                creditVerifyAmount = o.optInt("credit_verify_amount",20000);
                TraceLog.debug(TAG, "credit_verify_amount:" +creditVerifyAmount);

                // Values are read from module_config.switch.<name>; a missing level keeps the
                // defaults for everything beneath it.
                JSONObject module_config = o.optJSONObject("module_config");
                if (module_config != null) {
                    JSONObject switchObj = module_config.optJSONObject("switch");
                    if (switchObj != null) {
                        JSONObject message = switchObj.optJSONObject("message");
                        if (message != null) {
                            // A present message object overrides all three values. Intervals
                            // arrive in seconds and are scaled to milliseconds, e.g. min_interval
                            // 300 gives 300000; a missing key reads as 0 and so yields 0.
                            showMessage = message.optInt("is_on") == 1;
                            minInterval = message.optInt("min_interval") * 1000;
                            maxInterval = message.optInt("max_interval") * 1000;
                        }

                        JSONObject memory_clear = switchObj.optJSONObject("memory_clear");
                        if (memory_clear != null) {
                            showMemory = memory_clear.optInt("is_on") == 1;
                        }
                        JSONObject customer_service = switchObj.optJSONObject("customer_service");
                        if (customer_service != null) {
                            showService = customer_service.optInt("is_on") == 1;
                        }
                        JSONObject forum = switchObj.optJSONObject("forum");
                        if (forum != null) {
                            // The forum counts as shown only when is_on is 1 and url is non-empty.
                            // optString gives "" for a missing url, which turns it off.
                            showBBS = forum.optInt("is_on") == 1;
                            bbsUrl = forum.optString("url");

                            if (showBBS) {
                                if (TextUtils.isEmpty(bbsUrl)) {
                                    showBBS = false;
                                }

                            }
                        }

                        JSONObject mobilePwdObj = switchObj.optJSONObject("mobilepwd");
                        if(mobilePwdObj!=null){
                            // limit_switch is true only for 1. The two password flags pass through
                            // as raw ints and are 0 when absent.
                            limitSwitch = mobilePwdObj.optInt("limit_switch")==1;
                            hasMobilePwd = mobilePwdObj.optInt("hasmobilepwd");
                            hasQcoinPwd = mobilePwdObj.optInt("hasqcoinpwd");
                        }
                    }
                }
            }

            TraceLog.debug(TAG, "showMessage=", showMessage);
            TraceLog.debug(TAG, "showMemoryClear=", showMemory);
            TraceLog.debug(TAG, "showPayService=", showService);
            TraceLog.debug(TAG, "showBBS=", showBBS);
            TraceLog.debug(TAG, "bbsUrl=", bbsUrl);
            TraceLog.debug(TAG, "messageMinInterval=", minInterval);
            TraceLog.debug(TAG, "messageMaxInterval=", maxInterval);

            // Every parsed value is copied, plus the raw JSON text for callers that need fields
            // not mapped here.
            UserConfigResult result = new UserConfigResult();
            result.setErrorCode(errno);
            result.setRawResponse(o.toString());
            result.setShowMessage(showMessage);
            result.setMinInterval(minInterval);
            result.setMaxInterval(maxInterval);
            result.setShowMemoryClear(showMemory);
            result.setShowPayService(showService);
            result.setShowBbs(showBBS);
            result.setBbsUrl(bbsUrl);
            result.setHasMobilePwd(hasMobilePwd);
            result.setLimitSwitch(limitSwitch);
            result.setCreditVerifyAmount(creditVerifyAmount);
            result.setHasQcoinPwd(hasQcoinPwd);

            return result;
        }
        return null;
    }

    @Override
    public Object parseResponse(JSONObject o) {
        // Delegates, so callers can also use parseConfigResponse directly to get the typed result.
        return parseConfigResponse(o);
    }

    /**
     * Fields are public and start at the same defaults parseConfigResponse uses, so a fresh
     * instance reads like a reply with no configuration. errorCode has a setter but no getter, so
     * readers use the field.
     */
    public static class UserConfigResult {
        public int errorCode = -1;
        public String rawResponse = "";
        public boolean showMessage = true;
        /**
         * Message polling bounds, in milliseconds.
         */
        public int minInterval = 600000;
        public int maxInterval = 900000;
        public boolean showMemoryClear = true;
        public boolean showPayService = true;
        public boolean showBbs = true;
        public String bbsUrl = "";
        public boolean limitSwitch = false;
        public int creditVerifyAmount = 20000;
        public int hasMobilePwd = 0;
        public int hasQcoinPwd = 0;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getRawResponse() {
            return rawResponse;
        }

        public void setRawResponse(String rawResponse) {
            this.rawResponse = rawResponse;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }

        public int getMinInterval() {
            return minInterval;
        }

        public void setMinInterval(int minInterval) {
            this.minInterval = minInterval;
        }

        public int getMaxInterval() {
            return maxInterval;
        }

        public void setMaxInterval(int maxInterval) {
            this.maxInterval = maxInterval;
        }

        public boolean isShowMemoryClear() {
            return showMemoryClear;
        }

        public void setShowMemoryClear(boolean showMemoryClear) {
            this.showMemoryClear = showMemoryClear;
        }

        public boolean isShowPayService() {
            return showPayService;
        }

        public void setShowPayService(boolean showPayService) {
            this.showPayService = showPayService;
        }

        public boolean isShowBbs() {
            return showBbs;
        }

        public void setShowBbs(boolean showBbs) {
            this.showBbs = showBbs;
        }

        public String getBbsUrl() {
            return bbsUrl;
        }

        public void setBbsUrl(String bbsUrl) {
            this.bbsUrl = bbsUrl;
        }

        public boolean isLimitSwitch() {
            return limitSwitch;
        }

        public void setLimitSwitch(boolean limitSwitch) {
            this.limitSwitch = limitSwitch;
        }

        public int getHasMobilePwd() {
            return hasMobilePwd;
        }

        public void setHasMobilePwd(int hasMobilePwd) {
            this.hasMobilePwd = hasMobilePwd;
        }

        public int getCreditVerifyAmount() {
            return creditVerifyAmount;
        }

        public void setCreditVerifyAmount(int creditVerifyAmount) {
            this.creditVerifyAmount = creditVerifyAmount;
        }
        public int getHasQcoinPwd() {
            return hasQcoinPwd;
        }

        public void setHasQcoinPwd(int hasQcoinPwd) {
            this.hasQcoinPwd = hasQcoinPwd;
        }
    }

    /**
     * 设备标识（did、m2）组成的 JSON，加密后返回
     */
    public static String buildQuickInfo(Context ctx) {
        // The device id is hashed before sending. Each value is added only when non-empty, so with
        // neither available the text encrypted is {}.
        JSONObject obj = new JSONObject();
        // md5 did
        String did = Md5Util.md5Hex(CommonUtils.getDeviceId(ctx));
        TraceLog.debug(TAG, "did=", did);
        String m2 = CommonUtils.getM2(ctx);
        TraceLog.debug(TAG, "m2=", m2);
        try {
            if (!TextUtils.isEmpty(did)) {
                obj.put("did", did);
            }
            if (!TextUtils.isEmpty(m2)) {
                obj.put("m2", m2);
            }
        } catch (JSONException e) {
            TraceLog.warn(TAG, e.toString());
        }
        String quickInfo = obj.toString();
        TraceLog.debug(TAG, "quickInfo=", quickInfo);
        // Encrypted with KeyEncryptor alone. In buildParams the result goes into the signed map
        // and so is encrypted again inside d.
        return com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor.getInstance().encrypt(quickInfo);
    }

    /**
     * 风控信息（位置、imsi、mac、手机号）组成的 JSON，加密后返回
     */
    public static String buildRiskControl(Context ctx) {
        // Identifiers are gathered first; each becomes a JSON field only when non-empty.
        JSONObject obj = new JSONObject();
        String imsi = CommonUtils.getImsi(ctx);
        String mac = CommonUtils.getMacAddress(ctx);
        String mobile = CommonUtils.getPhoneNumber(ctx);
        Location location = new Location("");
        String str_lati = null, str_long = null, str_time = null;
        if (!TextUtils.isEmpty(location.getProvider())) {
            TraceLog.debug(TAG, "loc=", location.toString());
            str_lati = String.valueOf(location.getLatitude());
            str_long = String.valueOf(location.getLongitude());
            str_time = String.valueOf(location.getTime());
        }
        try {
            // Position is latitude|longitude|time, cut to 64 characters, e.g. "12.5|45.25|0". It
            // is added only when both coordinates were read.
            if (!TextUtils.isEmpty(str_lati) && !TextUtils.isEmpty(str_long)) {
                String position = str_lati + "|" + str_long + "|" + str_time;
                if (position.length() > 64) {
                    position = position.substring(0, 64);
                }
                obj.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                obj.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                obj.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobile)) {
                obj.put("mobile_num", mobile);
            }
        } catch (JSONException e) {
            // A put failure is logged, and the fields added so far are still encrypted and
            // returned.
            TraceLog.error(TAG, e.toString());
        }
        return com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor.getInstance().encrypt(obj.toString());
    }
}
