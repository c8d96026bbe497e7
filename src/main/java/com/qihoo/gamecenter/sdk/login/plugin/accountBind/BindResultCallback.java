package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * Receives the phone-bind outcome: {"result": "{isBindSuccess, mobile, randcode, errno}"}.
 */
public interface BindResultCallback {
    /**
     * LoginGuide parses the "result" entry as JSON, and anything it cannot parse counts as a
     * failed bind.
     */
    void onBindResult(Map<String, String> result);
}
