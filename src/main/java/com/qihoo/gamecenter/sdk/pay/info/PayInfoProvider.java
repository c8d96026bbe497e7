package com.qihoo.gamecenter.sdk.pay.info;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quick_info and risk_control fields of the pay requests: the device, and the card data of a
 * bank-card step, as JSON text.
 */
public class PayInfoProvider {

    /** The device the payment comes from. */
    public static String getQuickInfo(Context context) {
        // The context is not read; only build constants go in.
        return json("model", Build.MODEL, "brand", Build.BRAND, "os", "android " + Build.VERSION.SDK_INT);
    }

    /** What the risk check of the pay server reads: the app and the device. */
    public static String getRiskControl(Context context) {
        return json("package", context.getPackageName(), "model", Build.MODEL, "fingerprint", Build.FINGERPRINT);
    }

    /** The card data of a bank-card order. */
    public static String buildQuickInfo(Context context, String number, String expireDate, String cvv2, String idType,
            String idNumber, String userName, String phone, String smsCode, String bankName, String bankCode, String cardType) {
        // Empty strings are sent as empty values. Only null arguments are left out of the JSON.
        return json("card_no", number, "expire_date", expireDate, "cvv2", cvv2, "id_type", idType, "id_no", idNumber,
                "card_user_name", userName, "card_phone", phone, "sms_code", smsCode, "bank_name", bankName,
                "bank_code", bankCode, "card_type", cardType);
    }

    /** The card whose number is looked up. */
    public static String buildCardQuickInfo(Context context, String bindId, String cardNo, String phone) {
        return json("bind_id", bindId, "card_no", cardNo, "card_phone", phone);
    }

    /** The bound card to unbind. */
    public static String buildUnbindQuickInfo(Context context, String bindId, String subBankCode) {
        return json("bind_id", bindId, "sub_bank_code", subBankCode);
    }

    private static String json(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            // The arguments are key, value pairs. An odd trailing key is dropped, and a null value
            // leaves its key out.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    o.put(pairs[i], pairs[i + 1]);
                }
            }
        } catch (JSONException e) {
            // On a JSON error the whole field becomes empty text, never a partial object.
            return "";
        }
        return o.toString();
    }
}
