/* Stand-in for the host SDK (which can't be had): the game's answer to pay; each call hands back the game's order. */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;

public interface PayListener {
    void onPaySuccess(PayOrderData payInfo);

    void onPayCancel(PayOrderData payInfo);

    void onPayFailure(PayOrderData payInfo, int code, String msg);
}
