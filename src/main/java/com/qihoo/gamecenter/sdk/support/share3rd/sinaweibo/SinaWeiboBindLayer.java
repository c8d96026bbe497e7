/*
 * Sets up the screen for binding a Sina Weibo account inside an SDK host activity. The launcher
 * calls run first, which fixes orientation, requests window features and installs SinaBindControl.
 * The host then drives that control's lifecycle, which creates the bind view, finishes it on
 * destroy and sends a callback on back.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher.ActivityLaunchHandler;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class SinaWeiboBindLayer implements ActivityLaunchHandler{
	public Activity activity;
	public Intent intent;
	public WeiBoBindView bindView;
	
	
	@Override
	public void run(ControlHost controlHost,Intent intent) {
		// The host must be an Activity; it is kept for the control's later lifecycle calls.
		activity = (Activity) controlHost;
		this.intent=intent;
		Bundle cfgBundle = intent.getExtras();
		// Defaults to landscape when the extra is absent; getExtras is assumed non-null.
		boolean isPortrait = cfgBundle.getBoolean("screen_orientation", true);
		NetworkUtil.setScreenOrientation(isPortrait, activity);
		// Requested here because Android rejects window features once content is set, which
		// happens later in onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		// If the host does not implement ActivityCallback the cast fails, the error is logged and
		// no control is installed.
		try {
			((ActivityCallback) activity).setActivityControl(new SinaBindControl(controlHost));
		} catch (Exception e) {
			TraceLog.error("BindSinaWeiboLayer", "", e);
		}
		
	}
	
	public class SinaBindControl extends BaseActivityControl{

		public SinaBindControl(ControlHost controlHost){
			super(controlHost);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			bindView = new WeiBoBindView(activity,intent);
			activity.setContentView(bindView);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// bindView is assigned in onCreateControl, so this relies on create having run.
			bindView.onFinish();
		}
		
		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
			((ActivityCallback)activity).execCallback("null");
			activity.finish();
		}
	}
}
