/*
 * Holds the pay pages' UI texts in code as an enum, each constant keeping its text. Both lookup
 * methods read that field directly, so there is no Android resource lookup and no fallback.
 */
package com.zentero.qcoinpay.common;

/**
 * The pay pages' UI texts, one per key.
 */
public class StringRes {
	/**
	 * Several keys share a text, such as bind_mobile and bind_phone. Keys are looked up by
	 * constant, so every key needs its own entry.
	 */
	public enum StringKey {
		alipay_wap_error("页面加载失败，请稍后重试"), bind_mobile("绑定手机"), bind_mobile_hint1("为了您的账户安全，请先绑定手机"),
		bind_phone("绑定手机"), confirm("确认"), confirm_mobile_pwd("验证手机支付密码"), enter_identify("请输入验证码"),
		enter_mobile_hint("请输入11位手机号"), error_pwd_none("请输入支付密码"), error_set_identify("验证码格式不正确"),
		error_set_pwd_none("请填写完整信息"), forget_mobile_pwd("忘记手机支付密码"), get_identify("获取验证码"),
		goback("返回"), identify_ori("验证码已发送至手机"), identify_sended("验证码已发送至 "),
		identify_sended_reset("找回密码的验证码已发送至 "), illegal_input_loopdown("密码不能是连续递减的数字"),
		illegal_input_loopup("密码不能是连续递增的数字"), illegal_input_other("密码不合法，请重新输入"),
		illegal_input_repeat("密码不能是相同的数字"), input_mobile_pwd_to_validate_identity("请输入手机支付密码，以验证身份"),
		mobile_phone_number("手机号"), mobile_pwd("手机支付密码"), mobile_pwd_hint("请设置6位数字手机支付密码"),
		mobile_pwd_hint1("手机支付密码用于平台币支付"), mobile_pwd_hint3("请勿使用生日、连续或重复的数字"),
		modify_mobile_pwd("修改手机支付密码"), mp_check_fail("请输入6位手机支付密码"), next_step("下一步"),
		pay_amount("支付金额："), paymode_btn_nor("立即支付"), set_confirm_mobile_pwd("请再次输入手机支付密码"),
		set_mobile_pwd("设置手机支付密码"), set_mobile_pwd_succ("手机支付密码设置成功"), tip_answer_des_new("答案："),
		tip_answer_hint("请输入安全问题的答案"), tip_findpassword("忘记密码？"), tip_forget_answer("忘记答案？"),
		tip_ge("个"), tip_logname("账号："), tip_logpwd("登录密码："), tip_nomobilepwd("您还没有设置手机支付密码，请先设置"),
		tip_nomore("平台币余额不足"), tip_nomore2("请先到 "), tip_nomore3(" 充值后再支付"),
		tip_nopaypwd("您还没有设置支付密码，请先设置"), tip_paypwd("请输入支付密码"), tip_pwd_des_new("支付密码："),
		tip_qcoin_amount("平台币余额："), tip_setmobilepwd("设置手机支付密码"), tip_setpay_pwd("设置支付密码"),
		tip_setpaypwd("设置支付密码"), tip_setsafe_answer("答案："), tip_setsafe_question("安全问题："),
		tip_sure_commit("确认提交"), tip_surepay_pwd("确认密码："), tip_yuan("元"), validate_code("验证码："),
		validate_phone_number("验证手机号"), version_start("版本 ");

		/**
		 * Fixed for each constant when the enum is initialised.
		 */
		public final String text;

		StringKey(String text) {
			this.text = text;
		}
	}

	/**
	 * For example, getString(StringKey.confirm) returns the confirm constant's text; a null key
	 * throws NullPointerException.
	 */
	public static String getString(StringKey key) {
		return key.text;
	}

	/**
	 * Same result as getString.
	 */
	public static String get(StringKey key) {
		return key.text;
	}
}
