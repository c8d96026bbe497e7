/*
 * Probes which SSL/TLS versions port 443 of a host will negotiate, and logs the agreed protocol
 * and each peer certificate's details. doExec tries the protocols array in order, and testProtocol
 * opens a fresh socket limited to one version for each try. testProtocol catches and logs its own
 * errors, so a failing version doesn't stop the loop, and doExec still reports success. The
 * trustManager field is passed into every SSLContext so the handshake completes and the chain can
 * be read.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslTestTask extends NetDiagnoseTask {
  public String host;
  public SslTestTask(String host) {
    this.host = host;
  }

  @Override
  public TaskResult doExec() {
    TaskResult result = new TaskResult();
    if (TextUtils.isEmpty(host)) {
      result.message = "未指定host";
      return result;
    }

    if (!isNetAvailable()) {
      result.message = "没有可用的网络链接";
      return result;
    }

    try {
      for (String protocol : protocols) {
        testProtocol(protocol, host, 443);
      }
      result.success = true;
    } catch (Throwable e) {
      e.printStackTrace();
      TraceLog.error("SSLTestTask", "exec error: ", e);
      log(FLAG_BOTH, "ERROR_SSLTestTask", "exec error: ", e, "\n");
    }

    return result;
  }

  /**
   * The order here is the order of attempts and of the log sections.
   */
  public static final String[] protocols = {
      "SSLv3",
      "TLSv1",
      "TLSv1.1",
      "TLSv1.2"
  };
  // Accepts every certificate so that the peer chain can be inspected and printed
  public X509TrustManager trustManager = new X509TrustManager() {
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  };
  private void testProtocol(String protocol, String host, int port) {
    log(FLAG_BOTH, "", "SSL测试协议: ", protocol, " HOST: ", host, " :\n");

    SSLSocket socket = null;
    try {
      // getInstance throws for a protocol name the platform doesn't offer; the catch below logs it
      // and the next protocol is tried.
      SSLContext context = SSLContext.getInstance(protocol);
      // No key managers means no client certificate is offered; a null SecureRandom selects the
      // default source.
      context.init(null,
              new TrustManager[] { trustManager },
              null);
      socket = (SSLSocket) context.getSocketFactory().createSocket();
      // Enabling only this one version forces the handshake to use it or fail.
      socket.setEnabledProtocols(new String[]{protocol});
      // The connect attempt is bounded at 15000 ms.
      socket.connect(new InetSocketAddress(host, port), 15000);
      SSLSession session = socket.getSession();
      log(FLAG_BOTH, "", "会话使用协议: " + session.getProtocol(), "\n");
      // A negotiated name other than the requested one counts as unsupported, and the certificate
      // dump is skipped.
      if (!protocol.equalsIgnoreCase(session.getProtocol())) {
        log(FLAG_BOTH, "", "不支持协议 ", protocol, "！\n");
        return;
      }

      Certificate[] certificates = session.getPeerCertificates();
      // Certificates are numbered from 1 in the order the session returns them, peer's own
      // certificate first.
      int index = 1;
      for (Certificate certificate : certificates) {
        log(FLAG_BOTH, "", "证书", index++, ":\n    类型: ", certificate.getType(), "\n");
        if (certificate instanceof X509Certificate) {
          X509Certificate x509Certificate = (X509Certificate) certificate;
          log(FLAG_BOTH, "", Indent.indent("subject: " + x509Certificate.getSubjectDN() + "\n", 1));
          log(FLAG_BOTH, "", Indent.indent("Issuer: " + x509Certificate.getIssuerDN() + "\n", 1));
          log(FLAG_BOTH, "", Indent.indent("SigAlg: " + x509Certificate.getSigAlgName() + "\n", 1));
          log(FLAG_BOTH, "", Indent.indent("NotBefore: " + x509Certificate.getNotBefore() + "\n", 1));
          log(FLAG_BOTH, "", Indent.indent("NotAfter: " + x509Certificate.getNotAfter() + "\n", 1));
          log(FLAG_BOTH, "", Indent.indent("SigAlgOID: " + x509Certificate.getSigAlgOID() + "\n", 1));

          byte[] encoded = x509Certificate.getEncoded();
          // A certificate with no DER bytes gets its summary lines but no PEM block.
          if (encoded == null || encoded.length <= 0) {
            continue;
          }
          // The PEM block goes out with FLAG_STREAM only, unlike the summary lines written with
          // FLAG_BOTH.
          log(FLAG_STREAM, "", "证书内容: \n");
          log(FLAG_STREAM, "", "-----BEGIN CERTIFICATE-----\n");
          // Base64.DEFAULT wraps lines and ends with a newline, so the END marker lands on its own
          // line.
          log(FLAG_STREAM, "", new String(Base64.encode(encoded, Base64.DEFAULT)));
          log(FLAG_STREAM, "", "-----END CERTIFICATE-----\n");
        }
      }

    } catch (Throwable e) {
      e.printStackTrace();
      TraceLog.error("SSLTestTask", "ssl test error: ", e);
      log(FLAG_BOTH, "ERROR_SSLTestTask", "ssl test error: ", e, "\n");
    } finally {
      // Runs on every path, including the early return for an unsupported protocol.
      StorageUtils.closeQuietly(socket);
    }
  }
}
