/*
 * Shares a web page or a local image to WeChat through the OpenSDK. The constructor builds and
 * registers the API with the host's app id and an event handler. shareUrl and shareImage build a
 * media message, and send checks for the app, picks the scene and sends the request. WeChat's
 * later response reaches the handler, which maps it to a result code and answers the callback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import standin.apps.WeChatApp;

/**
 * Shares to WeChat (friends or timeline) with the OpenSDK's request, sent to the WeChat app (a
 * stand-in: the app can't be had). Without the app the share fails at once.
 */
public class WeixinSharer extends BaseSharer {
    private final IWXAPI api;

    private WeixinSharer(Context context, String targetId, ShareCallback callback) {
        super(targetId, callback);
        String appId = WindowUtils.getWeixinAppId(context);
        api = WeChatApp.createWXAPI(appId, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // ERR_OK becomes 0, ERR_USER_CANCEL becomes 1 and any other code becomes 3, with
                // WeChat's error text as the message.
                answer(resp.errCode == BaseResp.ErrCode.ERR_OK ? RESULT_OK
                        : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? RESULT_CANCEL : RESULT_ERROR, resp.errStr);
            }
        });
        api.registerApp(appId);
    }

    public static WeixinSharer getInstance(Context context, String targetId, ShareCallback callback) {
        return new WeixinSharer(context, targetId, callback);
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = desc;
        send(msg, toFriends);
    }

    @Override
    public void shareImage(String image, boolean toFriends) {
        // decodeFile returns null for a missing or undecodable file, so that case fails here
        // before any WeChat check.
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        if (bitmap == null) {
            answer(RESULT_ERROR, "图片不存在");
            return;
        }
        send(new WXMediaMessage(new WXImageObject(bitmap)), toFriends);
    }

    private void send(WXMediaMessage msg, boolean toFriends) {
        if (!api.isWXAppInstalled()) {
            answer(RESULT_ERROR, "未检测到微信客户端，请安装后重试~");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The target id followed by the current time in milliseconds, so requests sent in
        // different milliseconds get different ids.
        req.transaction = targetId + System.currentTimeMillis();
        req.message = msg;
        // toFriends true sends to a chat session; false sends to the timeline.
        req.scene = toFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // A failed send is answered at once; a sent request is answered later through the handler.
        if (!api.sendReq(req)) {
            answer(RESULT_ERROR, "微信接口调用失败");
        }
    }
}
