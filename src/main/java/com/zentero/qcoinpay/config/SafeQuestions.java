package com.zentero.qcoinpay.config;

/**
 * The security questions offered when a pay password is set; question i is sent as id 7 + i.
 */
public class SafeQuestions {
	/**
	 * Order fixes the ids: index 3 goes out as 7 + 3 = 10.
	 */
	public static final String[] questions = {"您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
			"您小学的校名是？", "您最喜欢的电影是？", "您的宠物叫什么名字？"};
}
