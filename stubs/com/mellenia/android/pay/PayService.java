package com.mellenia.android.pay;

import android.app.Activity;

/**
 * STAND-IN for the Alipay-style payment SDK (its PayTask.pay(orderInfo): shows the payment
 * screen, takes the money and answers whether the order was paid). The SDK is not available,
 * so this stand-in takes no money and ALWAYS answers "not paid" (like a payment the user
 * cancelled). There is no key and no switch in the app to change that: only a test's own
 * call to {@link #setPaidForTest(boolean)} can make it answer "paid".
 */
public class PayService {

	private static volatile boolean sPaidForTest = false;

	/**
	 * FOR TESTS ONLY: make the stand-in answer "paid" (true) or "not paid" (false, the default).
	 * @param paid answer of the following payments
	 */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/**
	 * Pays an order (blocking; call it off the main thread, as the SDK requires).
	 * @param activity the paying screen
	 * @param orderInfo the order (out_trade_no, subject, body, total_fee, notify_url ...)
	 * @return true if the order was paid: always false unless a test called setPaidForTest(true)
	 */
	public static boolean pay(Activity activity, String orderInfo) {
		// Ignores both arguments and returns at once, without the SDK's payment screen.
		return sPaidForTest;
	}

}
