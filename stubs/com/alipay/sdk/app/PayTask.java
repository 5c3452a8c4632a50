// Stand-in for Alipay's billing SDK (not served): no payment is made. pay() answers unpaid, resultStatus
// 6001 (the payer left without paying), unless a test's own call to setResult gave another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";
	private static String memo = "payment not made";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status and memo that pay() answers from now on. */
	public static void setResult(String status, String message) {
		resultStatus = status;
		memo = message;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
	}
}
