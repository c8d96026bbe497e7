/*
 * Holds a held-back login result and, on a worker thread, blocks until loginGuard unlocks, then
 * posts a LoginReturnPost to the captured handler to finish it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.os.Handler;

import org.json.JSONObject;

public class LoginReturnTask implements Runnable {

	public final LoginLogic loginLogic;
	public final Handler handler;
	public final String account;
	public final JSONObject result;
	public final LoginListener listener;

	public LoginReturnTask(LoginLogic loginLogic, Handler handler, String account, JSONObject result, LoginListener listener) {
		this.loginLogic = loginLogic;
		this.handler = handler;
		this.account = account;
		this.result = result;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Blocks only this worker thread, not the handler's.
		this.loginLogic.loginGuard.waitUnlock();
		handler.post(new LoginReturnPost(this));
	}
}
