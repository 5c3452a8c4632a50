// Stand-in for IPayNow's billing SDK (not served): no payment is made. pay() hands the receiver a result
// on the main looper, as when the plugin's own screen returns: unpaid, respCode 02, unless a test's own
// call to setResponse gave another answer.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
	private static final IpaynowPlugin instance = new IpaynowPlugin();
	private ReceivePayResult receiver;
	private String respCode = "02";
	private String respMsg = "payment not made";

	public static IpaynowPlugin getInstance() {
		return instance;
	}

	public void init(Context context) {
		// nothing to prepare: the stand-in has no screen of its own
	}

	public void setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
	}

	/** For tests only: the code and message that pay() answers from now on. */
	public void setResponse(String code, String message) {
		respCode = code;
		respMsg = message;
	}

	public void pay(String order) {
		final ResponseParams params = new ResponseParams();
		params.respCode = respCode;
		params.respMsg = respMsg;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				receiver.onIpaynowTransResult(params);
			}
		});
	}
}
