/*
 * Sends a plain HTTP/1.1 GET for "/" to port 80 of the given host over a raw socket, reads the
 * response until the server closes the connection, and logs the raw text with the elapsed
 * milliseconds. A missing host or unavailable network returns early with a message and success
 * false. Any exception is logged and leaves success false, and the streams and socket are closed
 * in finally on every path.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpTestTask extends NetDiagnoseTask {
  public String host;
  public HttpTestTask(String host) {
    this.host = host;
  }

  @Override
  public TaskResult doExec() {
    TraceLog.debug("HttpTestTask", "doExec entry!");
    TaskResult result = new TaskResult();
    if (TextUtils.isEmpty(host)) {
      result.message = "未指定host\n";
      return result;
    }
    if (!isNetAvailable()) {
      result.message = "没有可用的网络链接";
      return result;
    }

    Socket socket = null;
    InputStream in = null;
    OutputStream out = null;
    try {
      socket = new Socket(host, 80);
      // The 15000 ms read timeout bounds each blocking read, so a silent server makes the task
      // fail instead of hanging.
      socket.setSoTimeout(15000);
      out = socket.getOutputStream();
      in = socket.getInputStream();
      log(FLAG_BOTH, "", "发送HTTP GET请求到: ", host, "\n");
      // "Connection: close" makes the server end the stream after one response, which is what
      // stops the read loop below; a kept-alive connection would block until the timeout.
      String content = "GET / HTTP/1.1\r\n" +
          "Host: " + host + "\r\n" +
          "Connection: close\r\n" +
          "\r\n";
      // Timing starts before the write, so cost covers sending the request and receiving the full
      // response.
      long start = System.currentTimeMillis();
      out.write(content.getBytes());
      out.flush();

      byte[] buf = new byte[4096];
      int readCount = 0;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // read returns -1 at end of stream, which ends the loop once the server closes.
      while ((readCount = in.read(buf)) > 0) {
        bos.write(buf, 0, readCount);
      }
      // Bytes are decoded with the platform default charset and logged unparsed, headers included.
      String responseMsg = new String(bos.toByteArray());
      long cost = System.currentTimeMillis() - start;
      log(FLAG_BOTH, "", "HTTP服务器响应（耗时：", cost, "ms）:\n");
      log(FLAG_BOTH, "", responseMsg, "\n");
      result.success = true;
    } catch (Throwable e) {
      e.printStackTrace();
      TraceLog.debug("HttpTestTask", "exec error: ", e);
      log(FLAG_BOTH, "ERROR_HttpTestTask", "exec error: ", e, "\n");
    } finally {
        // Each close has its own try so a failure in one still lets the others run.
        if (out != null) {
            try {
                out.close();
            } catch (Throwable throwable) {

            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (Throwable throwable) {

            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable throwable) {

            }
        }
    }

    return result;
  }
}
