/*
 * The example host game (a stand-in for a game and its host SDK, which can't be had): it creates the three
 * channel plugins as the host would, forwards its lifecycle to them, and calls init, login, logout, pay, the
 * back press and the role reports, printing what comes back. Run it with `mvn -q test -Dtest=ExampleRun`.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.synono.sdk.core.proxy.plugin.channel.APIPlugin;
import com.synono.sdk.core.proxy.plugin.channel.PayPlugin;
import com.synono.sdk.core.proxy.plugin.channel.UserPlugin;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

public class ExampleGameActivity extends Activity {
    final APIPlugin api = new APIPlugin();
    final UserPlugin user = new UserPlugin();
    final PayPlugin payPlugin = new PayPlugin();

    static void print(String text) {
        System.out.println("[example] " + text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // what the host does from the game's Application
        api.attachBaseContext(getApplication());
        api.applicationOnCreate(getApplication());
        user.initUser(getApplication());
        payPlugin.initPay(getApplication());
        SDKGlobalListenerHelper.getInstance().setInnerSDKGlobalListener((code, data, error) -> print("global listener: " + code));
        api.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        api.onResume(this);
    }

    @Override
    protected void onPause() {
        api.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        api.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike Activity's own onBackPressed, this override never calls super, so the platform's
        // default back handling does not run and the press goes only to the API plugin.
        api.onBackPressed(this, handled -> print("back press handled: " + handled));
    }

    public void init() {
        api.init(this, new InitListener() {
            @Override
            public void onInitSuccess() {
                JYSDK.getInstance().setSDKInited(true);
                JYSDK.getInstance().setContextActivity(ExampleGameActivity.this);
                print("init success");
            }
        });
    }

    public void roleReports() {
        JYGameInfo info = new JYGameInfo().setServer("s1", "一区").setRole("r1", "勇者", "1", "0", "1700000000");
        GameInfoHelper.getInstance().setGameInfo(info);
        user.createRole(info);
        user.enterGame(info);
        user.roleLevel(info.setRole("r1", "勇者", "2", "0", "1700000000"));
    }

    public void login() {
        user.login(this, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                print("login success: user " + userInfo.getUserId());
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                print("login failure: " + code + " " + msg);
            }
        });
    }

    public void logout() {
        user.logout(this, () -> print("logout success"));
    }

    public void pay(String notifyUrl) {
        SDKChannelConfigHelper.getInstance().setSDKChannelConfigValue(payPlugin.NOTIFY_URL, notifyUrl);
        SDKConfigHelper.getInstance().setSDKConfigValue("pid", "1001");
        payPlugin.pay(this, new PayOrderData(6, "60钻石", "gem60", "order-extra"), new PayListener() {
            @Override
            public void onPaySuccess(PayOrderData payInfo) {
                print("pay success: " + payInfo.getProductId());
            }

            @Override
            public void onPayCancel(PayOrderData payInfo) {
                print("pay cancelled: " + payInfo.getProductId());
            }

            @Override
            public void onPayFailure(PayOrderData payInfo, int code, String msg) {
                print("pay failure: " + code + " " + msg);
            }
        });
    }
}
