/*
 * Fetches the pay-method configuration with a signed GET and returns the raw body. The query has
 * the app key, a millisecond timestamp and the user id, plus the stored last-modified time when
 * there is one. setUseMpayHost picks which of two hosts is called and must be set before doRequest
 * runs.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;

import java.util.TreeMap;

/**
 * 获取支付方式列表
 */
public class GetPayTypeTask extends BaseRequestTask {
	public boolean useMpayHost = true;
	/**
	 * Field initializers run after the superclass constructor, so this uses the context stored by
	 * BaseRequestTask.
	 */
	public OkHttpExecutor request = new OkHttpExecutor(context);
	
	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 * @param intent
	 * 
	 */
	public GetPayTypeTask(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public String doRequest(String... params) {
        // 请求支付方式列表
		TreeMap<String, String> getParams = new TreeMap<String, String>();
		String app_key = CommonUtils.getAppKey(this.context);
		getParams.put("app_key", app_key);
		getParams.put("t", String.valueOf(System.currentTimeMillis()));
		getParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		// 组装流量调度信息
		if(TraceLog.releaseDebug) {
			// In releaseDebug builds, doRequest must be called with at least one param or this
			// index fails.
			getParams.put("st", params[0]);
		}
		
		// 上报上次支付方式配置的更新时间
		if(PayChannelUtils.getLastModified(this.context) != 0L) {
			getParams.put("last_modified", String.valueOf(PayChannelUtils.getLastModified(this.context)));
		}
		
		String url = (useMpayHost ? "https://mpay.mgame.360.cn/page/mobile_config_v3.json?" : "https://mgame.360.cn/page/mobile_config_v3.json?")
				+ CommonUtils.buildSignedQuery(getParams, CommonUtils.getSignKey(this.context));
		
		TraceLog.debug("GetPayTypeTask", "url = " + url);
		String res = request.get(url);
        return res; 
	}
	
	/**
	 * 设置是否使用mpay域名，本标志符影响http接口会话的行为，因此请先调用本函数，再让任务开始执行
	 * @param useMpayHost 是否使用mpay域名
	 */
	public void setUseMpayHost(boolean useMpayHost) {
		// Read only when doRequest builds the URL.
		this.useMpayHost = useMpayHost;
	}
}
