/*
 * A single goBack hook; WapAct keeps an instance of it in its flow field.
 */
package com.zentero.qcoinpay.flow;

public interface PayFlow {
	void goBack();
}
