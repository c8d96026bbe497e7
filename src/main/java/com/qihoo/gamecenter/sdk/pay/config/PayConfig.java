/*
 * Parses the server's payment configuration JSON into static fields read across the payment code,
 * and pushes the bound-card part into CreditConfig. parseConfig applies a document only when its
 * error_code is 0. Keys that are absent fall back to defaults, and the mobile-password block keeps
 * its previous values when any of its nesting levels is missing. For example,
 * {"error_code":0,"bind_cards":{"succ":1,"cards":[…]}} sets hasBindCards to true and stores every
 * card that parses.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.bind.BindCard;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付等相关配置信息
 */
public class PayConfig {
    /**
     * Copied once, when the class loads.
     */
    public static boolean debugEnabled = TraceLog.releaseVerbose;
    public static boolean smsPayEnabled;
    public static boolean mobilePwdOn;
    public static boolean mobilePwdLimit;
    public static int hasMobilePwd;
    public static int hasQcoinPwd;
    /**
     * Default used until parseConfig runs, and again whenever the key is absent.
     */
    public static int creditVerifyAmount = 20000;
    /**
     * Read by CreditConfig.queryStatus when deciding whether status 0 counts as success.
     */
    public static boolean shouldRefreshMultiBind = true;

    public static int getCreditVerifyAmount() {
        return creditVerifyAmount;
    }

    public static boolean isShouldRefreshMultiBind() {
        return shouldRefreshMultiBind;
    }

    public static boolean isMobilePwdOn() {
        return mobilePwdOn;
    }

    public static boolean isMobilePwdLimit() {
        return mobilePwdLimit;
    }

    public static int getHasMobilePwd() {
        return hasMobilePwd;
    }

    public static void setMobilePwdLimit(boolean mobilePwdLimit) {
        PayConfig.mobilePwdLimit = mobilePwdLimit;
    }

    public static void setHasMobilePwd(int hasMobilePwd) {
        PayConfig.hasMobilePwd = hasMobilePwd;
    }

    public static void setCreditVerifyAmount(int creditVerifyAmount) {
        PayConfig.creditVerifyAmount = creditVerifyAmount;
    }

    public static void setHasQcoinPwd(int hasQcoinPwd) {
        PayConfig.hasQcoinPwd = hasQcoinPwd;
    }

    public static void parseConfig(String data) {
        TraceLog.info("PayConfig", "data:" + data);
        try {
            // Null or empty input returns before any field changes, so earlier values stay.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject obj = new JSONObject(data);
            // A missing error_code becomes -1, so the whole document is ignored.
            int errcode = obj.optInt("error_code", -1);
            if (errcode == 0) {

                // Only an exact 1 enables SMS pay. An absent key or any other number disables it.
                smsPayEnabled = (obj.optInt("can_use_sms", 0) == 1);
                TraceLog.info("PayConfig", "sSmsPayEnable=", smsPayEnabled);

                creditVerifyAmount = obj.optInt("credit_verify_amount", 20000);
                TraceLog.info("PayConfig", "sCreditVerifyAmount=", creditVerifyAmount);

                // Defaults to 1, so multi-card refresh stays on when the key is absent.
                shouldRefreshMultiBind = (obj.optInt("credit_reload_multi", 1) == 1);
                TraceLog.info("PayConfig", "sShouldRefreshMultiBind=", shouldRefreshMultiBind);


                JSONObject moduleConfig = obj.optJSONObject("module_config");
                if (moduleConfig != null) {
                    JSONObject switchConfig = moduleConfig.optJSONObject("switch");
                    if (switchConfig != null) {
                        JSONObject mobilePwdConfig = switchConfig.optJSONObject("mobilepwd");
                        if (mobilePwdConfig != null) {
                            // optInt with no fallback yields 0 for an absent key, which turns both
                            // switches off.
                            mobilePwdOn = (mobilePwdConfig.optInt("is_on") == 1);
                            mobilePwdLimit = mobilePwdConfig.optInt("limit_switch") == 1;
                            hasMobilePwd = mobilePwdConfig.optInt("hasmobilepwd");
                            hasQcoinPwd = mobilePwdConfig.optInt("hasqcoinpwd");
                        }
                    }
                }

                // If bind_cards is absent, hasBindCards ends up false and the cached card list is
                // cleared.
                boolean bindQuerySucc = false;
                ArrayList<BindCard> cards = null;
                JSONObject bindCards = obj.optJSONObject("bind_cards");
                if (bindCards != null) {
                    bindQuerySucc = (bindCards.optInt("succ", 0) == 1);
                    JSONArray bindArr = bindCards.optJSONArray("cards");
                    if (bindArr != null) {
                        int size = bindArr.length();
                        cards = new ArrayList<BindCard>(size);
                        for (int i = 0; i < size; i++) {
                            // optJSONObject returns null for entries that are not objects. Any
                            // entry for which fromJson returns null is skipped.
                            BindCard card = BindCard.fromJson(bindArr.optJSONObject(i));
                            if (card != null) {
                                cards.add(card);
                                TraceLog.info("PayConfig", card.toString());
                            }
                        }
                    }
                }
                TraceLog.info("PayConfig", "sBindQuerySucc=", bindQuerySucc);
                // The flag and the list are set independently, so cards are stored even when succ
                // is not 1.
                CreditConfig.setHasBindCards(bindQuerySucc);
                CreditConfig.setBindCards(cards);
            }
        } catch (JSONException e) {
            TraceLog.error("PayConfig", e.toString());
        }
    }
}
