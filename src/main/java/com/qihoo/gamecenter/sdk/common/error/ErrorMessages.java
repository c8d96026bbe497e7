/*
 * Maps fixed keys to the SDK's user-facing Chinese texts. Each of the three enums stores its text
 * in a field set by its constructor, and every static getter returns that field, so a lookup is a
 * constant read with no resource loading or locale choice. A null key throws NullPointerException.
 */
package com.qihoo.gamecenter.sdk.common.error;

/** The SDK's user-facing messages, by key. */
public final class ErrorMessages {
    /**
     * Payment and balance texts; pay_proceeding and pay_on_going share one text.
     */
    public enum ErrorCode {
        network_not_connected("网络不可用，请检查网络设置"),
        qib_query_fail("余额查询失败，请稍后重试"),
        order_num_achieve_fail("获取订单号失败，请稍后重试"),
        retry_for_recharge_order("订单生成失败，请重试"),
        unknown_error("未知错误"),
        pay_proceeding("正在支付，请稍候"),
        pay_on_going("正在支付，请稍候"),
        pay_cancel("支付已取消"),
        pay_succeed("支付成功"),
        pay_fail("支付失败"),
        /**
         * A format pattern with two %s slots, to be filled with String.format before it is shown;
         * the other texts are shown as they are.
         */
        pay_errorcode_prefix("%s（卡号%s）支付失败："),
        pay_errorcode_15("支付失败（错误码15）"),
        pay_errorcode_16("支付失败（错误码16）"),
        pay_errorcode_17("支付失败（错误码17）"),
        pay_errorcode_19("支付失败（错误码19）"),
        pay_errorcode_1014("支付失败（错误码1014）");

        final String text;

        ErrorCode(String text) {
            this.text = text;
        }
    }

    /**
     * Transport messages; RequestCallback attaches http_illegal_args when no url could be built,
     * and http_req_fail when an answer cannot be parsed.
     */
    public enum MessageKey {
        http_req_success("请求成功"),
        http_req_fail("请求失败"),
        http_io_exception("网络读写错误"),
        http_time_out("连接超时"),
        http_time_out_response("服务器响应超时"),
        http_server_error("服务器错误"),
        http_illegal_args("请求参数错误"),
        http_ssl_exception("安全连接失败"),
        http_ssl_peer("证书校验失败"),
        http_no_network("网络不可用，请检查网络设置");

        final String text;

        MessageKey(String text) {
            this.text = text;
        }
    }

    public enum ResourceKey {
        network_not_connected("网络不可用，请检查网络设置"),
        user360("账号");

        final String text;

        ResourceKey(String text) {
            this.text = text;
        }
    }

    private ErrorMessages() {
    }

    /**
     * The overloads pick by enum type; getString and get are further names for the same read.
     */
    public static String getMessage(ErrorCode key) {
        return key.text;
    }

    public static String getMessage(MessageKey key) {
        return key.text;
    }

    public static String getMessage(ResourceKey key) {
        return key.text;
    }

    public static String getString(ErrorCode key) {
        return key.text;
    }

    public static String getString(ResourceKey key) {
        return key.text;
    }

    public static String get(ErrorCode key) {
        return key.text;
    }
}
