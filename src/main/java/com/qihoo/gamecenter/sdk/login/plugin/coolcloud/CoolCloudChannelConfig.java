/*
 * Reads a JSON array of channel strings from the value stored under "channels" in the
 * coolcloud_config settings and caches it as a static set. The set is built once, on the first
 * call.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class CoolCloudChannelConfig
{
  public static HashSet channels;

  public static Set getChannels(Context context)
  {
    // The first call fixes the set for the process. Later calls return the cached set unchanged,
    // even if the stored value changes afterwards.
    if (channels != null)
      return channels;
    channels = new HashSet();
    String channelsJson = SpUtils.getString(context, "channels", "", "coolcloud_config");
    try
    {
      // If parsing fails, the error is logged and the set keeps any entries added before the
      // failure. That set is still cached and returned from then on.
      JSONArray array = new JSONArray(channelsJson);
      for (int i = 0; i < array.length(); i++)
      {
        String channel = array.getString(i);
        // Empty entries are skipped.
        if (!TextUtils.isEmpty(channel) && !channels.contains(channel))
          channels.add(channel);
      }
    }
    catch (Throwable e)
    {
      TraceLog.debug("CoolCloudConfigUpdate", "get coolcloud channels error!", e);
    }
    return channels;
  }
}
