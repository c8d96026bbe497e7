package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.zentero.framework.http.BaseResponseHandler;
import com.zentero.qcoinpay.utils.SdkInfo;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Entry points of the platform-coin pay pages for the pay module, and their HTTP client. Each
 * flow runs in QcoinActivity and reports back by a broadcast on package name + caller.
 */
public class QcoinUtil {
	/** The coin server; Constants.rewrite points it at the platform host setting. */
	public static final String SERVER = "https://qcoin-api.example";

	public static void setResFullPath(String path) {
		// Stored statically, so it applies to every later user of SdkInfo.resourcePath.
		SdkInfo.resourcePath = path;
	}

	/** Places a coin order for amount (in yuan) and opens the pay page for it. */
	public static void createOrderProcess(Activity activity, String amount, String appExt, String bankCode, String extra,
			String qid, String q, String t, String caller, String loadingText) {
		Intent intent = flowIntent(activity, QcoinActivity.MODE_ORDER, qid, q, t, caller);
		intent.putExtra("amount", amount);
		intent.putExtra("app_ext", appExt);
		intent.putExtra("loading_text", loadingText);
		activity.startActivity(intent);
	}

	/** Opens the mobile pay password menu; isSetPwd tells whether one is set already. */
	public static void setMobilePwd(Activity activity, String qid, String q, String t, boolean isSetPwd, String caller,
			String extra) {
		Intent intent = flowIntent(activity, QcoinActivity.MODE_MOBILE_PWD, qid, q, t, caller);
		intent.putExtra("is_set_pwd", isSetPwd);
		activity.startActivity(intent);
	}

	public static void verifyQCoinMobilePwdAsync(Context context, QcoinBaseResponseHandler handler, String pwd, String qid,
			String q, String t) {
		// Unlike call, this adds no token or seckey, and the handler gets the raw outcome.
		post("/qcoin/verify_mobile_pwd", handler, "pwd", pwd, "qid", qid, "q", q, "t", t);
	}

	private static Intent flowIntent(Activity activity, String mode, String qid, String q, String t, String caller) {
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra("qcoin_mode", mode);
		intent.putExtra("qihoo_user_id", qid);
		intent.putExtra("q", q);
		intent.putExtra("t", t);
		intent.putExtra("caller", caller);
		return intent;
	}

	/**
	 * Posts the name/value pairs as a form to the coin server on a background thread and hands
	 * the answer to the handler on the main thread.
	 */
	public static void post(final String path, final BaseResponseHandler handler, String... pairs) {
		final StringBuilder form = new StringBuilder();
		try {
			// The pairs alternate name and value. A trailing name without a value is dropped, as
			// is any pair whose value is null. Names are not encoded. For example
			// ("a","1","b",null,"c","x y") gives a=1&c=x+y.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=')
							.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
		} catch (Exception e) {
			// UTF-8 is always supported by Java, so this does not occur.
			throw new IllegalStateException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when any exception occurs, timeouts included, and onFailed then gets
				// -1.
				int status = -1;
				byte[] body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.rewrite(SERVER + path))
							.openConnection();
					// 15 seconds each for connecting and for reading.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					status = conn.getResponseCode();
					// Error statuses carry their body in the error stream. That stream may be
					// null, which the loop allows.
					try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] chunk = new byte[4096];
						for (int n; in != null && (n = in.read(chunk)) > 0; ) {
							buf.write(chunk, 0, n);
						}
						body = buf.toByteArray();
					}
				} catch (Exception e) {
					// A failure after the status arrived is still reported as -1, so that status
					// is lost.
					status = -1;
				}
				final int code = status;
				final ByteArrayEntity entity = body == null ? null : new ByteArrayEntity(body);
				// Handlers run on the main thread, so they may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Headers are never passed on; handlers always get an empty array.
						handler.sendResponse(code, new Header[0], entity);
					}
				});
			}
		}).start();
	}

	/** Same, with the answer's data or error given to a callback. */
	public static void call(String path, final Callback callback, String... pairs) {
		post(path, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(org.json.JSONObject data) {
				callback.onResult(null, null, data);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage, String body) {
				callback.onResult(errorCode, errorMessage, null);
			}

			@Override
			public void onNetWorkError(int statusCode, String body) {
				// The error code is the HTTP status as text, "-1" when no answer came.
				callback.onResult(String.valueOf(statusCode), "网络环境不通", null);
			}
		}, pairs);
	}

	public interface Callback {
		/** errorCode is null on success. */
		void onResult(String errorCode, String errorMessage, org.json.JSONObject data);
	}
}
