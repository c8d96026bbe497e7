/*
 * Runs blocking HTTP GET and POST requests and file downloads over OkHttp. Every get and post
 * overload reaches executeWithRetry, which calls doGet or doPost by host name and, when that fails
 * and DnsCache reports the host hijacked, once more by IP. doGet and doPost build an uncached
 * request with default headers and cookies, choose a client, and pass the Call to handleResponse,
 * which maps the outcome to a state code and message and wraps it with ResultBuilder.build. The
 * clients, cache and download directories and main Handler are static and shared, while the
 * cookies array belongs to each instance, is overwritten by each successful response and feeds the
 * next request's Cookie header. Loading the class reads the files directory through
 * StatReporter.getContext().
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.cache.ResponseCache;
import com.qihoo.gamecenter.sdk.common.cookie.CookieStore;
import com.qihoo.gamecenter.sdk.common.net.DnsCache;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.MessageKey;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpExecutor {
    /**
     * 默认的OkHttpClient
     */
    public static final OkHttpClient defaultClient;
    /**
     * HTTPS请求使用的OkHttpClient
     */
    public static OkHttpClient sslClient;
    /**
     * HTTP缓存的目录
     */
    public static final String cacheDir;
    /**
     * 下载文件的目录
     */
    public static final String downloadDir;

    private final static String TAG = "OkHttpExecuter";
    public static final MediaType pngMediaType = MediaType.parse("image/png");
    /**
     * Created on first use by getMainHandler; read it through that method, since the field stays
     * null until then.
     */
    public static Handler mainHandler;

    /**
     * Cookies from this instance's last successful response, written by handleResponse and joined
     * by getCookies into the next request's Cookie header; each successful response overwrites
     * them.
     */
    public String[] cookies;
    /**
     * Passed to DnsCache and CommonUtils.isReportEnabled; it stays null when the no-argument
     * constructor is used.
     */
    public Context context;
    public TrustAllManager trustManager;
    /**
     * Filled in by createSslSocketFactory as a side effect and then handed to OkHttp together with
     * the socket factory it built.
     */
    private X509TrustManager x509TrustManager;

    static {
        // Both directories live under the app files directory and are created when the class
        // loads; e.g. a files dir F gives F/httpCache/ and F/download/.
        cacheDir = getFilesDirPath() + "httpCache" + File.separator;

        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }

        downloadDir = getFilesDirPath() + "download" + File.separator;

        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }

        // Shared client with 15-second connect, write and read timeouts, RetryInterceptor(2) for
        // up to three attempts per call, and a disk cache of 100 * 1024 * 1024 = 104857600 bytes
        // in cacheDir.
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS) // 连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS)   // 写数据超时时间
                .readTimeout(15, TimeUnit.SECONDS)    // 读取数据超时时间
                .addInterceptor(new RetryInterceptor(2))
                .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024))
                .build();

        // 这里先置空，使用的时候再new
        sslClient = null;
    }

    /**
     * OkHttpExecutor类的初始化函数
     */
    public OkHttpExecutor() {
    }

    /**
     * OkHttpExecutor类的初始化函数
     *
     * @param context 上下文
     */
    public OkHttpExecutor(Context context) {
        this.context = context;
    }

    /**
     * 获取Https的OkHttpClient对象
     *
     * @return SslClient
     */
    private OkHttpClient getSslClient() {
        // Lazy, double-checked creation of the shared HTTPS client, which differs from
        // defaultClient only by a TLS socket factory built on the platform trust manager.
        if (sslClient == null) {
            synchronized (OkHttpExecutor.class) {
                if (sslClient == null) {
                    // Java evaluates the arguments left to right, so createSslSocketFactory sets
                    // x509TrustManager before that field is read in the same call.
                    sslClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)                                            // 连接超时时间
                            .writeTimeout(15, TimeUnit.SECONDS)                                              // 写数据超时时间
                            .readTimeout(15, TimeUnit.SECONDS)                                               // 读取数据超时时间
                            .addInterceptor(new RetryInterceptor(2))
                            .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024))
                            .sslSocketFactory(createSslSocketFactory(), x509TrustManager)
                            .build();
                }
            }
        }
        return sslClient;
    }

    /**
     * 信任所有HTTPS链接的TrustManager
     */
    public static class TrustAllManager implements X509TrustManager {

        private TrustAllManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * 信任所有HTTPS链接的HostnameVerifier
     */
    public static class TrustAllHostnameVerifier implements HostnameVerifier {

        private TrustAllHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }


    /**
     * 通过get同步方式提交一个http或https请求
     *
     * @param url 待请求的URL
     * @return 返回结果
     */
    public String get(String url) {
        return get(url, null);
    }

    /**
     * 通过get同步方式提交一个http或https请求
     *
     * @param url        待请求的URL
     * @param cryptToken 加密因子
     * @return 返回结果
     */
    public String get(String url, String cryptToken) {
        return get(url, null, cryptToken);
    }

    /**
     * 通过get同步方式提交一个http或https请求
     *
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param cryptToken     加密因子
     * @return 返回结果
     */
    public String get(String url, ResponseParser responseParser, String cryptToken) {
        return get(url, responseParser, cryptToken, false);
    }

    /**
     * 通过get同步方式提交一个http或https请求
     *
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param cryptToken     加密因子
     * @param isForceHttps   是否是https
     * @return 返回结果
     */
    public String get(String url, ResponseParser responseParser, String cryptToken, boolean isForceHttps) {
        // GET is request type 2 in executeWithRetry and sends no caller headers or form
        // parameters.
        return executeWithRetry(2, url, responseParser, null, null, cryptToken, isForceHttps);
    }

    /**
     * 做重试控制
     * <p/>
     * 先通过域名请求，失败且域名被劫持时再通过IP请求一次
     *
     * @param requestType    请求类型 2：get 1：post
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param headers        请求的头文件
     * @param params         请求的参数
     * @param cryptToken     加密因子
     * @param isForceHttps   是否是https
     * @return 返回结果
     */
    private String executeWithRetry(int requestType, String url, ResponseParser responseParser, Map headers, Map params, String cryptToken, boolean isForceHttps) {
        // An empty URL never reaches the network; the caller gets a ResultBuilder result with
        // state 1 and the message text.
        if (TextUtils.isEmpty(url)) {
            String error = ResultBuilder.build(1, "url cannot be empty", "");
            return error;
        }
        // From here on, the rewritten URL is the one that is requested, checked for hijacking and
        // logged.
        url = Constants.rewrite(url);

        // http请求返回参数
        String httpResult = null;
        // 请求的状态
        // 1：通过域名尝试建立链接
        // 2：通过IP尝试建立链接
        // 3：通过IP请求失败
        // 4：返回结果
        int state = 1;

        // State machine with at most four passes. State 1 requests by host name and moves to 4 on
        // success or when no hijack is found, or to 2 when DnsCache reports one. State 2 retries
        // by IP and moves to 4 or 3, state 3 moves to 4, and state 4 returns the latest result.
        // The longest trace is 1, 2, 3, 4.
        while (true) {
            if (requestType == 2) {
                TraceLog.debug(TAG, "syncGet(while true) -- url = " + url + "  state = " + state);
            } else if (requestType == 1) {
                TraceLog.debug(TAG, "syncPost(while true) -- url = " + url + "  state = " + state);
            }

            if (1 == state) {
                // 通过域名尝试建立链接
                if (requestType == 2) {
                    httpResult = doGet(url, responseParser, false, cryptToken, isForceHttps);
                } else if (requestType == 1) {
                    httpResult = doPost(url, responseParser, headers, params, false, cryptToken, isForceHttps);
                }
                try {
                    // The result string from handleResponse is read as JSON. Success needs
                    // error_code 0 (a missing key counts as -1) and a non-empty content; a parse
                    // failure is reported and falls through to the hijack check.
                    JSONObject jsonObject = new JSONObject(httpResult);
                    int error_code = jsonObject.optInt("error_code", -1);
                    String content = jsonObject.optString("content", "");
                    // 域名请求建立成功
                    if (error_code == 0 && !TextUtils.isEmpty(content)) {
                        state = 4;
                        continue;
                    }
                } catch (Exception e) {
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("url", url);
                    params2.put("exceptionMsg", e.getMessage());
                    StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack_result_ecception", params2);
                    TraceLog.debug(TAG, "判断是否被域名劫持时 - e.getMessage() = " + e.getMessage());
                    e.printStackTrace();
                }

                // 判断是否被域名劫持，true 代表域名被劫持。
                try {
                    // The hijack check runs only after the host-name attempt has failed; if the
                    // check throws, the host is treated as not hijacked.
                    boolean hasHijack = DnsCache.getInstance(context).isHijacked(url);
                    if (hasHijack) {
                        state = 2;
                        continue;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The host is not hijacked, or the check failed, so the host-name result is
                // returned as it stands.
                state = 4;
            } else if (2 == state) {
                // 通过IP尝试建立链接
                if (requestType == 2) {
                    // Second attempt with the IP path turned on in doGet or doPost. Its result
                    // replaces the first one, so from here on only the IP attempt's result can be
                    // returned, even when it failed.
                    httpResult = doGet(url, responseParser, true, cryptToken, isForceHttps);
                } else if (requestType == 1) {
                    httpResult = doPost(url, responseParser, headers, params, true, cryptToken, isForceHttps);
                }

                if (TextUtils.isEmpty(httpResult)) {
                    state = 3;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult);
                        int error_code = jsonObject.optInt("error_code", -1);
                        String content = jsonObject.optString("content", "");
                        // 请求建立成功
                        if (error_code == 0 && !TextUtils.isEmpty(content)) {
                            state = 4;
                        }
                        // 请求建立失败
                        else {
                            state = 3;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        state = 3;
                    }
                }
            } else if (3 == state) {
                state = 4;
            } else {
                // 直接返回请求结果
                return httpResult;
            }
        }
    }

    /**
     * http的Get同步操作
     *
     * @param url            待请求的URL
     * @param responseParser 返回结果解析器
     * @param hasHijack      该链接是否被劫持
     * @param cryptToken     加密因子
     * @param isForceHttps   是否https请求
     * @return 返回结果
     */
    private String doGet(String url, ResponseParser responseParser, boolean hasHijack, String cryptToken, boolean isForceHttps) {
        // noCache plus noStore keeps this request from reading or writing the shared disk cache.
        CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
        cacheControlBuilder.noCache();
        cacheControlBuilder.noStore();      // 设置请求和返回都不使用缓存
        CacheControl cacheControl = cacheControlBuilder.build();

        Request.Builder request = new Request.Builder().cacheControl(cacheControl).url(url).get();

        // GET starts from an empty map, so only the default headers and cookies are sent.
        Map headers = addDefaultHeaders(new HashMap());
        if (headers != null && headers.size() > 0) {
            try {
                // Headers.of rejects invalid names or values. GET and POST catch this and send
                // without the defaults.
                request.headers(Headers.of(headers));
            } catch (Exception e) {
                Log.d(TAG, "header exe:" + e.toString());
            }
        }

        // requestUrl follows the URL actually sent. It is what handleResponse logs and reports,
        // and what it hands to decryption and to the policy cache.
        String requestUrl = url;
        OkHttpClient client = defaultClient;
        // isForceHttps only selects the client with the platform TLS factory; it does not change
        // the URL's scheme.
        if (isForceHttps) {
            client = getSslClient();
        }

        // On the IP path, a plain-HTTP URL has its host rewritten to the IP and gets a Host
        // header. An HTTPS URL keeps its host name and is sent through a one-off client whose
        // interceptor swaps in the IP. Without an IP the request goes out unchanged; exceptions
        // here are reported and the request is still sent.
        if (hasHijack) {
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("url", url);
            try {
                String ip = DnsCache.getInstance(context).getIp(requestUrl);
                String host = Uri.parse(requestUrl).getHost();

                if (!TextUtils.isEmpty(ip)) {
                    if (!HttpUtils.isHttps(requestUrl)) {
                        // replaceHostWithIp also edits the request builder; a null return keeps
                        // requestUrl at the original URL.
                        requestUrl = replaceHostWithIp(request, requestUrl, host, ip);
                        if (TextUtils.isEmpty(requestUrl)) {
                            requestUrl = url;
                        }
                    } else {
                        // A null client, returned for a non-HTTPS URL, leaves the client chosen
                        // above in place.
                        OkHttpClient httpsClient = createIpClient(request, requestUrl, host, ip);
                        if (httpsClient != null) {
                            client = httpsClient;
                        }
                    }
                    params2.put("ip", ip);
                    StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack", params2);
                } else {
                    StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack_no_ip", params2);
                }
            } catch (Exception e) {
                params2.put("exceptionMsg", "" + e.getMessage());
                StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack_ecception", params2);
                TraceLog.debug(TAG, "域名劫持 -- e.getMessage() = " + e.getMessage());
                e.printStackTrace();
            }
        }

        // handleResponse runs this call with execute(), which blocks the calling thread until a
        // response or an exception arrives.
        Call call = client.newCall(request.build());

        return handleResponse(2, requestUrl, call, responseParser, cryptToken);
    }

    /**
     * post同步请求
     *
     * @param url    待请求的URL
     * @param params 请求的参数
     * @return 返回结果
     */
    public String post(String url, Map params) {
        return post(url, params, null);
    }

    /**
     * post同步方式请求
     *
     * @param url        待请求的URL
     * @param params     请求的参数
     * @param cryptToken 加密因子
     * @return 返回结果
     */
    public String post(String url, Map params, String cryptToken) {
        return post(url, null, params, cryptToken);
    }

    /**
     * post同步请求
     *
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param params         请求的参数
     * @param cryptToken     加密因子
     * @return 返回结果
     */
    public String post(String url, ResponseParser responseParser, Map params, String cryptToken) {
        // A fresh mutable map is passed so that addDefaultHeaders can put defaults into it.
        return post(url, responseParser, new HashMap(), params, cryptToken);
    }

    /**
     * post同步请求
     *
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param headers        请求的头文件
     * @param params         请求的参数
     * @param cryptToken     加密因子
     * @return 返回结果
     */
    public String post(String url, ResponseParser responseParser, Map headers, Map params, String cryptToken) {
        return post(url, responseParser, headers, params, cryptToken, false);
    }

    /**
     * post同步请求
     *
     * @param url            待请求的URL
     * @param responseParser 结果解析器
     * @param headers        请求的头文件
     * @param params         请求的参数
     * @param cryptToken     加密因子
     * @param isForceHttps   是否https请求
     * @return 返回结果
     */
    public String post(String url, ResponseParser responseParser, Map headers, Map params, String cryptToken, boolean isForceHttps) {
        // POST is request type 1 in executeWithRetry.
        return executeWithRetry(1, url, responseParser, headers, params, cryptToken, isForceHttps);
    }

    /**
     * http的Post同步操作
     *
     * @param url            待请求的URL
     * @param responseParser 返回结果解析器
     * @param headers        http请求的头文件
     * @param params         请求的参数
     * @param hasHijack      该链接是否被劫持
     * @param cryptToken     加密因子
     * @param isForceHttps   是否https请求
     * @return 返回结果
     */
    private String doPost(String url, ResponseParser responseParser, Map headers, Map params, boolean hasHijack, String cryptToken, boolean isForceHttps) {
        // 根据key-values新建FormBody.Builder
        FormBody.Builder postRequest = new FormBody.Builder();

        // A null map sends an empty form body.
        if (params == null) {
            params = new HashMap();
        }
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Entries whose value HttpUtils.isEmpty rejects are skipped. Keys and values are
            // turned into strings by concatenation, so a null key is sent as the text null.
            if (HttpUtils.isEmpty(value)) {
                continue;
            }

            postRequest.add("" + key, "" + value);
        }
        FormBody formBody = postRequest.build();

        CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
        cacheControlBuilder.noCache();
        cacheControlBuilder.noStore();      // 设置请求和返回都不使用缓存
        CacheControl cacheControl = cacheControlBuilder.build();
        Request.Builder request = new Request.Builder().cacheControl(cacheControl).url(url).post(formBody);
        // Defaults are put into the caller's own map, and any key the caller has already set wins
        // over the default.
        headers = addDefaultHeaders(headers);
        if (headers != null && headers.size() > 0) {
            try {
                request.headers(Headers.of(headers));
            } catch (Exception e) {
                Log.d(TAG, "header exe:" + e.toString());
            }
        }

        OkHttpClient client = defaultClient;
        if (isForceHttps) {
            client = getSslClient();
        }

        if (hasHijack) {
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("url", url);
            try {
                String ip = DnsCache.getInstance(context).getIp(url);
                String host = Uri.parse(url).getHost();

                if (!TextUtils.isEmpty(ip)) {
                    // Same IP handling as in doGet, except that url itself is reassigned and then
                    // passed to handleResponse.
                    if (!HttpUtils.isHttps(url)) {
                        String httpNewUrl = replaceHostWithIp(request, url, host, ip);
                        if (!TextUtils.isEmpty(httpNewUrl)) {
                            url = httpNewUrl;
                        }
                    } else {
                        OkHttpClient httpsClient = createIpClient(request, url, host, ip);
                        if (httpsClient != null) {
                            client = httpsClient;
                        }
                    }
                    params2.put("ip", ip);
                    StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack", params2);
                } else {
                    StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack_no_ip", params2);
                }
            } catch (Exception e) {
                params2.put("exceptionMsg", "" + e.getMessage());
                StatReporter.onEvent(null, "sdk_690_okhttp_host_hijack_ecception", params2);
                TraceLog.debug(TAG, "域名劫持 -- e.getMessage() = " + e.getMessage());
                e.printStackTrace();
            }
        }
        Call call = client.newCall(request.build());

        return handleResponse(1, url, call, responseParser, cryptToken);
    }

    /**
     * 处理请求返回的结果
     *
     * @param requestType    请求类型 2：get 1：post
     * @param url            待请求的URL
     * @param call           OkHttpClientAPI
     * @param responseParser 结果解析器
     * @param cryptToken     加密因子
     * @return 返回结果
     */
    private String handleResponse(int requestType, String url, Call call, ResponseParser responseParser, String cryptToken) {
        String httpResult = "";
        String errorMessage = ErrorMessages.getMessage(MessageKey.http_req_fail);
        Exception errException = null;
        String httpError = "";

        // 0：成功 1：失败 2：IO异常 3：SSL异常 4：超时 6：参数非法 7：服务器错误 8：无网络 9：SSL证书校验失败
        int state = 1;

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("url", url);

        try {
            Response response = call.execute();
            int httpCode = response.code();

            // Status mapping before the success check: 408 gives state 4, other 4xx codes give 2,
            // 5xx codes give 7, and anything else keeps 1. A 2xx is then overwritten with 0 below,
            // so a 3xx that reaches here ends with state 1.
            if (httpCode >= 400 && httpCode < 500) {
                if (httpCode == 400) {
                    state = 2;
                    errorMessage = ErrorMessages.getMessage(MessageKey.http_io_exception);
                } else if (httpCode == 408) {
                    state = 4;
                    errorMessage = ErrorMessages.getMessage(MessageKey.http_time_out);
                } else {
                    state = 2;
                    errorMessage = ErrorMessages.getMessage(MessageKey.http_io_exception);
                }
            } else if (httpCode >= 500) {
                state = 7;
                errorMessage = ErrorMessages.getMessage(MessageKey.http_server_error);
            } else {
                state = 1;
            }

            // Without a caller parser, DefaultResponseParser reads the body and stores cookies in
            // CookieStore.
            if (responseParser == null) {
                responseParser = new DefaultResponseParser();
            }
            // On a 2xx, the instance cookies come from HttpUtils.parseCookies, and for a POST they
            // are then replaced by the raw Set-Cookie header values. A POST with no Set-Cookie
            // leaves an empty array, which makes getCookies fall back to CookieStore.
            if (response.isSuccessful()) {
                // 保存Cookie到本地，以备下次使用
                cookies = HttpUtils.parseCookies(response);
                state = 0;
                errorMessage = ErrorMessages.getMessage(MessageKey.http_req_success);
                if (requestType == 1) {
                    // post请求使用返回的Set-Cookie
                    List list = response.headers("Set-Cookie");
                    cookies = new String[list.size()];
                    list.toArray(cookies);
                }
                httpError = "";
            } else {
                // Non-2xx responses are reported with their code and message when reporting is
                // enabled, and the body is checked for a JSON error field.
                if (CommonUtils.isReportEnabled(context)) {
                    Map<String, String> params21 = new HashMap<String, String>();
                    params21.put("url", url);
                    params21.put("httpCode", "" + httpCode);
                    params21.put("responseMessage", response.message());
                    StatReporter.onEvent(null, "sdk_690_okhttp_httpCode", params21);
                }
                if (response.body() != null) {
                    try {
                        // 取出返回内容中的error字段
                        String sourceString = response.body().string();
                        // The contains check avoids parsing bodies that cannot hold the field. A
                        // body whose error field is X yields httpError X, which later replaces
                        // errorMessage.
                        if (!TextUtils.isEmpty(sourceString) && sourceString.contains("error")) {
                            JSONObject jsonObject = new JSONObject(sourceString);
                            httpError = jsonObject.optString("error");
                            TraceLog.debug(TAG, httpError);
                        } else {
                            httpError = "";
                        }
                    } catch (Exception e) {
                        httpError = "";
                        e.printStackTrace();
                    }
                } else {
                    httpError = "";
                }
            }
            // The parser receives the response and the raw HTTP code; its string becomes the
            // content of the built result.
            httpResult = responseParser.parse(response, httpCode);

            // With a cryptToken the content is decrypted and the policy cache is skipped. Without
            // one, ResponseCache.handlePolicy may replace the content when it returns a non-empty
            // string.
            if (!TextUtils.isEmpty(cryptToken)) {
                httpResult = decryptWithKey(url, cryptToken, httpResult);
            } else {
                // 存储policy字段
                String result = ResponseCache.handlePolicy(url, httpResult);
                if (!TextUtils.isEmpty(result)) {
                    httpResult = result;
                }
            }
        } catch (IllegalArgumentException e) {
            errException = e;
            state = 6;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_illegal_args);
            e.printStackTrace();
        } catch (SSLPeerUnverifiedException e) {
            errException = e;
            state = 9;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_ssl_peer);
            e.printStackTrace();
        } catch (SSLException e) {
            errException = e;
            state = 3;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_ssl_exception);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            errException = e;
            state = 4;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_time_out);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errException = e;
            state = 4;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_time_out_response);
            e.printStackTrace();
        } catch (UnknownHostException e) {
            errException = e;
            state = 8;
            errorMessage = ErrorMessages.getMessage(MessageKey.http_no_network);
            e.printStackTrace();
        } catch (Exception e) {
            errException = e;
            e.printStackTrace();
        }

        // Exceptions are reported only when CommonUtils.isReportEnabled allows it for this
        // context.
        if (errException != null && !TextUtils.isEmpty(errException.toString()) && CommonUtils.isReportEnabled(context)) {
            params2.put("handleResponseException", errException.toString());
            StatReporter.onEvent(null, "sdk_690_okhttp_handle_response_exception", params2);
        }

        if (!TextUtils.isEmpty(httpError)) {
            // 优先使用服务器返回的错误信息
            errorMessage = httpError;
        }

        // POST results are logged at verbose level and GET results at debug level.
        if (requestType == 1) {
            TraceLog.verbose(TAG, url + " - post - httpResult" + httpResult);
        } else {
            TraceLog.debug(TAG, url + " - get - httpResult" + httpResult);
        }

        // executeWithRetry reads error_code and content back from this built string to judge
        // success.
        return ResultBuilder.build(state, errorMessage, httpResult);
    }

    /**
     * 下载
     *
     * @param url      待下载URL
     * @param filePath 文件路径
     * @return 返回结果
     */
    public static String download(String url, String filePath) {
        return download(url, filePath, false);
    }

    /**
     * 下载
     *
     * @param url      待下载URL
     * @param filePath 文件路径
     * @param useCache 是否使用缓存，为true时已存在的文件直接返回
     * @return 返回结果
     */
    public static String download(String url, String filePath, boolean useCache) {
        // Blocking download with no IP fallback. It returns the saved path, or null for an empty
        // URL or path, a parent directory that cannot be created, a non-2xx response or a failure
        // during the transfer.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = Constants.rewrite(url);
        try {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            File filePathFile = new File(filePath);
            // The parent directory is created when the target file does not exist yet; an
            // exception here is only printed and the download goes on.
            if (!filePathFile.exists()) {
                File filePathFileParent = filePathFile.getParentFile();
                if (!filePathFileParent.exists()) {
                    filePathFileParent.mkdirs();
                }

                if (!filePathFileParent.exists()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lower-case MD5 of the rewritten URL plus its extension, placed under downloadDir; e.g. a
        // URL ending in app.apk?v=2 gives a 32-hex-digit name followed by .apk.
        String defaultPath = downloadDir + md5(url).toLowerCase() + getFileExtension(url);
        if (TextUtils.isEmpty(filePath)) {
            filePath = defaultPath;
        }
        // Bytes are written to filePath plus .temp and renamed only after a complete copy, so
        // filePath does not hold a partial file. A leftover temp file from an earlier run is
        // removed first.
        String tempPath = filePath + ".temp";

        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File file = new File(filePath);
        // With useCache, an existing file is returned without any request. Otherwise it is deleted
        // up front, so a failed download leaves nothing at filePath.
        if (file.exists()) {
            if (useCache) {
                return filePath;
            } else {
                file.delete();
            }
        }

        CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
        // With useCache, the request may be served from OkHttp's disk cache; without it, the cache
        // is neither read nor written.
        if (!useCache) {
            cacheControlBuilder.noCache();
            cacheControlBuilder.noStore();      // 设置请求和返回都不使用缓存
        }
        CacheControl cacheControl = cacheControlBuilder.build();
        Request request = new Request.Builder().cacheControl(cacheControl).url(url).get().build();

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // defaultClient applies RetryInterceptor, so a non-2xx response has already been
            // retried up to twice before the check below.
            Call call = defaultClient.newCall(request);
            Response response = call.execute();
            // Only a 2xx body is saved as the file. If the write fails, the streams are not
            // closed on that path.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            inputStream = response.body().byteStream();
            File filePathFile = new File(tempPath);
            fileOutputStream = new FileOutputStream(filePathFile);
            byte[] buf = new byte[2048];
            int ch;
            while ((ch = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
            }
            fileOutputStream.flush();

            inputStream.close();
            fileOutputStream.close();

            // 下载成功，修改文件名
            filePathFile = new File(tempPath);
            if (filePathFile.exists()) {
                // renameTo reports failure by returning false, and that case returns null.
                if (filePathFile.renameTo(new File(filePath))) {
                    return filePath;
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (IOException e) {
            // An IOException is printed. Both catch branches delete the temp file and end with the
            // null return at the bottom.
            e.printStackTrace();
            // 任何异常，删掉temp文件
            File filePathFile = new File(tempPath);
            if (filePathFile.exists()) {
                filePathFile.delete();
            }
        } catch (Exception e) {
            File filePathFile = new File(tempPath);
            if (filePathFile.exists()) {
                filePathFile.delete();
            }
        }

        return null;
    }

    /**
     * 获取文件的后缀名
     *
     * @param filePath 文件路径
     * @return 文件的后缀名
     */
    public static String getFileExtension(String filePath) {
        // The query string is cut off first, then the text from the last dot is returned; e.g.
        // a/b/app.apk?v=1.2 becomes a/b/app.apk and gives .apk. A question mark or dot at index 0
        // is ignored, and with no dot the result is an empty string.
        int endIndex = filePath.indexOf("?");
        if (endIndex > 0 && endIndex < filePath.length()) {
            filePath = filePath.substring(0, endIndex);
        }
        int startIndex = filePath.lastIndexOf(".");
        if (startIndex > 0 && startIndex < filePath.length()) {
            return filePath.substring(startIndex);
        }

        return "";
    }

    /**
     * 获取系统的FilesDir
     *
     * @return 系统的FilesDir
     */
    public static String getFilesDirPath() {
        // The path ends with a separator so that names can be appended directly. It needs
        // StatReporter.getContext() to return a context.
        return StatReporter.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取主线程的Handler
     *
     * @return 主线程的Handler
     */
    public static Handler getMainHandler() {
        // Double-checked lazy creation of a Handler on the main Looper, so Runnables posted to it
        // run on the main thread.
        if (mainHandler == null) {
            synchronized (OkHttpExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * 获取md5值
     *
     * @param src 原始字符串
     * @return md5的十六进制字符串，失败返回空串
     */
    public static String md5(String src) {
        String result = "";
        try {
            // getBytes uses the platform default charset.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < byteArray.length; i++) {
                // Each signed byte is lifted to 0..255 and written as two lowercase hex digits,
                // with a leading zero below 16; e.g. -1 becomes 255 and then ff, and 10 becomes
                // 0a. A 16-byte digest gives 32 characters.
                int byteValue = byteArray[i];
                if (byteValue < 0) {
                    byteValue += 256;
                }
                if (byteValue < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(byteValue));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解码
     *
     * @param url        url
     * @param cryptToken key
     * @param content    content
     * @return cryptToken不为空时返回解码结果, 否则返回content
     */
    public static String decryptWithKey(String url, String cryptToken, String content) {
        // Delegates to CipherUtils.decrypt with the token as key; an empty token returns the
        // content as given.
        if (!TextUtils.isEmpty(cryptToken)) {
            return CipherUtils.decrypt(content, cryptToken);
        } else {
            return content;
        }
    }

    /**
     * 添加header头
     * <p/>
     * 依次添加
     * User-Agent
     * Content-Type
     * Accept-Encoding
     * Cookie
     *
     * @param headers 添加的HTTP头
     * @return 添加默认值后的HTTP头
     */
    private Map addDefaultHeaders(Map headers) {
        // Missing headers are filled in without overwriting caller values. containsKey is case
        // sensitive, so a caller key spelled user-agent does not stop the default User-Agent from
        // being added. Cookie is added only when getCookies yields a non-empty string.
        if (headers == null) {
            headers = new HashMap();
        }
        // userAgent
        String myUserAgent = CommonUtils.getUserAgent(StatReporter.getContext());
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", myUserAgent);
        }

        // Content-Type
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }

        // Accept-Encoding
        if (!headers.containsKey("Accept-Encoding")) {
            headers.put("Accept-Encoding", "gzip,deflate");
        }

        // Cookie
        String mycookies = getCookies();
        if (!headers.containsKey("Cookie") && !TextUtils.isEmpty(mycookies)) {
            headers.put("Cookie", mycookies);
        }

        return headers;
    }

    /**
     * Joins the instance cookies, skipping empty entries and the text null, and ends each with a
     * semicolon; e.g. a=1 and b=2; give a=1;b=2;. With nothing usable, it returns
     * CookieStore.getCookie() instead.
     */
    private String getCookies() {
        String cookieStr = "";
        if (cookies != null && cookies.length > 0) {
            for (String cookie : cookies) {
                if (TextUtils.isEmpty(cookie) || cookie.equalsIgnoreCase("null")) {
                    continue;
                }

                if (!cookie.endsWith(";")) {
                    cookie = cookie.concat(";");
                }
                cookieStr = cookieStr.concat(cookie);
            }
        }

        if (TextUtils.isEmpty(cookieStr)) {
            return CookieStore.getCookie();
        }

        return cookieStr;
    }

    /**
     * Seeds the cookies for the next request; the next successful response in handleResponse
     * replaces them.
     */
    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    /**
     * 修改http请求的Ip和Header
     *
     * @param httpRequest 请求的Builder
     * @param httpUrlOri  原始URL
     * @param host        原始host
     * @param ip          替换用的IP
     * @return 替换后的URL，失败返回null
     */
    private String replaceHostWithIp(Request.Builder httpRequest, final String httpUrlOri, final String host, final String ip) {
        // Plain HTTP only; an HTTPS URL returns null and the builder is left untouched.
        // String.replace swaps every occurrence of the host, so a host name H that also appears in
        // the path or query is replaced there too. The Host header keeps the original name so the
        // server still sees which site is meant.
        TraceLog.warn(TAG, "modifyHttpRequestIp");
        if (HttpUtils.isHttps(httpUrlOri))
            return null;
        try {
            String httpNewUrl = httpUrlOri.replace(host, ip);
            // 封装原始host到httpRequest
            httpRequest.header("Host", host);
            httpRequest.url(httpNewUrl);
            TraceLog.debug(TAG, "域名劫持 new url: ", httpNewUrl);
            return httpNewUrl;
        } catch (Throwable e) {
            TraceLog.debug(TAG,"域名劫持 Throwable: ", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成通过IP请求https的OkHttpClient
     *
     * @param httpRequest 请求的Builder
     * @param httpsUrlOri 原始URL
     * @param host        原始host
     * @param ip          替换用的IP
     * @return https请求时返回OkHttpClient，否则返回null
     */
    private OkHttpClient createIpClient(final Request.Builder httpRequest, final String httpsUrlOri, final String host, final String ip) {
        // Builds a new client on each call for HTTPS requests on the IP path. It has no
        // RetryInterceptor, and HostReplaceInterceptor puts the IP into the URL at send time. The
        // hostname verifier checks the certificate against the original host captured here rather
        // than against the IP in the URL.
        TraceLog.warn(TAG, "modifyHttpsRequestIp");
        OkHttpClient client = null;
        if (!HttpUtils.isHttps(httpsUrlOri))
            return client;

        client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS) // 连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS)   // 写数据超时时间
                .readTimeout(15, TimeUnit.SECONDS)    // 读取数据超时时间
                .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024))
                .sslSocketFactory(createSslSocketFactory(), x509TrustManager)
                .addInterceptor(new HostReplaceInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                }).build();

        return client;
    }

    /**
     * 生成https请求的证书信息
     *
     * @return SSLSocketFactory，失败返回null
     */
    private SSLSocketFactory createSslSocketFactory() {
        // Builds a TLS SSLContext whose only trust manager is the platform one, and stores that
        // manager in x509TrustManager only when every step succeeds. On failure the error is
        // printed and null is returned.
        SSLSocketFactory sslFactory = null;

        try {
            X509TrustManager platformTrustManager = getPlatformTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{platformTrustManager}, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
            x509TrustManager = platformTrustManager;
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return sslFactory;
    }

    private static X509TrustManager getPlatformTrustManager() throws GeneralSecurityException {
        // A null KeyStore makes the factory use the system's default trust store. The first
        // X509TrustManager it offers is returned, and if there is none a KeyStoreException is
        // thrown.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("no X509TrustManager available");
    }

    /**
     * 对返回结果进行解析器
     */
    public interface ResponseParser {
        /**
         * 对结果进行解析
         *
         * @param response         请求的Response
         * @param serverStatecCode http请求状态码
         * @return 返回结果的解析结果
         */
        String parse(Response response, int serverStatecCode);
    }

    /**
     * 下载请求的回调
     */
    public interface DownloadListener {

        /**
         * DownloadCallback posts these calls to the main thread; progress is a whole percentage of
         * contentLength.
         */
        void onProgress(Call call, long contentLength, long byteSum, int progress);

        void onSuccess(String path);

        void onError(IOException e);
    }

    /**
     * 把请求的host替换为IP的拦截器
     */
    public class HostReplaceInterceptor implements Interceptor {

        private HostReplaceInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // An inner class because it reads the outer context for DnsCache. It replaces the
            // first match of the host in the URL with the cached IP and sets Host to the original
            // name; with no IP, the request proceeds unchanged.
            Request request = chain.request();
            HttpUrl httpUrl = request.url();
            String originUrl = httpUrl.toString();
            String originHost = httpUrl.host();
            String ipAddr = DnsCache.getInstance(context).getIp(originUrl);
            TraceLog.verbose(TAG, "origin url:" + originUrl + "   origin host:" + originHost);
            Request.Builder newBuilder = request.newBuilder();
            if (ipAddr != null) {
                newBuilder.url(originUrl.replaceFirst(originHost, ipAddr));
                newBuilder.header("Host", originHost);
                TraceLog.verbose(TAG, "the host has replaced with ip " + ipAddr);
            } else {
                TraceLog.verbose(TAG, "can't get the ip , can't replace the host");
            }
            Request newRequest = newBuilder.build();
            TraceLog.verbose(TAG, "newUrl:" + newRequest.url());
            return chain.proceed(newRequest);
        }
    }

    /**
     * http默认结果解析器
     */
    public static final class DefaultResponseParser implements ResponseParser {
        @Override
        public String parse(Response response, int serverCode) {
            // Reads the body through HttpUtils, saves cookies to CookieStore on a 2xx, and closes
            // the stream in finally. A null response or any exception yields null.
            String result = null;
            InputStream is = null;
            try {
                if (response != null) {
                    is = HttpUtils.getInputStream(response);
                    result = HttpUtils.readString(is);

                    if (response.isSuccessful()) {
                        // 保存Cookie到本地，以备下次使用
                        CookieStore.save(HttpUtils.parseCookies(response));
                    }
                }
            } catch (Exception e) {
                TraceLog.error(TAG, e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        TraceLog.error(TAG, e.toString());
                    }
                }
            }
            return result;
        }
    }

    /**
     * Application interceptor that re-sends the same request while the response is not 2xx, up to
     * retryCount more times; e.g. with 2, responses 503, 503, 200 give tryCount 2 and return the
     * 200. An IOException from proceed is not caught here, so it ends the call without a retry.
     */
    public static class RetryInterceptor implements Interceptor {
        /**
         * Extra attempts after the first one, not the total number of attempts.
         */
        public int retryCount;

        public RetryInterceptor(int retryCount) {
            this.retryCount = retryCount;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            Map<String, String> params2 = new HashMap<String, String>();
            String url = chain.request().url().toString();
            params2.put("url", url);
            int tryCount = 0;
            while (!response.isSuccessful() && tryCount < retryCount) {
                tryCount++;
                // Each rejected response is closed before the next proceed so that its body and
                // connection are released.
                response.close();
                response = chain.proceed(request);
                TraceLog.verbose(TAG, "重试次数：" + tryCount);
            }
            // The retry event is sent only when at least one retry happened, and it carries the
            // retry count and the final outcome.
            if (tryCount > 0) {
                params2.put("retryNum", tryCount + "");
                params2.put("isSuccess", response.isSuccessful() + "");
                StatReporter.onEvent(null, "sdk_690_okhttp_retry", params2);
            }
            return response;
        }
    }
}
