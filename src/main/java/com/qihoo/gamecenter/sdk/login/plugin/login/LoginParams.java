/*
 * Mutable holder for one login request's options, filled through setters and read by
 * LoginDispatcher, mainly the login method and callback id. The login type is static, so
 * setLoginType changes the value that every instance and LoginDispatcher.buildLoginParams report.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

public class LoginParams {
	/**
	 * Shared by all instances and defaults to "2" until setLoginType is called.
	 */
	public static String loginType = "2";
	public String account;
	public String authMode;
	public boolean autoLogin = false;
	public String token;
	public String source;
	public String nickname;
	public String callbackId;
	public boolean showUi = true;
	public String extraData;
	public String tag;
	/**
	 * The default 0 matches no case in LoginDispatcher.startLogin, so a caller must set 2, 3, 4 or
	 * 5 for a task to start.
	 */
	public int loginMethod = 0;

	public static void setLoginType(String loginType) {
		LoginParams.loginType = loginType;
	}

	public static String getLoginType() {
		return loginType;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this.account;
	}

	public void setAuthMode(String authMode) {
		this.authMode = authMode;
	}

	public String getAuthMode() {
		// "none" and "auto" are markers and come back as ""; any other value, null included, is
		// returned unchanged.
		if (!TextUtils.isEmpty(authMode)
				&& (authMode.equals("none") || authMode.equals("auto"))) {
			return "";
		}
		return this.authMode;
	}

	public boolean isNoAuthMode() {
		// Only "none" counts here; "auto" also empties getAuthMode but gives false from this
		// method.
		return !TextUtils.isEmpty(authMode) && authMode.equals("none");
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
	}

	public void setShowUi(boolean b) {
		this.showUi = b;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getCallbackId() {
		return this.callbackId;
	}

	public int getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(int loginMethod) {
		this.loginMethod = loginMethod;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	public String sessionKey;
	public boolean closeLoginActivity;
	public String loginExtra2;

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setCloseLoginActivity(boolean close) {
		this.closeLoginActivity = close;
	}

	public void setLoginExtra2(String loginExtra2) {
		this.loginExtra2 = loginExtra2;
	}

}
