package com.zentero.qcoinpay.json.models;

/**
 * The order the pay page was opened for.
 */
public class OrderInfo {
	/**
	 * Plain holder: fields stay null until a caller assigns them.
	 */
	public String token;
	public String seckey;
	public String tradeId;
}
