/*
 * Turns the host activity into a dimmed loading screen, fetches data for a given URL on a
 * background thread, then passes it to GameUnionPluginHelper and closes. run() stores the
 * activity, intent and "url" extra, sets up the window and orientation, and installs a
 * GameUnionControl. That control's onCreateControl calls setupView, which shows a progress overlay
 * and then either finishes at once or starts fetchParams. The worker thread posts its outcome back
 * through deliver to onParamsFetched. All these steps share the activity, url and progressView
 * fields, so run must come first.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameUnionPluginLayer implements ActivityControls.ActivityLaunchHandler{
	
	public Activity activity;
	public Intent intent;
	
	public ProgressView progressView;
	public String url;

	@Override
	public void run(ControlHost context, Intent intent) {
		TraceLog.debug("GameUnionPluginLayer", "run entry!");
		this.activity = (Activity)context;
		this.intent = intent;
		this.url = intent.getStringExtra("url");
		
		// Android requires window features to be requested before setContentView, which happens
		// later in setupView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// A missing extra defaults to true, so landscape is used unless the caller asks otherwise.
		boolean landscape = intent.getBooleanExtra("screen_orientation", true);
		TraceLog.debug("GameUnionPluginLayer", "landscape: ", landscape);
		WindowUtils.setOrientation(landscape, activity);
		// The cast fails if the host does not implement ActivityCallback; the error is only
		// logged, no control is installed, and setupView never runs.
		try {
            ((ActivityCallback) activity).setActivityControl(new GameUnionControl((ControlHost) activity));
        } catch (Throwable e) {
            TraceLog.error("GameUnionPluginLayer", "Set contorl error: ", e);
        }
	}
	
	public class GameUnionControl extends BaseActivityControl {

        public GameUnionControl(ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            setupView();
        }

        @Override
        public void onBackPressedControl() {
        }
    }
	
	private void setupView(){
		// Clearing the window background lets the 0x40000000 frame show through: alpha 0x40 is 64
		// of 255, about a quarter-opaque black.
		activity.getWindow().setBackgroundDrawable(null);
		
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setBackgroundColor(0x40000000);
		activity.setContentView(frameLayout);
		
		progressView = new ProgressView(activity);
        FrameLayout.LayoutParams progressLayout = new
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(progressLayout);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        frameLayout.addView(progressView);
        
        // On a null or empty URL the activity closes without calling execCallback, unlike the
        // fetch path.
        if(TextUtils.isEmpty(this.url)){//链接为空
        	activity.finish();
        }else{
        	fetchParams();
        }
	}
	
	private void fetchParams(){
		progressView.show("");
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// The target URL is encoded so it travels as a single query value, and the
					// host package name is appended to it.
					String protocolUrl = "" + URLEncoder.encode(url) + "&pname=" + activity.getPackageName();
					TraceLog.debug("GameUnionPluginLayer", "url: ", protocolUrl);
					HttpUtils sender = HttpUtils.getInstance(activity.getApplicationContext());
					String res = sender.request(protocolUrl);
					TraceLog.debug("GameUnionPluginLayer", "res: ", res);
					
					// falls back to the raw response when the list cannot be extracted
					String resData = res;
					try{
						// A missing "content", "data" or "list" key throws here and is caught, so
						// the raw response is delivered with success still true.
						JSONObject json = new JSONObject(res);
						JSONObject contentJson = json.getJSONObject("content");
						JSONObject data = contentJson.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						resData = list.toString();
					}catch(Throwable e){
						TraceLog.error("GameUnionPluginLayer", "get data list error: ", e);
					}
					
					TraceLog.debug("GameUnionPluginLayer", "param res: ", resData);
					deliver(true, resData);
					// Returning here keeps the failure delivery below from also running.
					return;
				}catch(Throwable e){
					TraceLog.error("GameUnionPluginLayer", "fetchParams error: ", e);
				}
				
				// This is reached only if building the URL, the request or the logging threw.
				deliver(false, null);
			}
			
			// The result is posted to the UI thread because onParamsFetched starts an activity and
			// finishes this one.
			private void deliver(final boolean success, final String result){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onParamsFetched(success, result);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * The helper is launched only on success, but the callback and finish run either way, so the
	 * screen always closes after a fetch.
	 */
	private void onParamsFetched(boolean success, String data){
		if(success){
			GameUnionPluginHelper.launch(activity, this.url, data);
		}
		((ActivityCallback) activity).execCallback(null);
		activity.finish();
	}

}
