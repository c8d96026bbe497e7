/*
 * Routes a login request to a task type chosen by the params' numeric login method, and builds the
 * device and channel parameter map sent with login requests. Both start methods are static
 * synchronized, so only one thread at a time constructs and starts a task. Both throw
 * IllegalArgumentException for a null termination before any task is created.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.task.CallbackLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.DefaultLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskTermination;

import java.util.HashMap;

public class LoginDispatcher {

	public static synchronized void startLogin(Context context, Intent intent,
			LoginParams params, TaskTermination termination,
			final boolean autoLogin) {
		if (termination == null || !(termination instanceof TaskTermination))
			throw new IllegalArgumentException("TaskTermination 参数不能为空");

		int loginMethod = params.getLoginMethod();
		TraceLog.debug("GoLogin", new Object[] { "login method"+loginMethod });
		// Methods 2, 3 and 5 run a DefaultLoginTask and 4 runs a CallbackLoginTask with the
		// params' callback id; any other value, including LoginParams' default 0, only logs and
		// starts nothing.
		switch (loginMethod) {
		case 2:
		case 3:
			new DefaultLoginTask(context, intent, params, autoLogin)
					.execute(termination);
			break;
		case 4:
			new CallbackLoginTask(context, intent, params,
					params.getCallbackId(), autoLogin)
					.execute(termination);
			break;
		case 5:
			new DefaultLoginTask(context, intent, params, autoLogin)
			.execute(termination);
			break;
		default:
			TraceLog.debug("GoLogin", new Object[]{"login type can not process!!"});
			break;
		}
	}
	
	public static synchronized void startLoginTask(Context mContext, Intent intent,
			LoginParams params, TaskTermination termination,
			final boolean autoLogin) {
		if (termination == null || !(termination instanceof TaskTermination))
			throw new IllegalArgumentException("TaskTermination 参数不能为空");
		// Unlike startLogin, this ignores loginMethod and always runs a LoginTask, through start
		// rather than execute.
		new LoginTask(mContext, intent, params, autoLogin).start(termination);
	}
	
	/**
	 * Collects SDK version, hashed device id, channel, the static login type, device identifiers
	 * and Build brand, model and OS release into an untyped map.
	 */
	public static HashMap buildLoginParams(Context context){
		HashMap hashMap = new HashMap();
		try {

			hashMap.put("v",
					CommonUtils.getVersionName());
			// The raw device id is never put in the map, only its MD5 hex digest.
			hashMap.put("mid",
					Md5Util.md5Hex(CommonUtils.getDeviceId(context)));
			hashMap.put("mgsdk_channel",
					CommonUtils.getChannel(context));
			hashMap.put("mgsdk_login_type",  LoginParams.getLoginType());
			hashMap.put("m2", CommonUtils.getM2(context));
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			TraceLog.debug("qh_oaid", "88qdasM2=", qdasM2);

			String oadi = QhOaidUtils.getOaidFromSdk();
			TraceLog.debug("qh_oaid", "88oadi=", oadi);
			// An empty or null OAID or qdas M2 is stored as "", so these keys carry a string
			// whenever this point is reached.
			hashMap.put("oaid",
					TextUtils.isEmpty(oadi) ? "" : oadi);
			hashMap.put("qdas_m2",
					TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
			String brand = Build.BRAND;
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            hashMap.put("brand", brand);
            hashMap.put("model", model);
            hashMap.put("os_version", version);
		} catch (Exception e) {
		} 
		// Any exception above ends filling silently; the map is returned with only the keys put
		// before the failing call.
		return hashMap;
	}
}
