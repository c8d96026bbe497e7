/*
 * Keeps a cached minimum version number in LoginPrefs up to date. A process-wide instance checks
 * the network and the age of the last saved timestamp, then a background thread fetches JSON and
 * stores its "minver" integer along with the fetch time; that stored time holds off the next fetch
 * for sixty days.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import org.json.JSONObject;

public class AppStoreMinVerUpdater {

	public static AppStoreMinVerUpdater instance;

	public Context context;
	public boolean updating;

	public AppStoreMinVerUpdater(Context context) {
		this.context = context;
		updating = false;
	}

	/**
	 * Lazy singleton with no locking; only the first caller's context is kept, and later contexts
	 * are ignored.
	 */
	public static AppStoreMinVerUpdater getInstance(Context context) {
		if (null == instance) {
			instance = new AppStoreMinVerUpdater(context);
		}
		return instance;
	}

	public void updateMinVersion() {
		if (updating) {
			return;
		}

		if (null == context) {
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only an available connection that is not Wi-Fi stops the update here; with no active
		// network the code goes on to the due check.
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				return;
			}
		}

		if (!isUpdateDue()) {
			return;
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker sets and clears this flag itself, so calls made while a fetch runs
				// return early; the catch ensures it is cleared even when parsing fails.
				updating = true;
				long currentTimeMillis = System.currentTimeMillis();
				String url = "http://cdn.sdkconfig.example/html/gamecenter/zssdkver.json?time="
						+ Long.toString(currentTimeMillis);
				String response = HttpUtils.doGet(
						context, url, null);
				if (response != null) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						int minVer = jsonObj.getInt("minver");
						LoginPrefs.saveInt(context, "appstore_service_min_ver",
								minVer);
						long l = System.currentTimeMillis();
						// The timestamp is saved only after minver was parsed and stored, so a
						// failed fetch leaves the update due.
						LoginPrefs.saveString(context,
								"appstore_service_min_ver_ts", Long.toString(l));
					} catch (Exception e) {
						TraceLog.error("AppStoreMinVerUpdater", "run error!", e);
					}
				}
				updating = false;
			}
		});
		thread.start();
	}

	// 检查更新是否到期（60天更新一次）
	private boolean isUpdateDue() {
		long currentTimeMillis = System.currentTimeMillis();
		String ts = LoginPrefs
				.getString(context, "appstore_service_min_ver_ts");
		long saveTimeMillis = 0;
		if (!ts.equals("")) {
			try {
				saveTimeMillis = Long.parseLong(ts);
			} catch (Exception e) {
			}
		}
		// 8640 * 600 = 5,184,000 seconds, which is 60 days; a missing or unparsable timestamp
		// leaves saveTimeMillis at 0, which makes the update due.
		return (currentTimeMillis - saveTimeMillis) / 1000 >= 8640 * 600;
	}
}
