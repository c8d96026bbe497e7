/*
 * Checks whether a host answers by running up to 30 single-packet ping commands through
 * runCommand, stopping at the first attempt whose summary line does not show 100% loss. doExec
 * refuses an empty host or an unavailable network before any ping runs. Each attempt's timeout
 * grows with the attempt number and is longer off wifi. parsePingOutput turns each output into a
 * PingResult, whose sender is logged to both sinks per attempt. Every raw output is collected and
 * written to the stream only once the loop ends.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class TracerouteTask extends NetDiagnoseTask {

    /**
     * reachable comes from the ping summary line, from holds the sender text, and raw holds the
     * whole command output. The private constructor leaves creation to this class.
     */
    public static class PingResult {
        public boolean reachable = false;
        public String from = "";
        public String raw = "";

        private PingResult() {
        }
    }

    /**
     * 域名
     */
    public String host;

    public TracerouteTask(String host) {
        this.host = host;
    }

    /**
     * An empty host fails with an empty message, and no network fails with a notice. Otherwise
     * success is pingTrace's result, which is true whenever the loop finishes without throwing,
     * even if no attempt reached the host.
     */
    @Override
    public NetDiagnoseTask.TaskResult doExec() {
        TraceLog.debug("TracerouteTask", "doExec entry!");
        NetDiagnoseTask.TaskResult result = new TaskResult();
        if (TextUtils.isEmpty(host)) {
            result.message = "";
            return result;
        }
        if (!isNetAvailable()) {
            result.message = "没有可用的网络链接";
            return result;
        }
        result.success = this.pingTrace(host);
        log(NetDiagnoseTask.FLAG_BOTH, "", "\n"); //空一行
        return result;
    }

    private boolean pingTrace(String host) {
        try {
            log(NetDiagnoseTask.FLAG_BOTH, "", "Trace to ", host);
            // Sent with FLAG_CALLBACK only, so the waiting notice reaches the listener but not the
            // stream.
            log(NetDiagnoseTask.FLAG_CALLBACK, "", "（此处可能比较耗时，请耐心等待）");
            log(NetDiagnoseTask.FLAG_BOTH, "", ":\n");
            StringBuilder build4log = new StringBuilder();
            for (int i = 1; i <= 30; i++) {
                // Integer division: attempts 1–9 give 3, 10–19 give 4, 20–29 give 5 and attempt 30
                // gives 6. Wifi is checked again on every attempt, so attempt 25 on a mobile
                // network gets 7.
                int timeout = 3 + i / 10; //超时时间
                if (!isWifiNetwork()) {
                    timeout += 2; //如果非wifi网络，加2秒超时时间
                }
                String command = "ping -c 1 -w " + timeout + "" + host;
                log(NetDiagnoseTask.FLAG_BOTH, "", Indent.indent(i + ". ", 1));
                command = String.format(command, i);
                build4log.append("")
                        .append(timeout)
                        .append("")
                        .append(i);
                build4log.append(" :\n");
                String output = runCommand(command);
                PingResult ping = parsePingOutput(output);
                log(NetDiagnoseTask.FLAG_BOTH, "", Indent.indent(ping.from, 1), "\n");
                build4log.append("")
                        .append(ping.raw).append("\n");
                // The first reachable attempt ends the loop; otherwise all 30 attempts run.
                if (ping.reachable) {
                    log(NetDiagnoseTask.FLAG_BOTH, "", Indent.indent(host, 2), "\n");
                    break;
                }
            } //for

            log(NetDiagnoseTask.FLAG_STREAM, "", "");
            log(NetDiagnoseTask.FLAG_STREAM, "", Indent.indent(build4log.toString(), 1));
            return true;
        } catch (Throwable t) {
            TraceLog.error("TracerouteTask", "pingTrace error: ", t);
            log(NetDiagnoseTask.FLAG_BOTH, "ERROR_TracerouteTask", "pingTrace error:", t, "\n");
        }
        return false;
    }

    /**
     * 分析 ping 输出。
     */
    private PingResult parsePingOutput(String output) {
        // Matching uses a lowercased copy of each line, but the substrings are cut from the
        // original line. When several lines contain "from", the last one sets from.
        PingResult result = new PingResult();
        result.raw = output;
        if (!TextUtils.isEmpty(output)) {
            String[] array = output.split("\n");
            if (array != null && array.length > 0) {
                for (String line : array) {
                    String token = line.toLowerCase();
                    TraceLog.debug("TracerouteTask", "tmp: ", token);
                    if (token.contains("from")) {
                        int i = token.indexOf("from ") + 5;
                        int j = token.indexOf(" ", i);
                        if (j > 0) {
                            StringBuilder from = new StringBuilder();
                            from.append(line.substring(i, j));
                            i = j + 1;
                            j = token.indexOf(" ", i);
                            String ip = "";
                            if (j > 0) {
                                ip = line.substring(i, j);
                            } else {
                                ip = line.substring(i);
                            }
                            if (ip.startsWith("(")) {
                                from.append(ip);
                            }
                            result.from = from.toString();

                        } else {
                            result.from = line.substring(i);
                        }
                    }
                    // A summary such as "1 packets transmitted, 1 received, 0% packet loss" sets
                    // reachable; any "100%" clears it. Output with no summary line leaves it
                    // false.
                    if (token.contains("transmitted") && token.contains("received") && token.contains("loss")) {
                        //5 packets transmitted, 3 received, 40% packet loss, time 3998ms
                        if (token.contains("100%")) {
                            result.reachable = false;
                        } else {
                            result.reachable = true;
                        }
                    }
                } //for
            }
        }
        return result;
    }

}
