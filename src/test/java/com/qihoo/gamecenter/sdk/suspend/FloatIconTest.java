/*
 * Covers the floating icon the SDK lays over the game's content view and the menu it opens.
 * StandInServer serves five menu entries, one account and, in one test, a coupon. showIcon sets
 * the game's activity, waits for the float info, then runs the three-second delay before the icon
 * appears. click opens the menu if it is hidden and taps the entry with a given title. The tests
 * check stat events, menu reloads, the page or activity each entry starts, a login that goes on to
 * the wallet, offline behaviour, and what a forbidden service in the manifest does.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLayer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDataManager;
import com.qihoo.gamecenter.sdk.suspend.appcheck.AppCheck;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // The gift entry carries params with tab 2, and the clock entry is the one used to test
        // opening while offline.
        server.state.put("suspend.menu", new JSONArray()
                .put(new JSONObject().put("type", "float_wallet").put("title", "钱包"))
                .put(new JSONObject().put("type", "float_board").put("title", "公告"))
                .put(new JSONObject().put("type", "float_gift").put("title", "礼包").put("pkg_name", "com.game.gift")
                        .put("package_name", "com.game.gift").put("activity_name", "com.game.gift.Main")
                        .put("params", new JSONObject().put("tab", 2)))
                .put(new JSONObject().put("type", "alarm_clock").put("title", "闹钟").put("pkg_name", "com.game.clock")
                        .put("package_name", "com.game.clock").put("activity_name", "com.game.clock.Main"))
                .put(new JSONObject().put("type", "float_activity").put("title", "活动").put("pkg_name", "com.game.act")
                        .put("package_name", "com.game.act").put("activity_name", "com.game.act.Main")));
        // The account the wallet test signs in with on the login screen.
        LoginEndpoints.addAccount(server, "alice", "secret");
        // Clearing the token DB singleton lets this test's database be built again.
        UserTokenDbHelper.instance = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // AppCheck keeps its UI state in static fields; a test that set an activity and ended before
        // the 3 s delayed menu load ran (its looper is cleared) leaves delayPending set for good
        AppCheck.delayPending = false;
        // Both AppCheck flags are static; clearing them makes showIcon's delayed load run again in
        // this test.
        AppCheck.floatShowing = false;
    }

    @After
    public void stop() {
        Matrix.destroy(game);
        AccountInfo.clear();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to twenty seconds of real time, sleeping 20 ms and draining the main looper
        // each round so work that background threads post back can run; the final assert fails if
        // the time runs out.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ViewGroup icon() {
        // Found by tag in the content view; null whenever the icon is not attached.
        return ((ViewGroup) game.findViewById(android.R.id.content)).findViewWithTag(FloatingIconManager.VIEW_TAG);
    }

    /** Sets the game's activity up and waits for the icon, which comes 3 s after the float info. */
    private ViewGroup showIcon() throws InterruptedException {
        Matrix.setActivity(game, null, false);
        // floatWindow is set once the float info has arrived; the icon is still missing until the
        // delay runs.
        waitFor(() -> AppCheck.getInstance().floatWindow != null);
        ShadowLooper.idleMainLooper();
        assertNull(icon());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> icon() != null);
        return icon();
    }

    private void click(String title) {
        // Child 1 is the menu and child 0 opens it; the menu is only opened when hidden, so
        // back-to-back clicks don't close it again.
        ViewGroup menu = (ViewGroup) icon().getChildAt(1);
        if (menu.getVisibility() != View.VISIBLE) {
            icon().getChildAt(0).performClick();
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Entries match on their exact TextView text; if none matches, an AssertionError names
            // the missing title.
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void initShowsTheIconAfterTheMenuLoadsAndDestroyRemovesIt() throws Exception {
        showIcon();
        // All five served entries are loaded, whatever their types.
        assertEquals(5, AppCheck.menuList.size());
        waitFor(() -> "https://bbs.gamecenter.example/forum.html".equals(SupportConfig.getBbsUrl(game)));
        click("公告");
        // After the click, the recent stat events include one named for the wallet entry and one
        // for showing the alarm clock item.
        assertTrue(events().contains("360FloatSdk_show_after_click_float_wallet"));
        assertTrue(events().contains("360sdk_support_base_floaticon_show_menu_item_alarm_clock"));

        // The next menu load gets a single entry, which shows that prefetch fetches the menu
        // again.
        server.state.put("suspend.menu", new JSONArray().put(new JSONObject().put("type", "float_board").put("title", "公告")));
        AccountInfo.setAccessToken("token");
        Matrix.prefetch(game, new Intent());
        ShadowLooper.idleMainLooper();
        // The reload also waits three seconds of looper time before menuList changes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> AppCheck.menuList != null && AppCheck.menuList.size() == 1);

        Matrix.destroy(game);
        // Destroying the SDK takes the icon out of the content view.
        assertNull(icon());
    }

    @Test
    public void menuItemsOpenTheirPages() throws Exception {
        showIcon();
        BulletinDataManager.getInstance().add("https://bbs.gamecenter.example/match.html");
        click("公告");
        // Once a bulletin URL is added, the board entry opens that URL as page_url.
        assertEquals("https://bbs.gamecenter.example/match.html", shadowOf(game).getNextStartedActivity().getStringExtra("page_url"));

        click("礼包");
        Intent gift = shadowOf(game).getNextStartedActivity();
        assertEquals("com.game.gift.Main", gift.getComponent().getClassName());
        assertEquals("com.game.gift", gift.getStringExtra("pkg_name"));
        // The entry's params arrive nested under a params key inside the params extra, so tab is
        // read two levels down.
        assertEquals(2, new JSONObject(gift.getStringExtra("params")).getJSONObject("params").getInt("tab"));

        click("钱包");
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(257, login.getIntExtra("function_code", 0));
        // Without a login the wallet starts only the login screen, function code 257, and nothing
        // more.
        assertNull(shadowOf(game).getNextStartedActivity());
        // the wallet goes on once the user signed in on the login screen
        server.state.put("pay.coupons", new JSONArray().put(new JSONObject().put("code", "C1").put("balance", "100")
                .put("valid_end", LocalDate.now().plusDays(1).toString()).put("coupon_status", "1")
                .put("valid_apps", new JSONArray().put("all"))).toString());
        // the login sends the device's mid, made from its id
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The login screen is built from the intent the wallet click started, so its callback
        // leads back to the wallet.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, login).setup().get();
        LoginTestSupport.type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        LoginTestSupport.type(screen, LoginLayer.TAG_PASSWORD, "secret");
        LoginTestSupport.click(screen, "登录");
        // After the login, skip dismisses the next screen, and the wallet start follows when the
        // flow ends.
        LoginTestSupport.click(screen, "跳过");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent wallet = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet's function code 1030 sits inside the nested params extra and not in
        // function_code.
        assertEquals(1030, new JSONObject(wallet.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
        // the wallet tab of the user, with the coupon count; a coupon that ends tomorrow ends soon
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, wallet).setup().get();
        assertEquals(AccountInfo.getQid(), page.getIntent().getStringExtra("qihoo_user_id"));
        TextView count = page.getWindow().getDecorView().findViewWithTag("setting");
        ListView coupons = page.getWindow().getDecorView().findViewWithTag("records");
        // The count text and the list are found by tag; both fill in only after the coupons load.
        waitFor(() -> "可用代金券：1张".contentEquals(count.getText()) && coupons.getAdapter().getCount() == 1);
        // The coupon's end date is tomorrow, so it is treated as ending soon.
        assertEquals("soon", ((Coupon) coupons.getAdapter().getItem(0)).getStatus());

        // the activity item goes on to its launch without a second login
        click("活动");
        // The login from this test is still in place, so no second login screen comes first.
        assertEquals("com.game.act.Main", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkOnlyTheAlarmClockOpens() throws Exception {
        showIcon();
        // No active network makes the SDK see the device as offline.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click("礼包");
        // The gift entry starts nothing offline and shows the network toast.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("网络环境不通，请检查后重试", ShadowToast.getTextOfLatestToast());
        click("闹钟");
        // The alarm clock entry still launches its activity without a network.
        assertEquals("com.game.clock.Main", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Keeps element 0 of each recent stat event, the event name the assertions look for.
     */
    private static List<Object> events() {
        List<Object> ids = new ArrayList<>();
        for (Object[] event : StatReporter.getRecentEvents()) {
            ids.add(event[0]);
        }
        return ids;
    }

    @Test
    public void aForbiddenComponentInTheManifestStopsTheApp() throws Exception {
        ServiceInfo service = new ServiceInfo();
        service.name = "com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService";
        android.content.pm.PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        service.packageName = game.getPackageName();
        service.applicationInfo = info.applicationInfo;
        // Lists QRemoteService as a service of the game's own package, which is what the SDK
        // checks for.
        info.services = new ServiceInfo[]{service};
        Matrix.setActivity(game, null, false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The config-error toast names the service it found.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("SDK配置错误：检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService"));
        // Two seconds of looper time later a RuntimeException with a message is thrown out of the
        // main looper.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS));
        assertNotNull(crash.getMessage());
        waitFor(() -> AppCheck.getInstance().floatWindow != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Even after the crash, the float window and the icon still come up.
        waitFor(() -> icon() != null);
    }
}
