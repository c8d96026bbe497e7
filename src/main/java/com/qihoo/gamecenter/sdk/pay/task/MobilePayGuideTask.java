/*
 * Fetches the pay guide for one bank code with a plain GET, using the inherited httpRequest, and
 * returns the raw body.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;

public class MobilePayGuideTask extends BaseRequestTask {
	public String bankCode = "";

	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 * @param intent
	 * @param bankCode 银行代码
	 * 
	 */
	public MobilePayGuideTask(Context context, Intent intent, String bankCode) {
		super(context, intent);
		this.bankCode = bankCode;
	}

	@Override
	public String doRequest(String... params) {
        // 组装生成请求参数
		String url = "https://mgame.360.cn/page/mobile_pay_guide.json?bank_code=" + bankCode;
		
        return httpRequest.get(url);
	}

}
