/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (payment service, not available here).
 * No payment is made: pay answers unpaid (resultStatus 6001, cancelled); only a test may set another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus that pay answers from now on. */
	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}

	/**
	 * orderInfo and isShowPayLoading are ignored here, whereas the SDK's pay starts a payment for
	 * orderInfo.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
