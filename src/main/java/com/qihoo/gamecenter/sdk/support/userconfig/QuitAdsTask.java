/*
 * A RequestCallback for exit-ad data. buildUrl puts the package name, app key, device IMEI, a
 * caller segment and the screen orientation into the URL path. buildParams and getBody return
 * null, so no form parameters or body are supplied. parseAds turns the JSON reply into an
 * AdsResult, filling fields according to window_type. "news" gets a picture, text and a NewsItem
 * array, one other type adds a direct picture link, and any other type keeps the defaults.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class:GCGetQuitAdsTask
 * Function: 拉取退出广告数据的任务
 * 
 *
 */
public class QuitAdsTask extends RequestCallback {
    
    @Override
    public Map buildParams(Context context, String... params) {
        return null;
    }

    
    @Override
    public String getBody() {
        return null;
    }

    /**
     * Class:AdsResult
     * Function:响应报文的结果
     * 
     * 
     */
    public class AdsResult {
        public int errno;
        public String errmsg;
        /**
         * Stays "default" when the reply has no data or no window_type.
         */
        public String windowType = "default";
        public String windowText;
        public String windowPic;
        public String picDirect; //图片直接链接
        public NewsItem[] news;

        /**
         * 判断拉数据是否成功
         * 成功：true
         * 失败：false
         * */
        public boolean isSuccess() {
            return errno == 0;
        }

    }

    public class NewsItem {
        public String title;
        public String url;
        public int color;

    }
    @Override
    public String buildUrl(Context context,String... params) {
        String url = null;
        // params must hold at least two entries; params[1] gives landscape only for "true" in any
        // case, and anything else gives portrait.
        String screenOrientations = Boolean.parseBoolean(params[1]) ? "landscape" : "portrait";
        url = "http://ads.example/msdk/getexit/"
            + "package_name/"
            + context.getPackageName()
            + "/app_key/"
            + CommonUtils.getAppKey(context)
            + "/imei/"
            + CommonUtils.getImei(context)
            + ""
            + params[0]
            + "/screen_orientations/"
            + screenOrientations;
        return url;
    }

    @Override
    public Object parseJson(JSONObject json) {
        return parseAds(json);
    }

    public AdsResult parseAds(JSONObject json) {
        // null is returned only for null input; a missing errno becomes -1, so isSuccess is false
        // and only errno and errmsg are set.
        AdsResult result = null;

        if (json != null) {
            result = new AdsResult();
            result.errno = json.optInt("errno", -1);
            result.errmsg = json.optString("errmsg", "");
            if (result.isSuccess()) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.windowType = data.optString("window_type", "default");
                    JSONObject windowContent = data.optJSONObject("window_content");
                    if (windowContent != null) {
                        if((result.windowType).equals("news")){
                        	result.windowPic = windowContent.optString("window_pic", "");
							result.windowText = windowContent.optString("", "");

							JSONArray news = windowContent.optJSONArray("news");
							if (news != null) {

								// The array is sized to the whole list, so if getJSONObject throws
								// partway the outer catch ends the loop and later slots stay null.
								result.news = new NewsItem[news.length()];
								try {
									for (int i = 0; i < news.length(); i++) {
										result.news[i] = new NewsItem();
										JSONObject objNews = news.getJSONObject(i);
										result.news[i].title = objNews.optString("title");
										//解析颜色, 颜色无效时保留默认值, 不影响其余条目
										try {
											// Color.parseColor throws on text it cannot read, such
											// as an empty string, and color then stays 0.
											result.news[i].color = Color.parseColor(objNews.optString("color"));
										} catch (Exception e) {
											TraceLog.error("GCGetQuitAdsTask", e.toString());
										}
										result.news[i].url = objNews.optString("url");
									}
								} catch (Exception e) {
									TraceLog.error("GCGetQuitAdsTask", e.toString());
								}
							}
                        }else if((result.windowType).equals("")){
                        	result.windowPic = windowContent.optString("window_pic", "");
							result.windowText = windowContent.optString("", "");
                        	result.picDirect = windowContent.optString("pic_direct","");
                        }
                    }

                }
            }
        }
        return result;
    }


    /**
     * Passes null, null and false to the RequestCallback constructor.
     */
    protected QuitAdsTask() {
        super(null, null, false);
    }

}
