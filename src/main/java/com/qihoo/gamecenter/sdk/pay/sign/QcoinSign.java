/*
 * Places a Qihoo coin order through CoinOrderTask and reports the outcome on a PayCallback. The
 * constructor points QcoinUtil at a versioned resource file before any order runs. When a reply
 * arrives, two stored switches choose the path. The normal path maps error_code, code, paydata and
 * order_id straight to a result. The password path reads a record object; when the record carries
 * both token and seckey, it reports ONGOING and starts QcoinActivity with them.
 */
package com.qihoo.gamecenter.sdk.pay.sign;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.pay.PayEventManager;
import com.qihoo.gamecenter.sdk.pay.task.CoinOrderTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinSign {
   public Intent intent;
   public Activity activity;
   public PayEventManager.PayCallback callback;
   /**
    * Filled from order_id in each branch that receives a zero error_code.
    */
   public String orderId;

   public QcoinSign(Activity act, Intent intent, PayEventManager.PayCallback callback) {
      this.intent = intent;
      this.activity = act;
      this.callback = callback;
      // Built from the SDK version code; for a version V the path is 360sdk_res/res_V_7.dat.
      String resPath = "360sdk_res/res_" + SdkInfo.SDK_NEW_VERSION_CODE + "_7.dat";
      TraceLog.log("QihooCoinPay", "360bi res_path:" + resPath);
      QcoinUtil.setResFullPath(resPath);
   }

   public void startQcoinPay() {
      CoinOrderTask task = new CoinOrderTask(this.activity, this.intent);
      task.execute(new JsonCallback() {
         @Override
         public void onResponse(int errorCode, String errorMessage, JSONObject response) {
            TraceLog.log("QihooCoinPay", "\nOrder Info: \n", response);
            // Called for every reply before either branch is chosen.
            QcoinSign.this.callback.onOrderRequestDone(true, null);
            String orderNo;
            // Password mode is taken only when pay_pwd_switch is 0 and qcoin_pwd_switch is 1. For
            // example, 0 and 1 go to the else-if branch, while 1 and 1, or 0 and 0, stay here.
            if (SpUtils.getInt(QcoinSign.this.activity, "pay_pwd_switch") != 0 || SpUtils.getInt(QcoinSign.this.activity, "qcoin_pwd_switch") != 1) {
               String orderError2;
               if (errorCode != 0) {
                  QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.LOCERROR, "", errorMessage);
               } else {
                  // Sentinel value. A null response keeps MAX_VALUE and falls through to the
                  // default case with an empty error text.
                  int httpStatus2 = Integer.MAX_VALUE;
                  orderError2 = "";
                  if (response != null) {
                     httpStatus2 = response.optInt("error_code");
                     orderError2 = response.optString("error");
                     TraceLog.log("QihooCoinPay", "下单请求结果：" + response.toString());
                  }

                  if (httpStatus2 == 0) {
                     // httpStatus2 being 0 implies a non-null response. orderNo here holds the
                     // code field, which is compared with success below.
                     orderNo = response.optString("code");
                     String paydata = response.optString("paydata");
                     QcoinSign.this.orderId = response.optString("order_id");
                     // If any check fails, a non-empty order id still yields SUCCESS; only an
                     // empty id becomes ORDER_FAILURE.
                     if (!"success".equals(orderNo) || TextUtils.isEmpty(paydata) || TextUtils.isEmpty(QcoinSign.this.orderId)) {
                        if (!TextUtils.isEmpty(QcoinSign.this.orderId)) {
                           QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.SUCCESS, QcoinSign.this.orderId, "");
                        } else {
                           TraceLog.log("QihooCoinPay", "下单失败：errCode=0，但其他数据异常");
                           QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", ErrorMessages.get(ErrorMessages.ErrorCode.order_num_achieve_fail));
                        }
                     } else {
                        TraceLog.log("QihooCoinPay", "下单成功");
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.SUCCESS, QcoinSign.this.orderId, "");
                     }
                  } else {
                     TraceLog.log("QihooCoinPay", "下单失败");
                     // 400 and 4009909 pass the server error text, 4010201 and 4010202 give
                     // TOKEN_INVALID, and 4009911 to 4009914 give QT_INVALID. The default is
                     // ORDER_FAILURE whether or not an order id arrived.
                     switch(httpStatus2) {
                     case 400:
                     case 4009909:
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                        break;
                     case 4010201:
                     case 4010202:
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                        break;
                     case 4009911:
                     case 4009912:
                     case 4009913:
                     case 4009914:
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                        break;
                     default:
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", orderError2);
                     }
                  }
               }
            } else if (errorCode == 0 && response != null) {
               // Qcoin password mode: the order record carries the token for QcoinActivity
               int httpStatus1 = response.optInt("error_code");
               if (httpStatus1 == 0) {
                  QcoinSign.this.orderId = response.optString("order_id");
                  // Without a record, the result depends only on the order id: if present it gives
                  // SUCCESS, if absent FAILURE.
                  JSONObject record = response.optJSONObject("record");
                  if (record != null) {
                     String token = record.optString("token");
                     String seckey = record.optString("seckey");
                     // Both values are required; if either is missing, ORDER_FAILURE is reported
                     // and nothing is launched.
                     if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)) {
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ONGOING, QcoinSign.this.orderId, "调用360币sdk");
                        QcoinSign.this.launchQcoinActivity(token, seckey);
                     } else {
                        QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", ErrorMessages.get(ErrorMessages.ErrorCode.order_num_achieve_fail));
                     }
                  } else if (!TextUtils.isEmpty(QcoinSign.this.orderId)) {
                     QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.SUCCESS, QcoinSign.this.orderId, "");
                  } else {
                     QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.FAILURE, "", ErrorMessages.get(ErrorMessages.ErrorCode.order_num_achieve_fail));
                  }
               } else {
                  // This switch has no 400 or 4009909 case, so those codes fall to the default
                  // ORDER_FAILURE with the server error text.
                  switch(httpStatus1) {
                  case 4010201:
                  case 4010202:
                     QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
                     break;
                  case 4009911:
                  case 4009912:
                  case 4009913:
                  case 4009914:
                     QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                     break;
                  default:
                     QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.ORDER_FAILURE, "", response.optString("error"));
                  }
               }
            } else {
               // Reached in password mode when errorCode is non-zero or the response is null; if
               // errorCode is 0 with a null response, errorMessage is passed through as given.
               QcoinSign.this.callback.onPayResult(PayEventManager.PayStatus.LOCERROR, "", errorMessage);
            }

         }
      });
   }

   private void launchQcoinActivity(String token, String seckey) {
      // The clone leaves the caller's intent and its extras unchanged, while the copy gets the
      // target class and the token extras.
      Intent localIntent = (Intent)this.intent.clone();
      localIntent.setClass(this.activity, QcoinActivity.class);
      localIntent.putExtra("basefolder_load", SdkInfo.getBasePath(this.activity) + "772");
      localIntent.putExtra("token", token);
      localIntent.putExtra("seckey", seckey);
      // Request code 2 identifies this launch when the result comes back to the activity's
      // onActivityResult.
      this.activity.startActivityForResult(localIntent, 2);
   }
}
