/*
 * Stand-in for the China Telecom SDK's answer listener (see CtAuth).
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String json);
}
