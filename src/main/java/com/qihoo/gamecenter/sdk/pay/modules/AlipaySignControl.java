/*
 * Runs an Alipay signing round trip for the current user and reports the outcome to the current
 * plugin as JSON. On create, a status query for the user's qid either fails, returns a sign URL
 * that is opened in the Alipay app, or returns none. Two flags link the steps: pendingQuery is set
 * when the first query returns and is consumed by the next onResumeControl, and waitingResult,
 * while true, lets that resume run a second status query. The second query decides success or
 * failure, and every path that calls sendResultCode also finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask.ZfbdkStatus;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AlipaySignControl extends BaseActivityControl {
	
	public Activity activity;
	/**
	 * True from the start of signing until the re-query begins; a resume only re-queries while it
	 * is true.
	 */
	public boolean waitingResult;
	/**
	 * Stays false until the first status query returns, so resumes before that, such as the one
	 * right after create, do nothing.
	 */
	public boolean pendingQuery =false;

	public AlipaySignControl(ControlHost host, Intent intent) {
		super(host);
		activity = (Activity) host;
	}

	public boolean isWaitingResult() {
		return waitingResult;
	}

	public void setWaitingResult(boolean waitingResult) {
		this.waitingResult = waitingResult;
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		startSign();
	}
	private void startSign() {
		// The dialog stays up while the Alipay app is opened; the re-query in onResumeControl or
		// sendResultCode dismisses it.
		LoadingDialogManager.INSTANCE.show(activity, "正在跳转去支付宝签约...");
			// Without Alipay installed, code -2 produces the install message and finishes before
			// any query is made.
			if (!PayRouter.isAlipayInstalled(activity)) {
				LoadingDialogManager.INSTANCE.dismiss();
				sendResultCode(-2);
				return;
			}
			
			// 一开始启动就处于等待触发
			setWaitingResult(true);
			new ZfbdkStatusTask(activity,new RequestCallback.ResponseCallback<ZfbdkStatusTask.ZfbdkStatus>() {
				@Override
				public void onResult(int code, String method, ZfbdkStatus status) {
					onZfbdkStatusCallBack(code, method, status);
				}
				private void onZfbdkStatusCallBack(int code, String method, ZfbdkStatus httpResp){
					// Set before the response is checked, so every returned query arms the next
					// resume.
					pendingQuery = true;
					TraceLog.log("jw", "httpResp:" + httpResp);
					// 如果查询失败，支付宝签约失败
					if (null == httpResp || httpResp.getErrorCode() != 0) {
						setWaitingResult(false);
						sendResultCode(-1);
						return;
					}
					// 查询如果返回signurl，则一定是支付宝
					String signurl = httpResp.getSignUrl();
					// No sign URL leaves waitingResult true and runs the re-query at once, which
					// then finishes.
					if (TextUtils.isEmpty(signurl)) {
						setWaitingResult(true);
						onResumeControl();
					} else {
						String url;
						try {
							// The sign URL is GBK percent-encoded and passed as the url parameter
							// of an alipays: deep link; opening it leaves this activity, whose
							// next resume runs the re-query.
							url = "alipays://platformapi/startapp?appId=20000067&url="+URLEncoder.encode(signurl, "GBK");
						} catch (UnsupportedEncodingException e) {
							setWaitingResult(false);
							return;
						}
						Intent intent = new Intent();    
						intent.setData(Uri.parse(url));  
						activity.startActivity(intent);  
					}
				}
			}).execute(AccountInfo.getQid());
	}
	
	@Override
	public void onResumeControl() {
		super.onResumeControl();
		// Only the first resume after the first query returns gets past this check, because
		// pendingQuery is cleared at once.
		if(pendingQuery){
			pendingQuery=false;
			if(isWaitingResult()){
			if(LoadingDialogManager.INSTANCE.isShowing()) {
				LoadingDialogManager.INSTANCE.dismiss();
			}
			// Inside this branch the flag is true, so this sets it false.
			setWaitingResult(!isWaitingResult());
			
			LoadingDialogManager.INSTANCE.show(activity, "正在查询签约状态...");
			new ZfbdkStatusTask(activity,new RequestCallback.ResponseCallback<ZfbdkStatusTask.ZfbdkStatus>() {
				@Override
				public void onResult(int code, String method, ZfbdkStatus status) {
					onZfbdkStatusCallBack(code, method, status);
				}
				private void onZfbdkStatusCallBack(int code, String method, ZfbdkStatus httpResp){
					LoadingDialogManager.INSTANCE.dismiss();
					TraceLog.log("jw", "httpResp:" + httpResp);
					if (null!=httpResp) {
						TraceLog.log("jw", "errcode:"+httpResp.getErrorCode());
					}
					// 再次查询返回为已签约并且没有signurl，支付宝签约成功
					if (null != httpResp && httpResp.getErrorCode() == 0) {
						// A sign URL still present on the re-query counts as failure (-1), as does
						// a null response or a non-zero error code.
						if ( TextUtils.isEmpty(httpResp.getSignUrl())) {
							sendResultCode(0);
						} else {
							sendResultCode(-1);
						}
					} else {
						sendResultCode(-1);
					}
					activity.finish();
				}
			}).execute(AccountInfo.getQid());
			}
		}

	}

	@Override
	public void onNewIntentControl(Intent intent) {
		super.onNewIntentControl(intent);

		if (intent == null) {
			return;
		}

		// Missing action_code reads as -1 and is ignored; the two listed codes close the open
		// dialogs and hand the code to PayRouter.handleAccountError.
		int errorNo = intent.getIntExtra("action_code", -1);

		if (errorNo == 4010201 || errorNo == 4009911) {
			LoadingDialogManager.INSTANCE.dismiss();
			// 关闭系统弹出对话框
			if (PayDialog.getCurrent() != null) {
				PayDialog.getCurrent().dismiss();
			}
			
			PayRouter.handleAccountError(activity, false, errorNo, true);
		}
		return;
	}
	/**
	 * Maps 0 to err_code 0 with the success message, -2 to err_code -1 with the install-Alipay
	 * message, and any other code to err_code -1 with the failure message; e.g. -1 gives err_code
	 * -1 and 签约失败. It then closes the loading dialog, passes the JSON to the current plugin as
	 * command 21 and finishes the activity.
	 */
	private void sendResultCode(int code){
		JSONObject json = new JSONObject();
		String msg = "签约失败";
		try {
			if (code == 0) {
				msg = "签约成功";
				json.put("err_code", 0);
				json.put("err_msg", msg);
			} else if(code==-2){
				json.put("err_code", -1);
				json.put("err_msg", "您需要安装支付宝才能开通");
			}else {
				json.put("err_code", -1);
				json.put("err_msg", msg);
			}
		} catch (Exception e) {
		}
		TraceLog.log("jw", "sign json:"+json.toString());
		if(LoadingDialogManager.INSTANCE.isShowing()) {
			LoadingDialogManager.INSTANCE.dismiss();
		}
		ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(21, json.toString());
		activity.finish();
	}

}
