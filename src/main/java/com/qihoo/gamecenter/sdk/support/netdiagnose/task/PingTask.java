/*
 * Runs the system ping command with two packets against a host and logs its output indented one
 * level, after checking the host is set and well formed and that the network is available.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.regex.Pattern;

public class PingTask extends NetDiagnoseTask {
  /**
   * Allows only letters, digits, '.', '_', ':', '%' and '-', which covers host names, IPv4 and
   * IPv6 with a zone suffix; spaces or any other character reject the host.
   */
  private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9._:%\\-]+");

  public String host;
  public PingTask(String host) {
    this.host = host;
  }

  @Override
  public TaskResult doExec() {
    TraceLog.debug("PingTask", "doExec entry!");
    log(FLAG_BOTH, "", "ping ", host, ":\n");
    TaskResult result = new TaskResult();
    if (TextUtils.isEmpty(host)) {
      result.message = "未指定host\n";
      return result;
    }

    if (!isValidHost(host)) {
      result.message = "host格式不正确\n";
      return result;
    }

    if (!isNetAvailable()) {
      result.message = "没有可用的网络链接";
      return result;
    }

    String cmd = "ping -c 2 " + host;
    String msg = runCommand(cmd);
    msg = msg + "\n";
    log(FLAG_BOTH, "", Indent.indent(msg, 1));

    // Success is set whatever the command printed; failures show only in the logged output.
    result.success = true;
    return result;
  }

  private static boolean isValidHost(String value) {
    // A leading '-' is rejected so the value can't be read as a ping option.
    return !value.startsWith("-") && HOST_PATTERN.matcher(value).matches();
  }
}
