// Stand-in for the game SDK that hosts this plug-in (the maker's, not served). Shaped as Kotlin is seen
// from Java: YDelegateSdk.Companion.delegate() gives the one delegate. The host puts the session
// ("userinfo", "appId", "appKey", "channelId") and the game's activity; the plug-in reads them, reports
// each order's state and tells the game how the payment ended.
package com.valmelor.realsdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class YDelegateSdk {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private final YDelegateSdk delegate = new YDelegateSdk();

		public YDelegateSdk delegate() {
			return delegate;
		}
	}

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Integer> orderStates = new HashMap<String, Integer>();
	private final Map<String, String> orderMessages = new HashMap<String, String>();
	private Activity activity;
	private String payCall;

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOrder(int state, String orderId, String price, String msg) {
		orderStates.put(orderId, state);
		orderMessages.put(orderId, msg);
	}

	public Integer getOrderState(String orderId) {
		return orderStates.get(orderId);
	}

	public String getOrderMessage(String orderId) {
		return orderMessages.get(orderId);
	}

	public void callPaySuccess() {
		tellGame("success");
	}

	public void callPayFailed() {
		tellGame("failed");
	}

	public void callPayCanceled() {
		tellGame("canceled");
	}

	private void tellGame(String call) {
		payCall = call;
		Log.i("YDelegateSdk", "pay " + call);
	}

	/** What the game was last told ("success", "failed" or "canceled"), or null; clears it. */
	public String takePayCall() {
		String call = payCall;
		payCall = null;
		return call;
	}
}
