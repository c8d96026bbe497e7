/*
 * Runs on the handler's thread after the guard unlocks: clears sessionValid, then finishes the
 * held-back result through onLoginResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public class LoginReturnPost implements Runnable {

	public final LoginReturnTask task;

	public LoginReturnPost(LoginReturnTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		LoginLogic.markSessionValid(task.loginLogic, false);
		task.loginLogic.onLoginResult(task.account, task.result, task.listener);
	}
}
