/*
 * Drives a login from parameters to callback. The setters fill fields that buildLoginParam packs
 * into LoginParams for LoginExecutor, and each executor result is wrapped by a one-shot listener
 * that routes it to onLoginReturn. onLoginReturn either finishes at once or, while loginGuard is
 * locked, waits on a worker thread (LoginReturnTask) and finishes on the caller's Handler through
 * LoginReturnPost. onLoginResult then saves account data, may show a dispatch, guide or welcome
 * view, reports statistics and answers the listener. A static shared listener marks the current
 * attempt, and results for any other listener are dropped, so a newer login or a reset silences
 * older ones.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.BindGuideState;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.cache.ResponseCache;
import com.qihoo.gamecenter.sdk.common.stat.StatEventIds;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils2;
import com.qihoo.gamecenter.sdk.common.util.LoginLock;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.guide.LoginGuide;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginUserList;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic {

    /**
     * Process-wide flag read when a login starts and passed as the executor's last argument; it is
     * also reported as trustAllCer in stats. Being static, it affects every LoginLogic instance.
     */
    public static boolean sSilentMode;

    public Context context;
    public Intent intent;
    public LoginUserList accountManager = null;
    public LoginExecutor loginRunner = null;
    /**
     * The only listener whose results may be delivered. setSharedListener replaces it and
     * invalidates the previous one, and isListenerValidFor compares against it by identity.
     */
    public static LoginListener sCurrentListener;
    public int loginType = 0;
    /**
     * Source of the auth mode and token for buildLoginParam; when null, neither is set on the
     * params.
     */
    public Credentials credentials = null;
    /**
     * When true, a successful login links the current account to the qt held in AccountInfo (see
     * saveQtIfNeeded).
     */
    public boolean hasTokenParam = false;
    /**
     * Read by checkShowWelcomeUi to decide on the welcome view and by statLoginResult;
     * tryAutoLogin sets it false when it configures a login.
     */
    public boolean isAutoLogin = false;
    public String userName = null;
    public String sessionKey = null;
    public String loginExtra1 = null;
    public String loginExtra2 = null;
    public boolean canAutoLogin = false;
    public boolean allowAutoRelogin = true;
    public LoginCallback loginCallback = null;
    /**
     * While locked, onLoginReturn holds results back until it is unlocked; LoginReturnTask waits
     * on it directly.
     */
    public LoginLock loginGuard = new LoginLock();
    /**
     * Cleared whenever a result is handled, either directly in onLoginReturn or in
     * LoginReturnPost; resetLoginState sets it back to true.
     */
    public boolean sessionValid = true;

    // 正在运行的异步任务
    public LoginGuide.GuideCallback pendingTask = null;

    public boolean isNewSession = true;

    public boolean hasStatReported = false;

    /**
     * Accounts whose last login failed while the executor asked for failures to be recorded; a
     * later success for the same account removes the entry.
     */
    public HashSet<String> failedAccounts = new HashSet<String>();

    /**
     * Account of a login in progress. When it equals userName, startLogin and reLogin attach to
     * the running executor login instead of sending a new request. cancelLogin clears it;
     * resetLoginState does not.
     */
    public String pendingAccount = null;

    public long loginStartTime;

    public static void setSilentMode(boolean silentMode) {
        sSilentMode = silentMode;
    }

    public static boolean getSilentMode() {
        return sSilentMode;
    }

    /**
     * Restored as the last qid by cancelLogin.
     */
    public String cachedQid = null;


    /**
     * Account for which a successful login first dispatches function code 269 before the listener
     * is answered; cleared after that dispatch.
     */
    public String targetAccount = null;

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setTokenParam(boolean hasTokenParam) {
        this.hasTokenParam = hasTokenParam;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean isAutoLoginEnabled() {
        return this.isAutoLogin;
    }

    public void setLoginExtra1(String loginExtra1) {
        this.loginExtra1 = loginExtra1;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoginExtra2(String loginExtra2) {
        this.loginExtra2 = loginExtra2;
    }

    /**
     * Replaces any previous manager. Must run before tryAutoLogin or a successful login, since
     * both use accountManager directly.
     */
    public LoginUserList createAccountManager(LinkedList recenthunames) {

        accountManager = new LoginUserList(context, recenthunames);

        return accountManager;
    }

    public LoginUserList getAccountManager() {
        return accountManager;
    }

    public void setTargetAccount(String targetAccount) {
        this.targetAccount = targetAccount;
    }

    /**
     * Synchronized on the class because the listener is static. Setting the same listener again
     * does not invalidate it; passing null invalidates the current one and leaves none, so every
     * later result is dropped until a new listener is set.
     */
    public synchronized static void setSharedListener(LoginListener listener) {
        if (sCurrentListener != listener && sCurrentListener != null) {
            sCurrentListener.invalidate();
        }
        sCurrentListener = listener;
    }

    public LoginListener getCurrentListener() {
        return sCurrentListener;
    }

    public void setCanAutoLogin(boolean flag) {
        canAutoLogin = flag;
    }

    public boolean isCanAutoLogin() {
        return canAutoLogin;
    }

    public void setAllowAutoRelogin(boolean allowAutoRelogin) {
        this.allowAutoRelogin = allowAutoRelogin;
    }

    public boolean isAllowAutoRelogin() {
        return allowAutoRelogin;
    }

    public void setCurrentListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Relies on the executor created in the constructor, which is never reassigned.
     */
    public boolean isLoginRunning() {
        return loginRunner.isRunning();
    }

    public LoginLogic(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.loginRunner = new LoginExecutor(context, intent);
    }

    /**
     * Runs a UI-capable login from the current fields. On success it saves data.qid and, if
     * data.qoauth_token is a JSON string with access_token, builds a new result from it. Example:
     * a token string with access_token "a" and server_code "s" becomes {errno:0,
     * data:{access_token:"a", server_code:"s"}, server_code:"s"}, which goes through
     * onLoginReturn. Every other result goes to the caller's listener directly.
     */
    public void performLogin(final LoginListener listener) {
        LoginParams loginParam = this.buildLoginParam(true, true, null, null);
        // Registered before the request so this listener is the current one when onLoginReturn
        // checks it.
        setSharedListener(listener);
        LoginListener loginLister = new LoginListener() {

            public boolean returned = false;

            @Override
            public void onResult(JSONObject res) {
                // The executor may call back more than once; only the first result is handled.
                if (returned) {
                    return;
                }
                returned = true;
                try {
                    int errno = res.optInt("errno", -1);
                    String errmsg = res.optString("errmsg", "");
                    if (errno == 0) {
                        JSONObject data = res.optJSONObject("data");
                        // qid is saved first, so it is stored even when token parsing later fails.
                        if (data != null && data.has("qid")) {
                            AccountInfo.saveQid(context, data.getString("qid"));
                        }
                        String qoauth_token = JsonUtils2.getString(data, "qoauth_token");
                        if (!TextUtils.isEmpty(qoauth_token)) {
                            try {
                                JSONObject qtData = new JSONObject(qoauth_token);
                                String server_code = qtData.optString(
                                        "server_code", "");
                                // Without access_token, or when the token string is not valid
                                // JSON, the original result falls through to listener.onResult
                                // below.
                                if (qtData.has("access_token")) {
                                    JSONObject dataResult = new JSONObject();
                                    dataResult.put("errno", 0);
                                    dataResult.put("data", qtData);
                                    dataResult.put("server_code", server_code);
                                    onLoginReturn(loginParam.getAccount(), dataResult, listener);
                                    return;
                                }
                            } catch (Exception e) {
                                TraceLog.error("Plugin.LoginLogic", "handle s Token Result error!", e);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Reached for errors, missing or unusable tokens and exceptions. These results
                // skip onLoginReturn, so nothing is saved here and no stats are reported.
                listener.onResult(res);


            }
        };
        // Unlike startLogin and reLogin, both flags are false here, so silent mode is not passed.
        loginRunner.login(loginLister, loginParam, false, false);
    }

    /**
     * Sends no new request: restores cachedQid as the last qid, attaches the listener to the
     * executor's running login, then clears pendingAccount.
     */
    public void cancelLogin(LoginListener listener) {
        AccountInfo.setLastQid(this.cachedQid);
        loginRunner.attach(listener);
        pendingAccount = null;
    }

    /**
     * Main entry point. Disables the response cache, records the start time, registers the
     * listener as current and starts the executor with silent mode. In non-silent mode an errno -3
     * result re-enables the cache and retries once through reLogin; every other result goes to
     * onLoginReturn.
     */
    public void startLogin(final LoginListener listener, final LoginParams loginParam) {
        ResponseCache.setEnabled(false);
        if (intent != null) {
            AccountInfo.setDebug(intent.getBooleanExtra("social_share_debug", false));
        }
        //用于统计接口的调用次数
        StatReporter.onEvent(context, "360sdk_login_start");

        // Account info is cleared unless this call continues the pending login for the same user,
        // because that path attaches to the running login instead of starting fresh.
        if (this.pendingAccount == null || !this.pendingAccount.equals(userName)) {
            AccountInfo.clear();
        }
        // Start time for the cost logged by onLoginSuccess and recorded by onLoginResult.
        loginStartTime = System.currentTimeMillis();
        setSharedListener(listener);
        TraceLog.debug("Plugin.LoginLogic", "login method = ", loginParam.getLoginMethod());
        TraceLog.debug("Plugin.LoginLogic", "login account = ", loginParam.getAccount());
        if (loginParam.getLoginMethod() == 4) {
            // Method 4 is the one chosen when a cached qt exists (see tryAutoLogin); the qt itself
            // is masked in the log.
            TraceLog.debug("Plugin.LoginLogic", "login qt = ", "***");
        }
        LoginListener loginLister = new LoginListener() {

            public boolean returned = false;

            @Override
            public void onResult(JSONObject res) {
                TraceLog.debug("Plugin.LoginLogic", "login returned, returned before:", returned);
                if (returned) {
                    return;
                }
                returned = true;

                // errno -3 outside silent mode starts one more attempt with the silent flag off;
                // reLogin's listener passes every result through without retrying again.
                if (isErrnoMinus3(res) && !getSilentMode()) {
                    // The cache disabled at the start of startLogin is turned back on before the
                    // retry.
                    ResponseCache.setEnabled(true);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("method", loginParam != null ? loginParam.getLoginMethod() + "" : "");
                    StatReporter.onEvent(context, "pluginmain_ssl_login_show", map);
                    reLogin(listener, loginParam);
                } else {
                    onLoginReturn(loginParam.getAccount(), res, listener);
                }
            }
        };

        // 如果账号相同是正在登录的
        if (this.pendingAccount != null && this.pendingAccount.equals(userName)) {
            cancelLogin(loginLister);
            return;
        }

        // Silent mode is read at call time, so changing it later does not affect this request.
        loginRunner.login(loginLister, loginParam, true, LoginLogic.getSilentMode());
    }

    /**
     * True only for a non-null result whose errno is -3. A missing or non-numeric errno is logged
     * and treated as false.
     */
    private boolean isErrnoMinus3(JSONObject res) {
        try {
            if (res != null && res.getInt("errno") == -3) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Second attempt after errno -3, with the current silent flag; its result goes straight to
     * onLoginReturn.
     */
    private void reLogin(final LoginListener listener, final LoginParams loginParam) {
        LoginListener loginLister = new LoginListener() {

            public boolean returned = false;

            @Override
            public void onResult(JSONObject res) {
                TraceLog.debug("Plugin.LoginLogic", "reLogin returned, returned before:", returned);
                if (returned) {
                    return;
                }
                returned = true;
                onLoginReturn(loginParam.getAccount(), res, listener);
            }
        };

        // Same attach check as startLogin, applied again before the retry.
        if (this.pendingAccount != null && this.pendingAccount.equals(userName)) {
            cancelLogin(loginLister);
            return;
        }

        loginRunner.login(loginLister, loginParam, true, LoginLogic.getSilentMode());
    }

    /**
     * While the guard stays locked, results reaching onLoginReturn wait on a worker thread until
     * unlockLogin.
     */
    public synchronized void lockLogin() {
        loginGuard.lock();
    }

    public synchronized void unlockLogin() {
        loginGuard.unlock();
    }

    public synchronized boolean isLoginLocked() {
        return loginGuard.isLocked();
    }

    public synchronized boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * Private; outside callers such as LoginReturnPost go through markSessionValid.
     */
    private synchronized void setSessionValid(boolean valid) {
        sessionValid = valid;
    }

    /**
     * Static accessor so other classes in this package can set sessionValid on a given instance.
     */
    public static void markSessionValid(LoginLogic logic, boolean valid) {
        logic.setSessionValid(valid);
    }

    public synchronized boolean isNewSessionState() {
        return isNewSession;
    }

    private synchronized void setNewSessionState(boolean flag) {
        isNewSession = flag;
    }

    public boolean hasStatReportedState() {
        return hasStatReported;
    }

    /**
     * The notice argument lands in showLoginView's pwd parameter and is passed to
     * LoginView.create; the resource string becomes the notice text shown with the account.
     */
    public void loginWithAccount(String account, String notice) {
        showLoginView(account, ErrorMessages.getString(ErrorMessages.ResourceKey.user360), notice);
    }

    /**
     * Saves a successful login in order: AccountInfo fields, the account list entry, the
     * login-account pref, the qt link and the token database row. It then strips user and data.qid
     * from res. The order matters because saveTokenAccountAndQT stores res with qid inserted
     * before trimLoginResult removes it.
     */
    public void onLoginSuccess(JSONObject res, final String userName, String pwd,
                                  boolean isPwdChanged) {

        TraceLog.debug("Plugin.LoginLogic", "[onLoginSuccess] userName=" + userName + ", isPwdChanged=" + isPwdChanged);
        TraceLog.log("LoginTrace", "type:" + this.getLoginType());
        // A login counts as external unless the intent marks it as an in-SDK call.
        AccountInfo.setExternalCall(!intent.getBooleanExtra("is_in_sdk_call", false));
        TraceLog.debug("Plugin.LoginLogic", "onLoginSuccess Entry!");
        if (failedAccounts.contains(userName)) {
            failedAccounts.remove(userName);
        }
        saveCookie(res, userName);
        saveUserNameAndPwd(userName, pwd, this.isAutoLogin, isPwdChanged);
        saveAccountState(userName);
        saveQtIfNeeded(userName);
        saveTokenAccountAndQT(res, userName);
        this.trimLoginResult(res);
        TraceLog.debug("Plugin.LoginLogic", "[LoginCookieUtils info]" + " username="
                + AccountInfo.getUserName() + ", nick=" + AccountInfo.getNickName() + ", qid="
                + AccountInfo.getQid() + ", usermail=" + AccountInfo.getUserMail());
    
        // Sets the login-done preference.
        LoginPrefs.setLoginDone(this.context, true);
        TraceLog.debug("Plugin.LoginLogic", "login cost = " + (System.currentTimeMillis() - loginStartTime));

    }

    /**
     * Stores name, its account type and data.access_token in AccountInfo. A missing data object is
     * caught and logged after name and type were already set; a missing access_token stores an
     * empty string.
     */
    private void saveCookie(JSONObject res, String name) {
        if (res == null) {
            return;
        }
        try {
            AccountInfo.setUserName(name);
            AccountInfo.setAccountType(com.qihoo.gamecenter.sdk.common.account.AccountType.getType(name));
            JSONObject js = res.getJSONObject("data");
            String accessToken = js.optString("access_token", "");
            AccountInfo.setAccessToken(accessToken);
        } catch (Throwable t) {
            TraceLog.error("Plugin.LoginLogic", "save cookie data error! ", t);
        }
    }

    /**
     * Clears per-attempt settings and invalidates the current listener, so late results from an
     * earlier attempt are dropped. It leaves accountManager, targetAccount, failedAccounts,
     * pendingAccount, cachedQid, canAutoLogin, allowAutoRelogin and loginCallback as they are.
     */
    public void resetLoginState() {
        TraceLog.debug("Plugin.LoginLogic", "resetLoginState Entry!");
        setSharedListener(null);
        loginType = 0;
        credentials = null;
        hasTokenParam = false;
        isAutoLogin = false;
        userName = null;
        sessionKey = null;
        loginExtra1 = null;
        loginExtra2 = null;
        setSessionValid(true);
        setNewSessionState(true);
        // Only flags the guide callback; it stays in pendingTask until createPendingTask replaces
        // it.
        cancelPendingTask();
        hasStatReported = false;
        loginGuard.reset();
        loginRunner.reset();
    }

    /**
     * Snapshots the current fields into a new LoginParams, so later setter calls do not change
     * params already built. Tag and extra are set only when cmd is non-empty, so extra is ignored
     * without cmd.
     */
    public LoginParams buildLoginParam(boolean callUi, boolean closeActivity,
                                       String cmd, String extra) {
        LoginParams loginParam = new LoginParams();
        loginParam.setShowUi(callUi);
        if (!TextUtils.isEmpty(cmd)) {
            loginParam.setTag(cmd);
            loginParam.setExtraData(extra);
        }
        loginParam.setSessionKey(this.sessionKey);
        loginParam.setCloseLoginActivity(closeActivity);
        loginParam.setAccount(this.userName);
        loginParam.setLoginMethod(this.loginType);
        if (credentials != null) {
            // The credentials' password is passed as the auth mode.
            loginParam.setAuthMode(credentials.getPassword());
            loginParam.setToken(credentials.getToken());
        }
        if (!TextUtils.isEmpty(this.loginExtra1)) {
            // loginExtra1 holds the cached qt when tryAutoLogin or loginWithCachedQt set it, and
            // it travels as the callback id.
            loginParam.setCallbackId(loginExtra1);
        }
        if (!TextUtils.isEmpty(this.loginExtra2)) {
            loginParam.setLoginExtra2(loginExtra2);
        }
        return loginParam;
    }

    /**
     * True only when the merged user list has entries and no login account is saved in prefs;
     * false before createAccountManager.
     */
    public boolean hasCachedAccount() {
        if (accountManager == null) {
            return false;
        }
        if (accountManager.mergedUsers == null || accountManager.mergedUsers.size() <= 0
                || !TextUtils.isEmpty(LoginPrefs.getLoginAccount(context))) {
            return false;
        }
        return true;
    }

    /**
     * Decides from the last saved user whether a login can run without input. A 32-character saved
     * password means password login (type 2). Otherwise a qt cached under that name means token
     * login (type 4) with the qt in loginExtra1, and with neither it returns false. With
     * updateConfig false it only answers and changes nothing. Example: name "bob", empty password,
     * qt present, updateConfig true gives loginExtra1 = qt, type 4 if it was 0, userName "bob",
     * isAutoLogin false, and returns true.
     */
    public boolean tryAutoLogin(boolean updateConfig) {
        TraceLog.debug("Plugin.LoginLogic", "canAutoLoginBySdkSelf Entry! ", updateConfig);
        boolean canlogin = false;
        LoginUserList.UserEntry currUserInfo = accountManager.getLastSavedUser();
        TraceLog.debug("Plugin.LoginLogic", "canAutoLoginBySdkSelf currUserInfo = " + currUserInfo);
        if (currUserInfo != null) {
            String name = currUserInfo.getUsername();
            TraceLog.debug("Plugin.LoginLogic", "canAutoLoginBySdkSelf currUserInfo name= " + name);
            if (!TextUtils.isEmpty(name)) {
                canlogin = true;
                String savedPwd = currUserInfo.getPassword();
                TraceLog.debug("Plugin.LoginLogic", "canAutoLoginBySdkSelf currUserInfo pwd= ***");
                if (TextUtils.isEmpty(savedPwd) || savedPwd.length() != 32) {
                    UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
                    String qt = dbHelper.getQtByAccount(name);
                    if (!TextUtils.isEmpty(qt)) {
                        if (updateConfig) {
                            this.setLoginExtra1(qt);
                            // A login type already chosen is kept; only the unset value 0 is
                            // replaced.
                            if (this.getLoginType() == 0) {
                                this.setLoginType(4);
                            }
                        }
                        TraceLog.debug("Plugin.LoginLogic", "detect can auto login by cached qt!");
                    } else {
                        canlogin = false;
                    }
                } else {
                    TraceLog.debug("Plugin.LoginLogic", "detect can auto login by username and pwd!");
                    if (this.getLoginType() == 0) {
                        if (updateConfig) {
                            this.setLoginType(2);
                        }
                    }
                }
                // isAutoLogin is set false here, and checkShowWelcomeUi and statLoginResult read
                // it later.
                if (canlogin && updateConfig) {
                    this.setUserName(name);
                    this.setAutoLogin(false);
                }
            }
        }
        return canlogin;
    }

    /**
     * Delegates to the executor; no listener is registered and no stats are reported here.
     */
    public void loginWithRequest(LoginRequest request, String qid) {
        loginRunner.loginWithRequest(request, qid);
    }

    /**
     * Records userName in the account manager with the stored password value "auto"; pwd itself is
     * never stored, and isAuto is only logged.
     */
    private void saveUserNameAndPwd(String userName, String pwd, boolean isAuto, boolean updatePwd) {
        TraceLog.debug("Plugin.LoginLogic", "saveUserNameAndPwd Entry!");
        TraceLog.debug("Plugin.LoginLogic", "userName = " + userName);
        TraceLog.debug("Plugin.LoginLogic", "pwd = ***");
        TraceLog.debug("Plugin.LoginLogic", "isManualLogin = " + isAuto);
        TraceLog.debug("Plugin.LoginLogic", "isPwdChanged = " + updatePwd);
        TraceLog.debug("Plugin.LoginLogic", "logintype = " + this.loginType);
        String convertedPwd = "auto";
        LoginUserList.UserEntry currEntry = this.accountManager.getUser(userName);
        if (2 == this.loginType || currEntry != null && currEntry.hasValidPassword()) {
            TraceLog.debug("Plugin.LoginLogic", "convertedPwd = " + convertedPwd);
            this.accountManager.addUser(userName, convertedPwd);
        } else {
            this.accountManager.addUser(userName, "auto");
        }
    }

    /**
     * Saves userName as the login account, which makes hasCachedAccount return false from then on,
     * and sets the bind-execution flag.
     */
    private void saveAccountState(String userName) {
        LoginPrefs.saveLoginAccount(this.context, userName);
        LoginPrefs.putBoolean(this.context, "gamecenter_sdk_plugin_key_excute_bind", true);
    }

    /**
     * The account is linked to a qt only when the request carried a token param and AccountInfo
     * holds a non-empty qt.
     */
    private void saveQtIfNeeded(String userName) {
        if (this.hasTokenParam) {
            if (this.credentials != null) {
                TraceLog.debug("Plugin.LoginLogic", "Token param have data");
            }
            String token = AccountInfo.getQt();
            if (!TextUtils.isEmpty(token)) {
                TraceLog.debug("Plugin.LoginLogic", "save qt: ***");
                NetworkUtil.saveQtAccount(this.context, userName);
            }
        }
    }

    /**
     * A null userName shows nothing.
     */
    private void showLoginView(String userName, String noticeTips, String pwd) {
        if (userName != null) {
            LoginView.create(context, pwd).show(userName, noticeTips);
        }
    }

    /**
     * Stores name, access_token, qt and the whole result, with data.qid set to the current qid, in
     * the token database, and updates AccountInfo's token. All four values must be non-empty. A
     * missing data object or access_token leaves token null and skips the write.
     */
    private void saveTokenAccountAndQT(JSONObject res, String name) {
        TraceLog.debug("Plugin.LoginLogic", "saveTokenAccountAndQT Entry! account: " + name);
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
        if (dbHelper == null) {
            return;
        }
        String qt = AccountInfo.getQt();
        String resultStr = null;
        String token = null;
        try {
            JSONObject data = res.getJSONObject("data");
            token = data.getString("access_token");
            // This modifies res itself; trimLoginResult later removes the qid again.
            data.put("qid", AccountInfo.getQid());
            resultStr = res.toString();
        } catch (Exception e) {
            TraceLog.error("Plugin.LoginLogic", "saveTokenAccountAndQT Exception!", e);
        }

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(resultStr) && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(qt)) {
            dbHelper.addUserInfo(name, token, qt, resultStr);
            AccountInfo.setAccessToken(token);
        }

    }

    /**
     * Removes the top-level user object and data.qid in place, so later readers of res do not see
     * them; a null res is ignored.
     */
    private void trimLoginResult(JSONObject res) {
        TraceLog.debug("Plugin.LoginLogic", "trimLoginResult");
        if (res != null) {
            try {
                if (res.has("user")) {
                    res.remove("user");
                }
                JSONObject dataObj = res.optJSONObject("data");
                if (dataObj != null) {
                    if (dataObj.has("qid")) {
                        dataObj.remove("qid");
                    }
                }
            } catch (Exception e) {
                // 这里不用log，不会执行到
            }
        }
    }

    /**
     * Common exit for every executor result except those performLogin hands straight to the
     * caller. When unlocked, it marks the session as no longer new and not valid, then handles the
     * result at once. When locked, LoginReturnTask waits for the unlock on a new thread and posts
     * back to the handler, and LoginReturnPost clears sessionValid there.
     */
    private void onLoginReturn(final String account, final JSONObject res,
                                 final LoginListener listener) {
        TraceLog.debug("Plugin.LoginLogic", "onLoginReturn");
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        Handler handler = new Handler();
        // while login is locked, wait on a worker thread and finish on this thread's handler
        if (loginGuard.isLocked()) {
            new Thread(new LoginReturnTask(this, handler, account, res, listener)).start();
        } else {
            setNewSessionState(false);
            setSessionValid(false);
            onLoginResult(account, res, listener);
        }
    }

    /**
     * Handles a result only for the current listener. On success it saves the cookie, reports
     * login_end, then dispatches function 269 for targetAccount, shows the guide when guideFlag is
     * non-zero, or answers at once. On failure it may blank the account's qt, record the account
     * as failed and clear AccountInfo. In the dispatch and guide cases the listener is answered
     * later from their callbacks. Stats and cost are recorded whenever the listener check passes.
     */
    public void onLoginResult(final String account, final JSONObject res, final LoginListener listener) {

        if (!isListenerValidFor(listener))
            return;
        // The account is saved as the login account even when the login failed.
        LoginPrefs.saveLoginAccount(context, account);
        int errno = res.optInt("errno", -1);
        if (errno == 0) {
            saveCookie(res, account);
        }
        // hide_guide forces guideFlag to 0 and also blocks the guide below.
        boolean hideGuide = this.intent.getBooleanExtra("hide_guide", false);
        int guideFlag = this.getGuideFlag(hideGuide);
        if (errno != 0){
            // The executor decides whether a failed attempt invalidates the stored qt; the qt is
            // blanked, not deleted.
            if (loginRunner.shouldClearQt()) {
                UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
                dbHelper.updateTokenByAccount(account, "");
            }
            if (loginRunner.shouldRecordFailure()) {
                if (!failedAccounts.contains(account)) {
                    failedAccounts.add(account);
                }

            }
        }
        // guideUserCheck ends true only when a dispatch or guide callback will answer the listener
        // later; false leads to the immediate reply below.
        boolean guideUserCheck = errno == 0;
        if (guideUserCheck) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from", "host");
            map.put("re_status", "success");
            StatReporter.onEvent(context, "login_end", map);

            if (!TextUtils.isEmpty(targetAccount) && targetAccount.equals(account)) {
                Intent intent = new Intent();
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("function_code", 269);
                intent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", true));
                intent.putExtra("login_name", account);
                // The listener is answered from the dispatch callback, after the welcome check.
                NetworkUtil.dispatch(context, intent, new IDispatcherCallback() {

                    @Override
                    public void onFinished(String data) {
                            checkShowWelcomeUi(account, res);
                        listener.onResult(res);
                    }

                });
                // Cleared right after the dispatch starts, so the next success for that account
                // takes the normal path.
                targetAccount = null;
            } else {
                if (!hideGuide && guideFlag != 0) {
                    showGuide(account, listener, res, guideFlag);
                } else {
                    guideUserCheck = false;
                }
            }
        }
        if (!guideUserCheck) {
            setNewSessionState(false);
            if (errno != 0) {
                // A failed result clears the in-memory account info before the listener sees it.
                AccountInfo.clear();
            }
                checkShowWelcomeUi(account, res);
            listener.onResult(res);
        }
        statLoginResult(account, res);
        long endTime = System.currentTimeMillis();
        // Cost is measured from loginStartTime set in startLogin.
        com.qihoo.gamecenter.sdk.login.plugin.util.LoginCostStat.record(this.context, endTime - loginStartTime);
    }

    /**
     * Resets all login state, then configures a token login for qid if a qt is cached under it.
     * Because the reset sets loginType to 0, a true result means a qt was found and type 4 chosen.
     * An empty qid returns false without resetting anything.
     */
    public boolean loginWithCachedQt(String qid) {
        if (TextUtils.isEmpty(qid)) {
            return false;
        }
        resetLoginState();
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
        String qt = dbHelper.getQtByAccount(qid);
        if (!TextUtils.isEmpty(qt)) {
            setLoginExtra1(qt);
            if (getLoginType() == 0) {
                setLoginType(4);
            }
        }
        if (getLoginType() != 0) {
            setUserName(qid);
            return true;
        }
        return false;
    }


    /**
     * Shows the guide UI; the listener is answered later through the callback built by
     * createPendingTask.
     */
    private void showGuide(String account, LoginListener listener,
                           JSONObject res, int guideFlag) {
        LoginGuide guide = new LoginGuide(context,
                isCanAutoLogin(), isAllowAutoRelogin(), guideFlag);
        LoginGuide.GuideCallback pending = createPendingTask(listener, res, account);
        guide.show(account, pending);
    }

    /**
     * Only flags the task; its callbacks still decide by the listener check.
     */
    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    /**
     * Replaces any previous guide callback. Both callbacks drop their work when the listener is no
     * longer current, and saved limits the welcome check to one run whether close or result comes
     * first. onGuideClosed notifies loginCallback instead of the listener and returns false when
     * dropped.
     */
    private LoginGuide.GuideCallback createPendingTask(final LoginListener listener, final JSONObject res,
                                  final String account) {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        pendingTask = new LoginGuide.GuideCallback() {

            public boolean cancelled = false;
            public boolean saved = false;

            @Override
            public boolean onGuideClosed() {
                if (!isListenerValidFor(listener)) {
                    return false;
                }
                setNewSessionState(false);
                if (!saved) {
                        checkShowWelcomeUi(account, res);
                    saved = true;
                }
                // loginCallback is null unless setCurrentListener set it.
                if (loginCallback != null) {
                    loginCallback.onComplete();
                }
                return true;
            }

            @Override
            public void onGuideResult(JSONObject result) {
                if (!isListenerValidFor(listener)) {
                    return;
                }
                if (!saved) {
                        checkShowWelcomeUi(account, res);
                    saved = true;
                }
                listener.onResult(res);
            }

            @Override
            public void cancel() {
                cancelled = true;
            }

        };
        return pendingTask;
    }

    /**
     * Builds the stat map: account type from AccountType (1 mail, 2 phone, else user name), login
     * type, silent mode as trustAllCer and the last qid. On failure it adds errno and errmsg
     * mapped through LoginErrors. On success it also sends the account success event and each
     * bind-guide success event whose state is 1.
     */
    private void statLoginResult(String account, JSONObject res) {
        int errno = -1;
        String errmsg = "";
        try {
            errno = res.optInt("errno", -1);
            errmsg = res.optString("errmsg", "");
            errmsg = LoginErrors.getErrorMessage(errno, errmsg);
        } catch (Exception e) {
            TraceLog.error("Plugin.LoginLogic", "statOnLoginReturn Error!", e);
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("login_is_auto", this.isAutoLogin ? "false" : "true");
        int type = com.qihoo.gamecenter.sdk.common.account.AccountType.getType(account);

        paramMap.put("login_account_type", 1 == type ? "mail"
                : (2 == type ? "phone" : "user_name"));
        if (errno != 0) {
            paramMap.put("login_error_msg", errmsg);
            paramMap.put("login_error_no", errno + "");
        }
        // Set for failed results as well; resetLoginState clears it.
        hasStatReported = true;
        int fromtype = this.getLoginType();
        paramMap.put("login_from_type", fromtype + "");
        paramMap.put("trustAllCer", getSilentMode() ? "true" : "false");
        paramMap.put("lastqid", AccountInfo.getLastQid(this.context));
        CommonUtils.onStatEvent(context, errno == 0 ? "360sdk_login_success"
                : "360sdk_login_failed", paramMap);

        TraceLog.debug("LoginDebug", errno == 0 ? "====我是成功结果====type:" + fromtype : "失败了别找我好么,type=" + fromtype);
        TraceLog.debug("LoginDebug", "0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4使用token登录; 5:使用短信校验码登录");
        if (errno==0){
            CommonUtils.onStatEvent(context, StatEventIds.PLUGINMAIN_ACCOUNT_NOTSTRONG_SUCCESS, paramMap);
            if (BindGuideState.getPhoneGuideState(context) == 1) {
                CommonUtils.onStatEvent(context, StatEventIds.PLUGINMAIN_BIND_PHONE_GUIDE_SUCCESSS, paramMap);
            }
            if (BindGuideState.getMailGuideState(context) == 1) {
                CommonUtils.onStatEvent(context, StatEventIds.PLUGINMAIN_BIND_MAIL_GUIDE_SUCCESS, paramMap);
            }
        }
    }

    /**
     * Simple value holder; buildLoginParam reads only password and token, not userName.
     */
    public static class Credentials {

        public String userName = null;
        public String password = null;
        public String token = null;

        public Credentials(String userName, String password, String token) {
            this.userName = userName;
            this.password = password;
            this.token = token;
        }

        public String getPassword() {
            return password;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Called when the guide closes for the current listener, in place of a listener callback.
     */
    public interface LoginCallback {
        public void onComplete();
    }

    /**
     * Shows the welcome login view only for a successful result, and only when the login was
     * automatic or the intent asks for no-UI auto login, unless hide_wellcom is set.
     */
    private void checkShowWelcomeUi(String account, JSONObject res) {
        if (res == null) {
            return;
        }
        try {
            int errno = res.optInt("errno", -1);
            if (errno != 0) {
                TraceLog.debug("Plugin.LoginLogic", "login error return!");
                return;
            }
        } catch (Exception e) {
            TraceLog.error("Plugin.LoginLogic", "check show wellcome error!", e);
            return;
        }
        if (isAutoLogin || intent.getBooleanExtra("autologin_noui", false)) {
            if (!intent.getBooleanExtra("hide_wellcom", false)) {
                TraceLog.debug("Plugin.LoginLogic", "show Wellcome UI!");
                loginWithAccount(account, null);
            }
        }
    }

    /**
     * Returns 0 when the guide is hidden and 2 when the intent has no guide_flg. Otherwise it
     * returns the intent's guide_flg, with flag 2 cleared through NetworkUtil when mail or phone
     * is already bound.
     */
    private int getGuideFlag(boolean hideGuide) {
        if (hideGuide) {
            return 0;
        }
        if (!intent.hasExtra("guide_flg")) {
            return 2;
        }
        int d = intent.getIntExtra("guide_flg", 0);
        if (NetworkUtil.hasFlag(d, 2)) {
            boolean bindMail = com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.SmsBindUrls.isMailBound(context);
            boolean bindPhoneFromLocal = com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.SmsBindUrls.isPhoneBound(
                    context, AccountInfo.getQid());
            if (bindMail || bindPhoneFromLocal) {
                d = NetworkUtil.clearFlag(d, 2);
            }
        }
        return d;
    }

    /**
     * A result is handled only if the shared listener exists, has not been invalidated and is the
     * same object passed in; a newer login or resetLoginState therefore silences older ones.
     */
    private boolean isListenerValidFor(LoginListener listener) {
        if (this.sCurrentListener == null || this.sCurrentListener.isInvalid()) {
            TraceLog.debug("Plugin.LoginLogic", "current login listener is invalid");
            return false;
        }
        if (this.sCurrentListener != listener) {
            TraceLog.debug("Plugin.LoginLogic", "current login is a new one");
            return false;
        }
        return true;
    }
}
