package com.zentero.qcoinpay.utils;

/**
 * Globals of the pay pages: the packed image asset to read and the version shown on the pay page.
 */
public class SdkInfo {
	/**
	 * Static: one value per process, seen by every page.
	 */
	public static String resourcePath;
	public static String version = "1.0";
}
