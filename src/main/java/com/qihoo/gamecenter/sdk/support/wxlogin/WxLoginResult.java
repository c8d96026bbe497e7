/*
 * Plain holder for one auth outcome: the SDK response (null for failures before any response), a
 * result code that WxLoginHelper sets to 1 or -1, a message and toast text.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxLoginResult {
    public BaseResp resp;
    public int resultCode = 0;
    public String message;
    public String toastText;

    public static WxLoginResult create(BaseResp resp, int resultCode, String message, String toastText) {
        WxLoginResult result = new WxLoginResult();
        result.resp = resp;
        result.resultCode = resultCode;
        result.message = message;
        result.toastText = toastText;
        return result;
    }
}
