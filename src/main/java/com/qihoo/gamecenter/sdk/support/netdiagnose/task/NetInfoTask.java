/*
 * Writes a snapshot of the device's network state to the diagnose log. The snapshot covers every
 * interface address, the active connection type and Wi-Fi MAC, gateway and DNS details for mobile
 * or Wi-Fi, the external IP and the TrafficStats counters. doExec runs these steps in that fixed
 * order inside one try. With no active network it stops after the interface list with success
 * false, and any exception is logged and also leaves success false. ipToString formats DHCP
 * addresses for the Wi-Fi branch, and getExternalIp supplies the external IP line.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SystemPropUtils;
import com.qihoo.gamecenter.sdk.support.cert.CertUpdateTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Enumeration;

public class NetInfoTask extends NetDiagnoseTask {
  @Override
  public TaskResult doExec() {
    TraceLog.debug("GetNetInfoTask", "doExec entry!");
    TaskResult result = new TaskResult();
    try {
      // Set once any address is printed, so an empty interface list still yields an explicit
      // "none" line.
      boolean hasNetInterface = false;
      log(FLAG_BOTH, "", "网络接口列表:\n");
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      // getNetworkInterfaces may return null, hence the null check before iterating.
      while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = networkInterfaces.nextElement();
        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
        while (inetAddresses != null && inetAddresses.hasMoreElements()) {
          InetAddress inetAddress = inetAddresses.nextElement();
          // One line per address, so an interface holding both an IPv4 and an IPv6 address appears
          // twice.
          String msg = networkInterface.getDisplayName() + " : " + inetAddress.getHostAddress();
          log(FLAG_BOTH, "", Indent.indent(msg, 1), "\n");
          hasNetInterface = true;
        }
      }

      if (!hasNetInterface) {
        log(FLAG_BOTH, "", Indent.indent("无\n", 1));
      }

      ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      // Returning here skips setting success, so the result reports failure without a message.
      if (ni == null) {
        log(FLAG_BOTH, "", "没有可用的网络连接！\n");
        return result;
      }
      int type = ni.getType();
      log(FLAG_BOTH, "", "网络连接类型: ", ni.getTypeName(), " (", type, ")\n");
      // Fetched whatever the connection type, so the MAC line is also written on mobile
      // connections.
      WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
          log(FLAG_BOTH, "", "物理地址: ", connectionInfo.getMacAddress(), "\n");
        }
      }
      if (ConnectivityManager.TYPE_MOBILE == type) {
        log(FLAG_BOTH, "", "Mobile type: ", ni.getSubtypeName(), "\n");
        // On mobile the gateway and DNS come from system properties and are logged as returned,
        // even if empty.
        log(FLAG_BOTH, "", "Gateway: ", SystemPropUtils.getProperty("net.rmnet0.gw"), "\n");
        log(FLAG_BOTH, "", "DNS1: ", SystemPropUtils.getProperty("net.dns1"), "\n");
        log(FLAG_BOTH, "", "DNS2: ", SystemPropUtils.getProperty("net.dns2"), "\n");
      } else if (ConnectivityManager.TYPE_WIFI == type) {
        // DhcpInfo keeps each address as an int, converted to dotted form by ipToString.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        log(FLAG_BOTH, "", "IP: ", ipToString(dhcpInfo.ipAddress), "\n");
        log(FLAG_BOTH, "", "Mask: ", ipToString(dhcpInfo.netmask), "\n");
        log(FLAG_BOTH, "", "Gateway: ", ipToString(dhcpInfo.gateway), "\n");
        log(FLAG_BOTH, "", "DHCP: ", ipToString(dhcpInfo.serverAddress), "\n");
        log(FLAG_BOTH, "", "DNS1: ", ipToString(dhcpInfo.dns1), "\n");
        log(FLAG_BOTH, "", "DNS2: ", ipToString(dhcpInfo.dns2), "\n");
        log(FLAG_BOTH, "", "Lease: ", dhcpInfo.leaseDuration, "s\n");
      } else {
        log(FLAG_BOTH, "", "未知的网络类型: ", type, "\n");
      }

      // A null or empty result is replaced by a failure placeholder so the line is never blank.
      String ip = getExternalIp();
      if (TextUtils.isEmpty(ip)) {
        ip = "获取失败";
      }

      log(FLAG_BOTH, "", "外网IP: ", ip, "\n");

      log(FLAG_BOTH, "", "流量统计信息：\n");
      StringBuilder sb = new StringBuilder();
      // The integer formatter groups digits for the default locale, e.g. 1234567 becomes
      // "1,234,567" in an English locale.
      NumberFormat numberFormat = NumberFormat.getIntegerInstance();
      long mobileTxBytes = TrafficStats.getMobileTxBytes();
      // Each counter returns TrafficStats.UNSUPPORTED when the device can't report it, and that
      // line is then left out.
      if (mobileTxBytes != TrafficStats.UNSUPPORTED) {
        sb.append("MobileTxBytes: ").append(numberFormat.format(mobileTxBytes)).append("\n");
      }
      long mobileTxPackets = TrafficStats.getMobileTxPackets();
      if (mobileTxPackets != TrafficStats.UNSUPPORTED) {
        sb.append("MobileTxPackets: ").append(numberFormat.format(mobileTxPackets)).append("\n");
      }
      long mobileRxBytes = TrafficStats.getMobileRxBytes();
      if (mobileRxBytes != TrafficStats.UNSUPPORTED) {
        sb.append("MobileRxBytes: ").append(numberFormat.format(mobileRxBytes)).append("\n");
      }
      long mobileRxPackets = TrafficStats.getMobileRxPackets();
      if (mobileRxPackets != TrafficStats.UNSUPPORTED) {
        sb.append("MobileRxPackets: ").append(numberFormat.format(mobileRxPackets)).append("\n");
      }
      long totalTxBytes = TrafficStats.getTotalTxBytes();
      if (totalTxBytes != TrafficStats.UNSUPPORTED) {
        sb.append("TotalTxBytes: ").append(numberFormat.format(totalTxBytes)).append("\n");
      }
      long totalTxPackets = TrafficStats.getTotalTxPackets();
      if (totalTxPackets != TrafficStats.UNSUPPORTED) {
        sb.append("TotalTxPackets: ").append(numberFormat.format(totalTxPackets)).append("\n");
      }
      long totalRxBytes = TrafficStats.getTotalRxBytes();
      if (totalRxBytes != TrafficStats.UNSUPPORTED) {
        sb.append("TotalRxBytes: ").append(numberFormat.format(totalRxBytes)).append("\n");
      }
      long totalRxPackets = TrafficStats.getTotalRxPackets();
      if (totalRxPackets != TrafficStats.UNSUPPORTED) {
        sb.append("TotalRxPackets: ").append(numberFormat.format(totalRxPackets)).append("\n");
      }

      // The whole counter block is indented at once; Indent trims the pad after the final newline.
      log(FLAG_BOTH, "", Indent.indent(sb.toString(), 1));
      log(FLAG_BOTH, "", "\n");
      result.success = true;
    } catch (Throwable e) {
      e.printStackTrace();
      TraceLog.error("GetNetInfoTask", "exec error: ", e);
      log(FLAG_BOTH, "ERROR_GetNetInfoTask", "exec error: ", e, "\n");
    }
    return result;
  }

  private String ipToString(int ip) {
    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." +  (ip >> 24 & 0xFF);
  }

  /**
   * Delegates to CertUpdateTask.getUpdatedIpCompat; the caller handles a null or empty value.
   */
  private String getExternalIp() {
    return CertUpdateTask.getUpdatedIpCompat(getContext());
  }
}
