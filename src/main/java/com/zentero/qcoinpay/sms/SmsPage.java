package com.zentero.qcoinpay.sms;

/**
 * Pages that take an SMS code; the host forwards its lifecycle and the code to them.
 */
public final class SmsPage {
	/**
	 * Empty defaults let a page override only the calls it uses.
	 */
	public interface SmsPageCallback {
		default void onResume() {
		}

		default void onPause() {
		}

		default void onStop() {
		}

		default void onDestroy() {
		}

		default void setSmsCode(String code) {
		}

		default void showMessage(String msg) {
		}
	}
}
