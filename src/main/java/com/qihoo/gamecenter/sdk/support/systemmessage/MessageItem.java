/*
 * Holds one system message, fills it from a server JSON object and writes it back in the same
 * layout, so parseFromJson can read what toString produces. Equality rests on the id alone, and
 * the read flag is derived from status rather than stored.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MessageItem {
	
	public String id = null;
	public String title = null;				//标题
	public String content = null;				//内容
	public String time = null;					//消息时间
	public boolean read = false;				//是否已读
	public int status = 2;						//消息状态 3用户已读取
	public String url = null;					//跳转链接
	public String type = null;					//类型
	public HashMap params = null;				//消息参数
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(id == null) return false;
		if(o instanceof MessageItem) {
			MessageItem m = (MessageItem)o;
			return id.equals(m.id);
		}
		return false;
	}

	public void parseFromJson(JSONObject json) {
		try {
			id = json.optString("id", "");
			title = json.optString("title", "");
			content = json.optString("content", "");
			time = json.optString("time", "");
			// Missing status defaults to 2, so read is true only when the server sends 3.
			status = json.optInt("status", 2);
			read = status == 3;
			url = json.optString("url", "");

			type = json.optString("type", "");
			JSONObject paramsObj = json.optJSONObject("params");
			// Without a params object the field keeps its earlier value, which is null on a fresh
			// item.
			if(paramsObj != null) {
				params = new HashMap();
				Iterator it = paramsObj.keys();
				while(it.hasNext()){
					String key = it.next().toString();
					// Empty keys are dropped and every value is stored as a string.
					if(TextUtils.isEmpty(key)) continue;
					String v = paramsObj.optString(key, "");
					params.put(key, v);
				}
			}
		} catch (Exception e) {
			TraceLog.error("SystemMessage", e.toString());
		}
	}

	@Override
	public String toString(){
		try {
			JSONObject json = new JSONObject();
			// A null field is left out, since JSONObject.put with a null value removes the key.
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("time", time);
			json.put("status", status);
			json.put("url", url);
			json.put("type", type);

			JSONObject paramsJson = new JSONObject();
			if(params != null && params.size() > 0) {
				Set<Map.Entry<String, String>> entryset = params.entrySet();
				for(Map.Entry<String, String> entry : entryset) {
					if(entry == null) continue;
					String key = entry.getKey();
					String v = entry.getValue();
					if(TextUtils.isEmpty(key)) continue;
					paramsJson.put(key, v);
				}
			}
			// Always written, as an empty object when there are no params.
			json.put("params", paramsJson);

			return json.toString();
		} catch (Exception e) {
			TraceLog.error("SystemMessage", e.toString());
			return null;
		}
	}

	/**
	 * Returns null for an empty key, missing params or an absent key.
	 */
	public String getParam(String key){
		if(TextUtils.isEmpty(key)) return null;
		if(params != null && params.size() > 0) {
			return (String)params.get(key);
		}
		return null;
	}
}
