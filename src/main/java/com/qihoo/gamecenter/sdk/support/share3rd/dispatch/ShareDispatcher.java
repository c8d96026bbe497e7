/*
 * Turns a share request carried in an Intent into a call on one of the share backends, and reports
 * requests and results to the stats agent. setIntent must run before startShare. startShare reads
 * the type and method extras, picks the Weixin, QQ or clipboard sharer and calls its URL or image
 * method. Bad input is reported through the callback. The chosen type and sharer stay in fields so
 * the host's onResume, onActivityResult and onDestroy can arm or cancel a Weixin timeout, forward
 * QQ results and release the sharer.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareDispatcher {
	/**
	 * Until the first startShare this default matches none of the platform checks in onResume or
	 * onActivityResult.
	 */
	public String shareType = "share_default";

	public Context context;
	public Intent shareIntent;
	
	public BaseSharer sharer ;
	
	public String shareKey;
	
	public Handler handler;
	
	
	public ShareDispatcher(Context context){
		this.context = context;
		// The no-argument Handler binds to the constructing thread's Looper, so timeoutTask runs
		// on that thread.
		handler = new Handler();
	}
	
	
	public void setIntent(Intent intent){
		shareIntent = intent;
	}
	
	public String getShareType(){
		return shareType;
	}
	
	/**
	 * Requires a non-null Intent from setIntent. For example, share_type share2_qq_friends with
	 * share_method share_type_url gets the QQ sharer, sets shareToFriends true and calls shareUrl
	 * with the url, title, desc and icon extras.
	 */
	public void startShare(String targetId,final BaseSharer.ShareCallback resultHandler){
		// Runs before shareKey and shareType are updated, so the called event carries the values
		// from the previous startShare, or the defaults on the first call.
		reportShareCalled();
		this.shareKey = targetId;
		boolean shareToFriends = false;
		String share_type = shareIntent.getStringExtra("share_type");
		String shareMothod = shareIntent.getStringExtra("share_method");
		String sharePicture = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		// Stored even when unknown so later onResume and onActivityResult checks see the latest
		// type; a null extra leaves shareType null.
		shareType = share_type;
		if("share2_wx_timeline".equals(share_type)){//微信朋友圈
			sharer = WeixinSharer.getInstance(context,targetId, resultHandler);
		}else if("share2_wx_friends".equals(share_type)){//微信朋友
			sharer = WeixinSharer.getInstance(context,targetId, resultHandler);
			shareToFriends = true;
		}else if("share2_qq_qzone".equals(share_type)){//QQ空间
			sharer = QQSharer.getInstance(context,targetId,resultHandler);
		}else if("share2_qq_friends".equals(share_type)){//QQ朋友
			sharer = QQSharer.getInstance(context,targetId,resultHandler);
			shareToFriends = true;
		}else if("share2_clip_board".equals(share_type)){//复制到剪切板
			sharer = CopySharer.getInstance(context,targetId,resultHandler);
		}else{
			if(resultHandler != null){
				resultHandler.onShareResult(3, "-1", "分享类型有误");
			}
			return;
		}
		
		if("share_type_url".equals(shareMothod))
		{
			sharer.shareUrl(shareUrl, shareTitle, shareDesc,shareIcon, shareToFriends);
		}else if("share_type_img".equals(shareMothod))
		{
			sharer.shareImage(sharePicture, shareToFriends);
		}else if("share_type_local_img".equals(shareMothod))
		{
			sharer.shareImage(sharePicture, shareToFriends);
		}else{
			if(resultHandler != null){
				resultHandler.onShareResult(3, "-1", "分享方式有误");
			}
		}
	
		
	}
	
	/**
	 * Cleared at the end of every onResume, so it must be set true again before each resume that
	 * should skip the Weixin timeout.
	 */
	public boolean shareStarted = false;
	
	public void onResume(Context context){
		TraceLog.debug("jw", "resume:" + shareType+",start share:"+shareStarted);
		// Only the Weixin friends type arms the timeout. If the screen resumes without the flag
		// and a callback is registered, failure is reported 3000 ms later unless onDestroy removes
		// the task first.
		if(!TextUtils.isEmpty(shareType) && !shareStarted && "share2_wx_friends".equals(shareType)){//判断微信有没有响应
			if(sharer.getCallback() != null)
				handler.postDelayed(timeoutTask, 3000);
		}
		
		shareStarted = false;
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Forwarded only when the last requested type was qzone or QQ friends and QQSharer exposes
		// a handler.
		if(QQSharer.getActivityResultHandler() != null){
			if("share2_qq_qzone".equals(this.getShareType()) 
					||  "share2_qq_friends".equals(this.getShareType())){
				QQSharer.getActivityResultHandler().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Cancelling the pending task here stops a queued failure report from firing after the host is
	 * gone.
	 */
	public void onDestroy(){
		if(sharer != null){
			sharer.release();
		}
		if(handler != null && timeoutTask != null){
			handler.removeCallbacks(timeoutTask);
		}
	}
	
	public Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run()
		{
			if(sharer.getCallback() != null)
				sharer.getCallback().onShareResult(3, "-1", "分享失败");
			
		}
	};
	public void reportShareCalled(){
		HashMap<String,String> values = new HashMap<String, String>();
		String is_from_webview = shareIntent.getStringExtra("share_from");
		String is_share_type_defalut = shareIntent.getStringExtra("share_type_defalut");
		String share_method = shareIntent.getStringExtra("share_method");
		String share_img = shareIntent.getStringExtra("share_pic");
		String share_url = shareIntent.getStringExtra("share_url");
		String share_title = shareIntent.getStringExtra("share_title");
		String share_desc = shareIntent.getStringExtra("share_desc");
		String share_icon = shareIntent.getStringExtra("share_icon");
		
		// Absent extras become empty strings here, whereas reportShareResult turns the two flag
		// extras into 0.
		values.put("is_from_webview",is_from_webview == null ?"":is_from_webview);
		values.put("is_share_type_defalut",is_share_type_defalut == null ?"":is_share_type_defalut);
		values.put("share_type",shareType == null ?"":shareType);
		values.put("share_method",share_method == null ?"":share_method);
		values.put("share_key",shareKey == null ?"":shareKey);
		values.put("share_title",share_title == null ?"":share_title);
		values.put("share_desc",share_desc == null ?"":share_desc);
		values.put("share_url",share_url == null ?"":share_url);
		values.put("share_icon",share_icon == null ?"":share_icon);
		values.put("share_img",share_img == null ?"":share_img);
		QHStatAgent.onEvent(context, "360sdk_social_share_called", values);
	}
	
	/**
	 * Adds the caller's code and message to the fields reportShareCalled sends. Here shareType and
	 * shareKey hold the latest startShare's values.
	 */
	public void reportShareResult(String resultCode,String resultMsg){
		HashMap<String,String> values = new HashMap<String, String>();
		String is_from_webview = shareIntent.getStringExtra("share_from");
		String is_share_type_defalut = shareIntent.getStringExtra("share_type_defalut");
		String share_method = shareIntent.getStringExtra("share_method");
		String share_img = shareIntent.getStringExtra("share_pic");
		String share_url = shareIntent.getStringExtra("share_url");
		String share_title = shareIntent.getStringExtra("share_title");
		String share_desc = shareIntent.getStringExtra("share_desc");
		String share_icon = shareIntent.getStringExtra("share_icon");
		
		values.put("is_from_webview",is_from_webview == null ?"0":is_from_webview);
		values.put("is_share_type_defalut",is_share_type_defalut == null ?"0":is_share_type_defalut);
		values.put("share_type",shareType == null ?"":shareType);
		values.put("share_method",share_method == null ?"":share_method);
		values.put("share_key",shareKey == null ?"":shareKey);
		values.put("share_title",share_title == null ?"":share_title);
		values.put("share_desc",share_desc == null ?"":share_desc);
		values.put("share_url",share_url == null ?"":share_url);
		values.put("share_icon",share_icon == null ?"":share_icon);
		values.put("share_img",share_img == null ?"":share_img);
		values.put("share_result_code", resultCode);
		values.put("share_result_msg",resultMsg);
		QHStatAgent.onEvent(context, "360sdk_social_share_result", values);
	}
	
}
