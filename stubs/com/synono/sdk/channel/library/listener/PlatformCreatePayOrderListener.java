/* Stand-in for the host SDK (which can't be had): the host order server's answer. */
package com.synono.sdk.channel.library.listener;

import java.util.Map;

public interface PlatformCreatePayOrderListener {
    void onCreatePayOrderSuccess(String orderNo, Map<String, String> map);

    void onCreatePayOrderFailure(int errorCode, String errorMsg);
}
