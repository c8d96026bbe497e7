/*
 * Holds, in static fields, the customer-service and quit-dialog settings that other code reads,
 * and fills them from two asynchronous requests. prefetchSupportData sends a user-config request
 * for a qid and stores the returned switches and intervals in shared preferences. The getters that
 * take a Context later read those preferences back, with defaults. fetchQuitInfo picks one entry
 * from the server's quit list, rotating through it by an ID and weight kept in preferences, and
 * copies that entry's fields into the static quit fields read by the plain getters. Those fields
 * keep their initial values until the callback runs, so readers must cope with null and with
 * isAdsSuccess() returning false.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.support.userconfig.DownloadImageTask;
import com.qihoo.gamecenter.sdk.support.userconfig.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.userconfig.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.userconfig.UserConfigTask;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服配置
 */
public class SupportConfig
{
	/**
	 * The entry chosen for display by the last successful fetchQuitInfo. It stays null until then,
	 * and clearQuitShowState persists its ID and weight.
	 */
	public static QuitInfoTask.QuitInfoItem currentQuit;
	
	/**
	 * The set methods that return a value hand back the value they just stored, so a call can be
	 * used inline.
	 */
	public static QuitInfoTask.QuitInfoItem setCurrentQuit(QuitInfoTask.QuitInfoItem quit) {
		currentQuit = quit;
		return quit;
	}

	public static String[] extraKeys;
	public static String[] setExtraKeys(String[] keys) {
		extraKeys = keys;
		return keys;
	}
	
	/**
	 * Starts as "default" and is replaced by the chosen entry's type on a successful fetch.
	 */
	public static String channel = "default";

	public static String setChannel(String type) {
		channel = type;
		return type;
	}

	/**
	 * True only after fetchQuitInfo's callback gets errno 0 and a non-empty item list. Each fetch
	 * resets it to false before the request starts.
	 */
	public static boolean adsSuccess;

	public static boolean setAdsSuccessFlag(boolean success) {
		adsSuccess = success;
		return success;
	}

	public static String quitBackground;
	public static String setQuitBackground(String background) {
		quitBackground = background;
		return background;
	}

	public static String quitIcon;

	public static String setQuitIcon(String url) {
		quitIcon = url;
		return url;
	}

	public static String quitContent;
	public static String setQuitContent(String url) {
		quitContent = url;
		return url;
	}

	public static String quitLink;
	public static String setQuitLink(String url) {
		quitLink = url;
		return url;
	}

	public static String quitCountdown;
	public static String setQuitCountdown(String roomId) {
		quitCountdown = roomId;
		return roomId;
	}

	public static String noticeText;
	public static QuitAdsTask.NewsItem[] supportItems;

	/**
	 * Empty until fetchQuitInfo computes the directory, and newsPath keeps "news" until then.
	 */
	public static String quitDir = "";
	public static String quitTitle = "";
	public static String newsPath = "news";

	public static String setQuitTitle(String content) {
		quitTitle = content;
		return quitTitle;
	}

	public static String setNoticeText(String content) {
		noticeText = content;
		return noticeText;
	}

	public static String getQuitDirectory() {
		return quitDir;
	}

	public static boolean isAdsSuccess() {
		return adsSuccess;
	}

	/**
	 * An empty qid returns before any request, and the callback is then never called. On a
	 * non-zero code or a null result, the callback gets null and nothing is stored. On success,
	 * the callback gets the raw response first and the preferences are written only afterwards, so
	 * code run from the callback still sees the previous values.
	 */
	public static void prefetchSupportData(final Context context,
											String qid, boolean requestDialogFlag, final IDispatcherCallback callback) {
		TraceLog.debug("SupportConfig", "doPrefetch, qid="
				+ qid);

		if (TextUtils.isEmpty(qid)) {
			return;
		}

		new UserConfigTask(context, new RequestCallback.ResponseCallback<UserConfigTask.UserConfigResult>() {
			@Override
			public void onResponse(int code, String msg,
							UserConfigTask.UserConfigResult resp) {
				if (code != 0 || resp == null) {
					if (callback != null) {
						callback.onFinished(null);
					}
				} else {
					if (callback != null) {
						callback.onFinished(resp.getRawResponse());
					}
					SpUtils.
							put(context,
									"has_show_message",
									resp.isShowMessage());
					SpUtils.
							put(context,
									"message_min_interval",
									resp.getMinInterval());
					SpUtils.
							put(context,
									"message_max_interval",
									resp.getMaxInterval());
					SpUtils.
							put(context,
									"has_show_memory_clear",
									resp.isShowMemoryClear());
					SpUtils.
							put(context,
									"has_show_service",
									resp.isShowPayService());
					SpUtils.
							put(context,
									"has_show_bbs",
									resp.isShowBbs());
					// the forum address, under the key getBbsUrl reads
					if (!TextUtils.isEmpty(resp.getBbsUrl())) {
						SpUtils.putString(context, "", resp.getBbsUrl());
					}
					SpUtils.
							put(context,
									"pay_pwd_limit_switch",
									resp.isLimitSwitch());
					SpUtils.
							put(context,
									"pay_pwd_switch",
									resp.getHasMobilePwd());
					SpUtils.
							put(context,
									"qcoin_pwd_switch",
									resp.getHasQcoinPwd());
					SpUtils.put(context,
							"pay_pwd_limit",
							(long) resp.getCreditVerifyAmount());
				}
			}
		}).execute(qid);
	}

	/**
	 * Returns at once when quit info is disabled for this context. Otherwise it computes the image
	 * directory, clears adsSuccess and starts a QuitInfoTask whose callback fills the static quit
	 * fields; nothing here waits for that callback.
	 */
	public static void fetchQuitInfo(final Context context) {
		if (CommonUtils.isQuitInfoDisabled(context)) {
			return;
		}
		String pkgName = context.getPackageName();
		// With more than 1048576 available, the folder goes under the external storage directory;
		// otherwise it goes under the app's internal files directory. Both paths end in
		// QuitView/<md5 of the package name>, so different packages use different folders.
		if (StorageUtils.getAvailableSize() > 1048576L) {
			String baseDir = StorageUtils.getExternalDir(context);
			quitDir = baseDir + File.separator + "QuitView" + File.separator + Md5Util
					.md5Hex(pkgName);
		} else {
			String baseDir = context.getFilesDir().toString();
			quitDir = baseDir + File.separator + "QuitView" + File.separator + Md5Util
					.md5Hex(pkgName);
		}

		quitDir += "";
		// The news path is a sibling of the quit folder, with a "_news" suffix.
		newsPath = quitDir + "_news";
		// Reset so that readers see false while the request is in flight or after it fails.
		adsSuccess = false;
		QuitInfoTask task = new QuitInfoTask(context,
				new RequestCallback.ResponseCallback<QuitInfoTask.QuitInfoResult>() {
					@Override
					public void onResponse(int code, String msg,
									QuitInfoTask.QuitInfoResult resp) {
						// Success needs a non-null result, errno 0 and at least one item, which
						// also makes get(0) below safe. Any other outcome sets the flag false and
						// still takes the kefu notice text when a result exists.
						if (resp != null && resp.getErrno() == 0 && resp
								.getItems().size() > 0) {
							setAdsSuccessFlag(true);
							List<QuitInfoTask.QuitInfoItem> localInfoItems = resp
									.getItems();
							int size = localInfoItems.size();
							QuitInfoTask.QuitInfoItem currentItem = null;
							// The stored ID and weight identify the anchor item that the rotation
							// below starts from.
							String currentID = SpUtils.
									getString(context, "quit_show_activity_id");
							int currentWeight = SpUtils.
									getInt(context, "quit_show_current_weight");
							TraceLog.debug("SupportConfig", "本地current currentID："
									+ (TextUtils.isEmpty(currentID) ?
									"null" :
									currentID));
							TraceLog.debug("SupportConfig", "本地current currentWeight：" + currentWeight);
							if (TextUtils.isEmpty(currentID)) {
								// 首次展示，取第一个元素
								currentItem = localInfoItems.get(0);
							} else {
								// An item matches only when both its ID and weight equal the
								// stored pair. The loop does not stop early, so with duplicates
								// the last match wins, and no match falls back to the first item.
								for (QuitInfoTask.QuitInfoItem quitInfo : localInfoItems) {
									TraceLog.debug("SupportConfig", "quitInfo.getWeight:"
											+ quitInfo.getWeight());
									if (currentID.equals(quitInfo.getId())
											&& currentWeight == quitInfo
											.getWeight()) {
										currentItem = quitInfo;
									}
								}
							}

							if (currentItem == null) {
								// 未找到匹配项，取第一个元素
								currentItem = localInfoItems.get(0);
							}

							// The displayed entry is the one after the anchor, wrapping at the
							// end. With items A, B, C and B stored, index 1 leads to C; with C
							// stored, index 2 equals size - 1, so A is shown; with nothing stored
							// the anchor is A, so B is shown. A single item is always shown
							// itself.
							if (size == 1) {
								setCurrentQuit(currentItem);
							} else {
								int index = localInfoItems.indexOf(currentItem);
								if (index == size - 1) {
									// 取第一个
									setCurrentQuit(localInfoItems.get(0));
								} else {
									// 取上一个的下一个
									setCurrentQuit(localInfoItems.get(index + 1));
								}
							}
							// 保存本次展示的ID和权重
							SpUtils.put(context, "quit_show_activity_id", currentItem.getId());
							// These keys receive the anchor item. clearQuitShowState later writes
							// the displayed currentQuit to the same keys, which moves the next
							// fetch past it.
							SpUtils.put(context, "quit_show_current_weight", currentItem.getWeight());
							setChannel(currentItem.getType());
							setQuitIcon(currentItem.getUrl());
							setQuitContent(currentItem.getUrl());
							setExtraKeys(currentItem.getNotices());
							setQuitLink(currentItem.getBtnText());
							setQuitBackground(TextUtils.isEmpty(currentItem.getBtnUrl()) ?
									currentItem.getUrl() : currentItem.getBtnUrl());
							setQuitCountdown(currentItem.getRoomId());
							// The image download starts only when the content is non-empty and
							// runs asynchronously into the quit directory.
							if (!TextUtils.isEmpty(currentItem.getContent())) {
								downloadImage(currentItem.getContent(), getQuitDirectory());
								setQuitTitle(currentItem.getContent());
							}
							setNoticeText(resp.getKefu());
						} else {
							setAdsSuccessFlag(false);
							if (resp != null) {
								setNoticeText(resp.getKefu());
							}
						}
						TraceLog.debug("SupportConfig", "sGetAdsSuccess :" + isAdsSuccess() +
								" [doGetGCQuit  callback]");
					}

					// Ignores an empty URL; otherwise it starts a DownloadImageTask that writes
					// into filepath and returns without waiting.
					public void downloadImage(String imageUrl, String filepath) {
						if (!TextUtils.isEmpty(imageUrl)) {
							TraceLog.debug("SupportConfig", "quit window picture Path: ", filepath);
							DownloadImageTask imageTask = new DownloadImageTask(context);
							imageTask.execute(imageUrl, filepath);
						}
					}
				});
		task.execute("");
	}
	
	/**
	 * Writes the displayed entry's ID and weight to the keys fetchQuitInfo reads as its anchor, so
	 * the next fetch shows the entry after it. It does nothing while no entry has been chosen.
	 */
	public static void clearQuitShowState(Context context) {
		if (currentQuit != null) {
			SpUtils.put(context, "quit_show_activity_id", currentQuit.getId());
			SpUtils.put(context, "quit_show_current_weight", currentQuit.getWeight());
		}
	}

	public static boolean getAdsSuccess() {
		return adsSuccess;
	}

	public static void setAdsSuccess(boolean adsSuccess) {
		SupportConfig.adsSuccess = adsSuccess;
	}

	public static String getChannel() {
		return channel;
	}

	public static String getQuitDir() {
		return quitDir;
	}

	public static String getQuitContent() {
		return quitContent;
	}

	public static String getQuitTitle() {
		return quitTitle;
	}

	public static String getQuitIcon() {
		return quitIcon;
	}

	public static String getNoticeText() {
		return noticeText;
	}

	public static String downloadUrl;

	public static void setDownloadUrl(String url) {
		downloadUrl = url;
	}

	/**
	 * Returns the stored kefu_url, or a built-in default address when none is stored.
	 */
	public static String getKefuUrl(Context context) {
		return SpUtils
				.getString(context, "kefu_url", "https://h5.gamecenter.example/?src=sdk");
	}

	public static String getQuitLink() {
		return quitLink;
	}

	public static String getQuitBackground() {
		return quitBackground;
	}

	public static boolean shouldShowMessage(Context context) {
		// Defaults to true when prefetchSupportData has not stored a value yet.
		return SpUtils.getBoolean(context, "has_show_message", true);
	}

	public static int getMessageMinInterval(Context context) {
		int value = SpUtils.getInt(context, "message_min_interval");
		// A stored 0 and a missing value both give the fallback 10 * 60000 = 600000, so a server
		// that sends 0 gets this default rather than zero.
		return value == 0 ? 10 * 60000 : value;
	}

	public static int getMessageMaxInterval(Context context) {
		int value = SpUtils.getInt(context, "message_max_interval");
		// Same rule as the minimum interval, with a fallback of 15 * 60000 = 900000.
		return value == 0 ? 15 * 60000 : value;
	}

	public static boolean shouldShowMemoryClear(Context context) {
		return SpUtils.getBoolean(context, "has_show_memory_clear", true);
	}

	public static boolean shouldShowService(Context context) {
		return SpUtils.getBoolean(context, "has_show_service", true);
	}

	public static String getBbsUrl(Context context) {
		// Falls back to a built-in forum address until prefetchSupportData stores one.
		return SpUtils.getString(context, "", "http://bbs.gamecenter.example/forum-1163-1.html");
	}

	/**
	 * Parses the stored deeplink_white_list JSON array of objects with scheme and package fields
	 * into a map from scheme to package. It returns null when nothing is stored, but an empty map
	 * when no entry has both fields. A later entry with the same scheme replaces an earlier one.
	 * If parsing fails partway, the error is logged and the entries added before the failure are
	 * still returned.
	 */
	public static HashMap getDeeplinkWhitelist(Context context) {
		String domains = SpUtils.getString(context, "deeplink_white_list", "");
		if (TextUtils.isEmpty(domains)) {
			return null;
		} else {
			HashMap<String, String> whitelist = new HashMap();
			TraceLog.debug("SupportConfig", "getDeeplinkWhitelist:", domains);

			try {
				JSONArray jsonArray = new JSONArray(domains);
				int jsonArrayLength = jsonArray.length();
				String pkgName = "";
				String scheme = "";
				
				for (int i = 0; i < jsonArrayLength; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					if (jsonObj.has("scheme")) {
						scheme = jsonObj.optString("scheme");
					}

					if (jsonObj.has("package")) {
						pkgName = jsonObj.optString("package");
					}

					TraceLog.debug("SupportConfig", "scheme: ", CommonUtils.toSafeString(scheme), ",pkgName:", CommonUtils.toSafeString
							(pkgName));
					// Entries whose scheme or package is empty are not added.
					if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pkgName)) {
						whitelist.put(scheme, pkgName);
					}
				}
			} catch (JSONException e) {
				TraceLog.error("SupportConfig", e);
			}

			return whitelist;
		}
	}
}
