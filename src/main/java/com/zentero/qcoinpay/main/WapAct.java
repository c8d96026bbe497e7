package com.zentero.qcoinpay.main;

import com.zentero.qcoinpay.flow.PayFlow;

/**
 * The WAP pay flow, handed to a page's JS bridge so it can leave the page.
 */
public class WapAct {
	/**
	 * The flow the bridge calls goBack on; final, never replaced.
	 */
	public final PayFlow flow;

	public WapAct(PayFlow flow) {
		this.flow = flow;
	}
}
