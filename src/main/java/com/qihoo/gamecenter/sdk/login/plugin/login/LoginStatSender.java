/*
 * Sends a one-time login statistics ping. sendLoginStat checks a persistent flag, then on a new
 * thread issues a GET carrying the source, page type, hashed device id, app id and SDK version as
 * query parameters. A response with status 1 stores "true" under "login_stat_sended", after which
 * every later call returns early; any other outcome leaves the flag unset so the next call tries
 * again.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.cache.ResponseCache;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;

import org.json.JSONObject;

public class LoginStatSender {
	public Context context;
	public Intent intent;
	
	public LoginStatSender(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	public void sendLoginStat(final String fromType) {
		TraceLog.debug("LoginStatSender", new Object[] {
				"sendStat Entry! from type :  "+fromType });
		// fromType becomes the pagetype parameter; null or empty skips the ping without touching
		// the flag.
		if(TextUtils.isEmpty(fromType)){
			return;
		}
		
		
		if (!shouldSendStat()) {
			TraceLog.debug("LoginStatSender", new Object[] {
					"need not send stat!" });
			return;
		}
		
        Thread thread = new Thread() {
			public void run() {
				String url;
				String urlfrom = "from="
						+ ResponseCache.getFrom(context);
				String pagetype = "pagetype=" + fromType;
				String mid = "mid="
						+ Md5Util.md5Hex(CommonUtils.getDeviceId(context));
				String appid = "appid="
						+ CommonUtils.getAppId(context);
				String sdkver = "sdkver=" + NetworkUtil.getSdkVersion();
				url = "http://stat.sdkconfig.example/system/login?";
				url += (urlfrom + "&" + pagetype + "&" + mid + "&" + appid
						+ "&" + sdkver);
				TraceLog.debug("LoginStatSender", new Object[] {
						"stat url: " + url });

				JSONObject jsonobject;
				String response = HttpUtils.doGet(context,
						url, null);
				TraceLog.debug("LoginStatSender", new Object[] {
						"stat res: " + response });
				try {
					// A null response makes the JSONObject constructor throw; the catch logs it
					// and the flag stays unset.
					jsonobject = new JSONObject(response);
					// optInt with default -1 treats a missing or non-numeric status as failure.
					if (1 == jsonobject.optInt("status", -1)) {
						LoginPrefs.saveString(context,
								"login_stat_sended", "true");
						TraceLog.debug("LoginStatSender", new Object[] {
								"send stat ok save flag!"});
					}
				} catch (Exception e) {
					TraceLog.error("LoginStatSender", "send stat error!", e);
				}
			}
		};
		thread.start();
	}
	
	
	private boolean shouldSendStat() {
		String sended = LoginPrefs
				.getString(context, "login_stat_sended");
		// Any stored value other than exactly "true", null included, means the ping still has to
		// be sent.
		if(!"true".equals(sended)){
			return true;
		}
		return false;
	}
}
