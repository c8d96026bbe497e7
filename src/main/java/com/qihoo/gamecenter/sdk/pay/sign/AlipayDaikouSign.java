/*
 * Places an Alipay withholding-signing order and turns the server reply into a result on the
 * supplied PayCallback. startDaikou runs an AliPayQuickOrderTask with the stored intent, flag and
 * request parameters. Its callback first reports the order request as done, then reads error_code,
 * order_id and paydata and picks one outcome. If paydata holds a sign_url, launchAlipay opens that
 * URL in the Alipay app and the payment is left pending; without a sign_url the order is reported
 * as successful at once. Statistic events for start, success and failure are sent along each path.
 */
package com.qihoo.gamecenter.sdk.pay.sign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayEventManager;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayDaikouSign {
   /**
    * Passed to AliPayQuickOrderTask unchanged; this class never branches on it.
    */
   public boolean signEnabled;
   public String requestParam;
   public Intent intent;
   public Activity activity;
   /**
    * Set from order_id on each reply that has a body, then read to decide success and to choose
    * between FAILURE and ORDER_FAILURE.
    */
   public String orderId;
   public PayEventManager.PayCallback callback;
   /**
    * May be null; launchAlipay marks it as signing only when it is present.
    */
   public APayContainer payContainer;

   public AlipayDaikouSign(APayContainer payContainer, Activity act, Intent intent, PayEventManager.PayCallback callback, boolean signEnabled, String requestParam) {
      this.intent = intent;
      this.activity = act;
      this.callback = callback;
      this.signEnabled = signEnabled;
      this.requestParam = requestParam;
      this.payContainer = payContainer;
   }

   public void startDaikou() {
      StatReporter.report(this.activity, true, "order_daikou_start", false, false, null);
      AliPayQuickOrderTask task = new AliPayQuickOrderTask(this.activity, this.intent, this.signEnabled, this.requestParam);
      task.execute(new JsonCallback() {
         @Override
         public void onResponse(int errorCode, String errorMessage, JSONObject response) {
            // The key is the prefix joined with the qihoo_user_id extra. The flag only gates the
            // sign_failed events below and does not change the reported result.
            boolean isSigned = SpUtils.getBoolean(AlipayDaikouSign.this.activity, "IsSignAliPayDaiKou" + AlipayDaikouSign.this.intent.getStringExtra("qihoo_user_id"), false);
            TraceLog.log("ALiPayQuick", "\nOrder Info: \n", response);
            // Called on every reply before any outcome, so the caller can leave its order-request
            // state whatever happens next.
            AlipayDaikouSign.this.callback.onOrderRequestDone(true, null);
            String orderNo;
            String orderError;
            String paydata;
            // A non-zero errorCode is a failure of the local task, and the response body is not
            // inspected.
            if (errorCode != 0) {
               AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.LOCERROR, "", errorMessage);
               StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, errorMessage);
            } else {
               // Sentinel value. With a null response error_code stays MAX_VALUE, so the flow
               // falls to the switch's default case with an empty error text and orderId left as
               // it was.
               int httpStatus = Integer.MAX_VALUE;
               if (response != null) {
                  httpStatus = response.optInt("error_code");
                  orderError = response.optString("error");
                  TraceLog.log("ALiPayQuick", "下单请求结果：" + response.toString());
                  orderNo = response.optString("order_id");
                  AlipayDaikouSign.this.orderId = orderNo;
               } else {
                  orderError = "";
               }

               if (httpStatus == 0) {
                  // httpStatus can only be 0 when response was non-null, so this dereference is
                  // covered by the check above.
                  paydata = response.optString("paydata");
                  JSONObject payDataJO = null;

                  try {
                     // A parse failure leaves payDataJO null; the check below tests it, so paydata
                     // that is not JSON is reported as an order failure.
                     payDataJO = new JSONObject(paydata);
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }

                  // Success needs paydata that is present and parses, plus a non-empty order id.
                  // An empty paydata also fails the parse, so it lands in the else branch.
                  if (!TextUtils.isEmpty(paydata) && payDataJO != null && !TextUtils.isEmpty(AlipayDaikouSign.this.orderId)) {
                     TraceLog.log("ALiPayQuick", "下单成功");
                     String signUrl = payDataJO.optString("sign_url");
                     TraceLog.log("ALiPayQuick", "下单成功,sign_url=" + signUrl);
                     // An empty sign_url means there is nothing to sign, so the order is reported
                     // as SUCCESS with the stored id.
                     if (TextUtils.isEmpty(signUrl)) {
                        AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.SUCCESS, AlipayDaikouSign.this.orderId, "");
                        StatReporter.onEvent(AlipayDaikouSign.this.activity, "360sdk_pay_alipay_daikou_sign_success");
                     } else {
                        // onPending follows even when launchAlipay only shows the install toast
                        // and opens nothing.
                        AlipayDaikouSign.this.launchAlipay(signUrl);
                        AlipayDaikouSign.this.callback.onPending(AlipayDaikouSign.this.orderId, true, "");
                     }

                     // Sent for both the direct-success branch and the sign-page branch.
                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_succ", true, true, null);
                  } else {
                     TraceLog.log("ALiPayQuick", "下单失败：errCode=0，但其他数据异常");
                     AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", ErrorMessages.get(ErrorMessages.ErrorCode.order_num_achieve_fail));
                     if (isSigned) {
                        StatReporter.onEvent(AlipayDaikouSign.this.activity, "360sdk_pay_alipay_daikou_sign_failed", StatReporter.buildParams("PayFailedReason", "订单相关数据为空"));
                     }

                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, "订单相关数据为空");
                  }
               } else {
                  TraceLog.log("ALiPayQuick", "下单失败");
                  if (isSigned) {
                     StatReporter.onEvent(AlipayDaikouSign.this.activity, "360sdk_pay_alipay_daikou_sign_failed", StatReporter.buildParams("PayFailedReason", "" + httpStatus + "：" + orderError));
                  }

                  // 400 and 4009909 pass the server error text as ORDER_FAILURE; 4010201 and
                  // 4010202 map to TOKEN_INVALID; 4009911 to 4009914 map to QT_INVALID. Any other
                  // code, including the MAX_VALUE sentinel, goes to default.
                  switch(httpStatus) {
                  case 400:
                  case 4009909:
                     AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                     break;
                  case 4010201:
                  case 4010202:
                     AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                     break;
                  case 4009911:
                  case 4009912:
                  case 4009913:
                  case 4009914:
                     AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, "登录失效");
                     break;
                  default:
                     // If an order id was received, the failure is reported as FAILURE; without
                     // one it is ORDER_FAILURE.
                     if (!TextUtils.isEmpty(AlipayDaikouSign.this.orderId)) {
                        AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.FAILURE, "", orderError);
                     } else {
                        AlipayDaikouSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", orderError);
                     }

                     StatReporter.report(AlipayDaikouSign.this.activity, true, "order_daikou_fail", true, false, "未知错误");
                  }
               }
            }

         }
      }, this.requestParam);
   }

   private void launchAlipay(String url) {
      StatReporter.report(this.activity, true, "pay_daikou_start", false, false, null);
      if (this.payContainer != null) {
         // Set before the install check, so the container is marked as signing even when Alipay is
         // missing.
         this.payContainer.setSigning(true);
      }

      if (this.activity != null) {
         Activity act = this.activity;
         // Checks for the Alipay wallet package; if it is absent, only a toast is shown and no
         // intent is sent.
         boolean isInstalled = PayHelper.isPackageInstalled(act, "com.eg.android.AlipayGphone");
         if (!isInstalled) {
            ToastUtil.show(this.activity, "您需要先安装支付宝钱包才能授权", 80);
         } else {
            // The dialog is shown here and is not dismissed anywhere in this class.
            LoadingDialogManager.INSTANCE.show(this.activity, "正在跳转去支付宝签约...");

            try {
               // Open the sign page inside the Alipay app
               String signPackage = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url, "GBK");
               Intent it = new Intent();
               it.setData(Uri.parse(signPackage));
               this.activity.startActivity(it);
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

         }
      }
   }
}
