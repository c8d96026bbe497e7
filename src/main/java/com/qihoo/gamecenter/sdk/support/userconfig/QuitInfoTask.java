/*
 * An AsyncTask that fetches exit-popup data for the current app and account. NetworkUtil builds
 * the request URL from public appid and nonce parameters, a private access token and a fresh key.
 * The reply is decrypted with the same key and parsed into a QuitInfoResult holding QuitInfoItem
 * entries. onPostExecute passes the result to the callback on the UI thread and reports errno -1
 * with a null result when any step yields nothing.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil.Param;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends AsyncTask<String, Void, QuitInfoTask.QuitInfoResult> {
	public Context context;
	public RequestCallback.ResponseCallback callback;
	public QuitInfoTask(Context context, RequestCallback.ResponseCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public QuitInfoResult doInBackground(String... params) {
		TraceLog.debug("GCGetQuitInfoTask", "doget entry!");
		// The test host is used whenever debug logging is enabled.
		String host = TraceLog.isEnabled() ? "http://api-test.example/9"
				: "http://api.example/9";
		String apiUrl = host + "/popup/onexit?";
		
		String appid =  CommonUtils.getAppId(context);
		String nonce = NetworkUtil.createNonce();
		List<Param> publicParams = new ArrayList<Param>();
		publicParams.add(new Param("appid", appid));
		publicParams.add(new Param("nonce", nonce));
		
		String accessToken = AccountInfo.getAccessToken();
		List<Param> privateParams = new ArrayList<Param>();
		privateParams.add(new Param("access_token", accessToken));		
		// A new key is made for each request and must be used both to build the URL and to decrypt
		// the reply.
		String key = NetworkUtil.createDesKey();
		// The same private parameter list is passed for both list arguments.
		String url = NetworkUtil.buildUrl(apiUrl, publicParams, privateParams, privateParams, key);
		
		TraceLog.debug("GCGetQuitInfoTask", "appid=", appid);
		TraceLog.debug("GCGetQuitInfoTask", "nonce=", nonce);
		TraceLog.debug("GCGetQuitInfoTask", "url=", url);
		
		String result = HttpUtils.request(context, url, key);
		TraceLog.debug("GCGetQuitInfoTask", "result=" + result);
		
		// A null response skips all parsing and ends in the null return below.
		if (result != null) {
			String resultDecrypt = NetworkUtil.decrypt(result, key);
			TraceLog.debug("GCGetQuitInfoTask", "result=", resultDecrypt);
			
			try {
				if (TextUtils.isEmpty(resultDecrypt)) {
					return null;
				}
				
				QuitInfoResult qiResult = new QuitInfoResult();
				qiResult.items = new ArrayList<QuitInfoItem>();
				JSONObject json = new JSONObject(resultDecrypt);
				// A missing errno reads as 0.
				qiResult.errno = json.optInt("errno");
				qiResult.errmsg = json.optString("errmsg");
				qiResult.time = json.optLong("time");
				
				JSONObject jData = json.optJSONObject("data");
				// Without "data" the errno and errmsg just parsed are discarded, and the callback
				// sees -1.
				if (jData == null) {
					return null;
				}
				qiResult.kefu = jData.optString("kefu");
				JSONArray jOnExitList = jData.optJSONArray("onexitList");
				// The length is read once; a missing list gives a result with an empty items list
				// rather than null.
				for (int i = 0, len = jOnExitList == null ? 0 : jOnExitList.length(); i < len; i++) {
					JSONObject qi = jOnExitList.optJSONObject(i);
					if (qi == null) {
						TraceLog.debug("GCGetQuitInfoTask", "" + i + " json object is null.");
						continue;
					}
					QuitInfoItem quitInfo = new QuitInfoItem();
					quitInfo.type = qi.optString("type");
					quitInfo.id = qi.optString("");
					// Entries lacking either type or id are skipped, so items holds only usable
					// entries.
					if (TextUtils.isEmpty(quitInfo.type) || TextUtils.isEmpty(quitInfo.id)) {
						TraceLog.debug("GCGetQuitInfoTask", "TYPE or  " +
								"" +
								" is invalied in [GCGetQuitInfoTask], " + " [quitInfo.type] = " + quitInfo.type
								+"  [quitInfo.id]=" + quitInfo.id);
						continue;
					}
					quitInfo.url = qi.optString("url");
					quitInfo.content = qi.optString("");
					quitInfo.weight = qi.optInt("weight");
					quitInfo.btnText = qi.optString("btn_txt");
					quitInfo.btnUrl = qi.optString("btn_url");
					// hasNotice becomes true if any kept item has positive weight; for example,
					// weights 0 and 3 give true.
					if (quitInfo.weight > 0) {
						qiResult.hasNotice = true;
					}
					JSONArray noticeList = qi.optJSONArray("notice");
					int len_1 = noticeList == null ? 0 : noticeList.length();
					// The array is sized for every type but filled only when type is exactly
					// "notice"; for other types it holds nulls.
					quitInfo.notices = new String [len_1];
					if (quitInfo.type.equals("notice")) {
						for (int j = 0; j < len_1; j++) {
							TraceLog.debug("GCGetQuitInfoTask", "noticeList.getString(j)="+noticeList.getString(j));
							// A JSONException here is caught below, which drops the whole result,
							// not only this item.
							quitInfo.notices[j] = noticeList.getString(j);
						}
					}
					// Unlike the "notice" check, this match ignores case.
					if ("wukong".equalsIgnoreCase(quitInfo.type)) {
						quitInfo.roomId = qi.optString("room_id");
					}
					qiResult.items.add(quitInfo);
				}
				return qiResult;
			} catch (JSONException e) {
				TraceLog.error("GCGetQuitInfoTask", e.toString());
			}
		}
		
		return null;
	}
	
	@Override
	public void onPostExecute(QuitInfoResult result) {
		TraceLog.debug("GCGetQuitInfoTask", "onPostExecute_result=" + result);
		if (null != result) {
			// The server's errno and errmsg are passed through even when they report an error.
			callback.onResponse(result.errno, result.errmsg, result);
		} else {
			callback.onResponse(-1, "", null);
		}
	}
	
	public class QuitInfoResult {
		public int errno;
		public String errmsg;
		public long time;
		public boolean hasNotice;
		public String kefu;
		/**
		 * A raw List that holds QuitInfoItem objects.
		 */
		public List items;

        public int getErrno() {
            return errno;
        }
        
        public List getItems() {
        	return items;
        }
        
        public String getKefu() {
        	return kefu;
        }
	}
	
	public class QuitInfoItem implements Comparable {
		public String type;
		public String id;
		public String content;
		public String url;
		public String[] notices;
		public int weight;
		public String btnText;
		public String btnUrl;
		public String roomId;
		public String getType() {
			return type;
		}
		public String getContent() {
			return content;
		}
		public String getUrl() {
			return url;
		}
		public String[] getNotices() {
			return notices;
		}
		public int getWeight() {
			return weight;
		}
		
		@Override
		public int compareTo(Object obj) {
			QuitInfoItem qi = (QuitInfoItem) obj;
			// Orders items by ascending weight, for example 5 against 2 gives 3, and a
			// non-QuitInfoItem argument throws ClassCastException.
			return this.getWeight() - qi.getWeight();
		}
		
		public String getId() {
			return id;
		}
		
		public String getBtnText() {
			return btnText;
		}
		
		public String getBtnUrl() {
			return btnUrl;
		}
		
		public String getRoomId() {
			return roomId;
		}
	}
}
