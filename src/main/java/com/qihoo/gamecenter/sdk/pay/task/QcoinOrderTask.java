/*
 * Starts a Q-coin recharge through QcoinUtil and turns its result broadcast into an
 * EditDoneListener callback. The constructor sets QcoinUtil's resource path. startOrder reads two
 * cookies from AccountInfo and the user id, amount and app data from the intent. It registers a
 * receiver for the package name plus "mg_is_caller" and then starts order creation.
 * OrderResultReceiver either opens ContainerActivity or reports a key code and trade id, and it
 * unregisters in both branches. The receiver field is non-null only while a receiver is
 * registered.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.util.EditDoneListener;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.QcoinUtil;

public class QcoinOrderTask{
	public EditDoneListener callback;
	public Activity activity;
	public Intent intent;
	
    public String qtCookieFirst;
    public String qtCookieSecond;
	/**
	 * The context must be an Activity, or the cast throws.
	 */
	public QcoinOrderTask(Context paramContext, Intent intent){
        this.activity = (Activity)paramContext;
        this.intent = intent;
        QcoinUtil.setResFullPath("360sdk_res/res_" + SdkInfo.SDK_NEW_VERSION_CODE + "_7.dat");
	}
	
	public void startOrder(){
		

        String[] qtCookies = AccountInfo.getQtCookies();
        // With no cookies the user sees a toast, and no receiver is registered and no order
        // started.
        if (qtCookies == null) {
            TraceLog.debug("GetRechargeQcoinOrderTask", "qtCookies is null");
            ToastUtil.show(activity, "信息获取失败");
            return;
        }
        // substring(2) drops the first two characters of each non-empty cookie; an empty one
        // leaves the field as it was.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qtCookieFirst = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            qtCookieSecond = qtCookies[1].substring(2);
        }
        
        String userId = intent.getStringExtra("qihoo_user_id");
        String amount = intent.getStringExtra("amount");
        String appPrivateData = intent.getStringExtra("app_ext_2");
        String isCallerWhere = "mg_is_caller";
        
        // Registering before createOrderProcess means a result broadcast sent while the order is
        // being created already has a receiver.
        registerReceiver(isCallerWhere);
        
	
    	QcoinUtil.createOrderProcess(activity, formatAmount(amount), appPrivateData, "", "", userId,
    			qtCookieFirst, qtCookieSecond, isCallerWhere, "正在提交支付信息，请不要退出...");

	}
	
    /**
     * Rounds the parsed amount to a whole number and divides by 100, so "1234" becomes "12.34" and
     * "500" becomes "5.0".
     */
    private String formatAmount(String amount) {
    	return String.valueOf(Math.round(CommonUtils.parseNumber(amount)) / 100d);
    }
    
    public void setCallback(EditDoneListener callback){
    	this.callback = callback;
    }
	
	/* -----QCOIN的操作----- */
	
    public OrderResultReceiver receiver;
	
    /**
     * Registers at most once while receiver is set; on failure receiver is reset to null so a
     * later call can try again. From API 33 RECEIVER_NOT_EXPORTED is passed, so broadcasts from
     * other apps are not delivered.
     */
    private void registerReceiver(String isCallerWhere) {
        if (receiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(activity.getPackageName() + isCallerWhere);
                receiver = new OrderResultReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                receiver = null;
            }
        }
    }

    public class OrderResultReceiver extends BroadcastReceiver {

        /**
         * The private constructor means only the enclosing task creates receivers.
         */
        private OrderResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            String mPCErrorCode = bundle.getString("pc_error_code");
            String mUCErrorCode = bundle.getString("uc_error_code");
            String mErrorMsg = bundle.getString("error_msg");

            TraceLog.warn("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
            TraceLog.warn("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
            TraceLog.warn("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + mErrorMsg);
            // For pc_error_code "1008" the container activity is opened with action code 4009911
            // and the callback is not called.
            if ("1008".equals(mPCErrorCode)) {
                //启动容器界面
                Intent containerIntent = new Intent();
                containerIntent.putExtra("action_code", 4009911);
                containerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                containerIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(containerIntent);
                unregisterReceiver();//取消注册广播
            } else {
            	
            	int createOrderState = bundle.getInt("create_order_state");
            	String tradeID = bundle.getString("qcoin_trade_id");//这个是交易号
        		TraceLog.debug("GetRechargeQcoinOrderTask", "createorderState:" + createOrderState);
            
            	// State 0 reports nothing but still unregisters; 1100 maps to 65313 and any other
            	// non-zero state to 65314, passed to onDone with a null middle argument and the
            	// trade id.
            	if (createOrderState != 0){
            		int keyCode;
            		if (createOrderState == 1100){
            			keyCode = 65313;
            		}else{
            			keyCode = 65314;
            		}
            		
            		TraceLog.debug("GetRechargeQcoinOrderTask", "tradeID:" + tradeID);
            		
                	TraceLog.debug("GetRechargeQcoinOrderTask", "keyCode:" + keyCode);

                	if (callback != null){
                		callback.onDone(keyCode, null, tradeID);
                	}
            	}

                unregisterReceiver();
            }
        }
    }
    
    /**
     * receiver is cleared only if unregistering succeeds; after an exception the old reference
     * stays.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }	
    
}
