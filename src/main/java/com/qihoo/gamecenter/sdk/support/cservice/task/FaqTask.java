/*
 * Request task that performs a GET for the FAQ JSON through an OkHttpExecutor created in the
 * constructor; request ignores its params and returns the fetcher's response string.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;

/**
 * 获取常见问题数据
 */
public class FaqTask extends BaseRequestTask {
	public OkHttpExecutor fetcher;
	public FaqTask(Context context, Intent intent) {
		super(context, intent);
		// 构建请求
		fetcher = new OkHttpExecutor(context);
	}

	@Override
	public String request(String... params) {
		return fetcher.get("https://faq.service.example/feedback/faq.json");
	}
}
