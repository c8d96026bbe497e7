/*
 * An interface with one method, for whatever must handle leaving the pay pages.
 */
package com.zentero.qcoinpay.pay;

public interface PayCallback {
	void handleExit();
}
