/*
 * Provides a process-wide singleton that decides whether the cool-cloud login path is enabled,
 * chooses which of two function codes goes to each side, and launches the SDK login page. init
 * calls checkEnable, which sets enabled when the system UI version property contains 360 or the
 * app channel is in CoolCloudChannelConfig's cached set, and reports a stat event for each match.
 * isSupported returns false here, so init returns before creating the Handler, and handleIntent
 * and onCoolCloudResult have empty bodies. updateFunctionCodes must be called to apply the
 * preference; until then the two codes keep their initial values.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.SystemPropUtils;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginPageUtils;

import java.util.Set;

public class CoolCloudLoginManager
{
  public static CoolCloudLoginManager instance = new CoolCloudLoginManager();
  public Handler handler = null;
  public boolean enabled = false;

  /**
   * The two codes are always 257 and 268 in some order; updateFunctionCodes decides which side
   * gets which.
   */
  public int qikuFunctionCode = 257;
  public int qihooFunctionCode = 268;

  public static CoolCloudLoginManager getInstance()
  {
    return instance;
  }

  public void init(Context context)
  {
    TraceLog.debug("CoolCloudLoginManager", new Object[] { "init called!" });
    // checkEnable runs before the support check, so enabled and its stat events are set even when
    // init returns early.
    checkEnable(context);
    if (!isSupported())
    {
      TraceLog.debug("CoolCloudLoginManager", new Object[] { "need not init return!" });
      return;
    }
    handler = new Handler();
    TraceLog.debug("CoolCloudLoginManager", new Object[] { "init call e" });
  }

  public void updateFunctionCodes(Context context)
  {
    // When qiku is preferred the defaults swap to qiku 268 and qihoo 257; otherwise qiku gets 257
    // and qihoo gets 268.
    if (LoginPrefs.isQikuPreferred(context, true))
    {
      qikuFunctionCode = 268;
      qihooFunctionCode = 257;
    }
    else
    {
      qikuFunctionCode = 257;
      qihooFunctionCode = 268;
    }
    TraceLog.debug("CoolCloudLoginManager", "qiku func code: ", Integer.valueOf(qikuFunctionCode), " qihoo func code: ", Integer.valueOf(qihooFunctionCode));
  }

  public int getQihooFunctionCode()
  {
    return qihooFunctionCode;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void launchLoginPage(Context context)
  {
    // A null context does nothing, because both reading resources and starting the activity need
    // it.
    if (context == null)
      return;
    String pageUrl = LoginPageUtils.getPageUrl(context);
    Intent intent = new Intent();

    intent.putExtra("function_code", 2049);
    intent.putExtra("is_in_sdk_call", true);
    int ori = context.getResources().getConfiguration().orientation;
    // Only landscape yields true; portrait and undefined orientations both give false.
    boolean screen_orientation = ori == Configuration.ORIENTATION_LANDSCAPE;
    intent.putExtra("screen_orientation", screen_orientation);
    intent.putExtra("page_url", pageUrl);
    intent.putExtra("page_from", "login");

    NetworkUtil.startActivity(context, intent, null);
  }

  private void checkEnable(Context mContext)
  {
    boolean isInChannels = false;
    boolean isIn360OS = false;
    TraceLog.debug("CoolCloudLoginManager", new Object[] { "init enable coolcloud login" });
    if (isIn360OS())
    {
      isIn360OS = true;
      TraceLog.debug("CoolCloudLoginManager", new Object[] { "in 360OS" });
      StatReporter.onEvent(mContext, "360sdk_common_qiku_device_init");
    }
    Set mChannelsCfg = CoolCloudChannelConfig.getChannels(mContext);

    TraceLog.debug("CoolCloudLoginManager", new Object[] { "channel cfg: ", mChannelsCfg });

    // Both checks run even when the OS check has already matched, so both stat events can fire in
    // a single init.
    if ((mChannelsCfg != null) && (!mChannelsCfg.isEmpty()) && (mChannelsCfg.contains(CommonUtils.getChannel(mContext))))
    {
      isInChannels = true;
      TraceLog.debug("CoolCloudLoginManager", new Object[] { "in channel config" });
      StatReporter.onEvent(mContext, "360sdk_common_qiku_channel_init");
    }

    if ((isIn360OS) || (isInChannels))
      enabled = true;
    else
      enabled = false;

    TraceLog.debug("CoolCloudLoginManager", new Object[] { "coolcloud login enable: ", Boolean.valueOf(enabled), " !" });
  }

  private boolean isIn360OS()
  {
    // The property only has to contain the substring 360 anywhere in it; an empty or missing value
    // counts as not 360OS.
    String sys_368 = "ro.build.uiversion";
    String uiversion = SystemPropUtils.get(sys_368);
    if ((!TextUtils.isEmpty(uiversion)) && (uiversion.contains("360")))
      return true;
    return false;
  }

  public void handleIntent(ControlHost controlHost, Intent intent)
  {
  }

  /**
   * Fixed at false, which keeps init from ever creating the handler.
   */
  public boolean isSupported()
  {
    return false;
  }

  public void onCoolCloudResult(Context context, LoginRefreshCallback callback)
  {
  }
}
