/*
 * Shows a payment page in a WebView and lets that page's JavaScript start a payment through the
 * "YYKit" bridge. The page URL is built from the order in the launching intent plus the signed-in
 * user and app settings. Bridge calls arrive off the main thread and become messages for a
 * main-looper handler, which routes pay requests to onPay. Alipay runs in a background task and
 * finishes the screen at once, while the other channels return through a plugin callback that is
 * registered once per process. Static fields carry the order, the outcome and a "plugin launched"
 * flag between that callback and the current instance, so onResume can poll the outcome every
 * second and report it once it is set.
 */
package com.valmelor.plugin.pay;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.valmelor.realsdk.YDelegateSdk;
import com.valmelor.realsdk.http.bean.BeanUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import valmelor.mobile.framework.object.Order;
import valmelor.mobile.framework.object.Pay;
import valmelor.mobile.framework.utils.AndroidUtils;
import valmelor.mobile.support.app.XKPayResult;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.RxActivity;
import valmelor.mobile.support.sign.Sign;
import valmelor.mobile.support.widget.webview.KYWebKit;
import valmelor.mobile.support.widget.webview.KyWebMessage;

public class PayWebActivity extends RxActivity {
	/**
	 * Static, so the plugin callback is registered only by the first instance created in the
	 * process.
	 */
	private static boolean firstOpen = true;
	/**
	 * -1 means no outcome yet; otherwise it holds one of the Order status codes written by
	 * onPaySuccess, onPayCancel or onPayFail.
	 */
	private static int payResult = -1;
	
	// Shared with the pay plugin callback, which is registered only once
	private static Pay info;
	/**
	 * Set just before a payment is handed to the plugin; onResume reads and clears it to tell a
	 * return from the plugin screen apart from an ordinary resume.
	 */
	private static boolean payCalled = false;

	/**
	 * Channel ids as the page sends them to pay(); the bridge accepts only 11, 53, 54 and 14.
	 */
	protected final int PAY_VALMELOR = 0;
	protected final int PAY_ALIPAY = 11;
    protected final int PAY_WECHAT = 53;
    protected final int PAY_BANKS = 54;
    protected final int PAY_QQ = 14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Statics outlive the previous screen, so they are reset here; a stale outcome would
		// otherwise end the new screen or suppress its cancel report.
		payCalled = false;
		payResult = -1;

		// The callback is built by this first instance but writes only statics, so later instances
		// still see the outcomes it records.
		if (firstOpen) {
			firstOpen = false;
			registerPayPlugin();
		}

		setContentView(R.layout.act_pay);
		findViewById(R.id.closePay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		WebView webView = findViewById(R.id.webView);
		setup(webView);
		load(webView);
	}

	@Override
	public void finish() {
		super.finish();

		// Passing zero for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Cleared once a plugin payment has started, so back and the close button do nothing while the
	 * poll waits for an outcome.
	 */
	private boolean canFinish = true;
	@Override
	public void onBackPressed() {
		if (canFinish) {
			doFinish();
		}
	}

	protected void doFinish() {
		// If no outcome was recorded, closing the screen counts as a cancel for the delegate.
		if (canFinish) {
			finish();
			if (payResult == -1) {
				YDelegateSdk.Companion.delegate().callPayCanceled();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Entered when the user comes back from the plugin's payment screen; the flag is cleared
		// so a later resume does not start a second poll.
		if (payCalled) {
			payCalled = false;
			canFinish = false;

			// Poll once per second until the pay plugin has reported a result
			Observable.interval(1, TimeUnit.SECONDS)
					.compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(Object o) throws Exception {
							// A tick with no outcome yet (-1) does nothing and the next tick
							// checks again; the subscription ends when the activity is destroyed.
							if (payResult == Order.Companion.getORDER_CANCEL()) {
								finish();
								YDelegateSdk.Companion.delegate().callPayCanceled();
							}
							else if (payResult == Order.Companion.getORDER_FAILED()) {
								finish();
								YDelegateSdk.Companion.delegate().callPayFailed();
							}
							else if (payResult == Order.Companion.getORDER_SUCCESS()) {
								finish();
								YDelegateSdk.Companion.delegate().callPaySuccess();
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void load(WebView webView) {
		// The static order is also read by the plugin callback through onPaySuccess, onPayCancel
		// and onPayFail.
		info = getIntent().getBundleExtra("pay").getParcelable("pay");
		// Price arrives as an integer string in hundredths, e.g. "600" gives 600 / 100F = 6.0,
		// sent as "6.00".
		String price = String.format("%.2f", Integer.parseInt(info.getPrice()) / 100F);
		
		Map<String, String> params = new HashMap<String, String>();
		// Assumes the delegate already holds a BeanUser.DataBean under "userinfo"; the cast fails
		// otherwise.
		params.put("userid", ((BeanUser.DataBean)YDelegateSdk.Companion.delegate().get("userinfo")).getUserid());
		params.put("sessionid", ((BeanUser.DataBean)YDelegateSdk.Companion.delegate().get("userinfo")).getSessionid());
		params.put("goods_name", info.getProductName());
		params.put("goods_desc", info.getProductDesc());
		params.put("pay_price", price);
		params.put("order_id", info.getOrderId());
		params.put("notifyurl", info.getPayNotifyUrl());
		params.put("appId", (String)YDelegateSdk.Companion.delegate().get("appId"));
		params.put("version", String.valueOf(PayPlatform.VERSION_CODE));
		params.put("servername", info.getServerName());
		params.put("extra", info.getExtension());
		params.put("channel_id", (String)YDelegateSdk.Companion.delegate().get("channelId"));
		
		webView.loadUrl("http://api.paycenter.example/index/charge?" + PayWebActivity.toUrlParams(params));
	}

	private void registerPayPlugin() {
		IpaynowPlugin.getInstance().init(YDelegateSdk.Companion.delegate().getActivity());
		IpaynowPlugin.getInstance().setCallResultReceiver(new ReceivePayResult() {
			@Override
			public void onIpaynowTransResult(ResponseParams responseParams) {
				// Status "00" is success, "02" is cancel and "01" is failure with the memo; an
				// empty or other status records nothing, leaving the poll waiting.
				XKPayResult result = new XKPayResult();
				result.code = responseParams.respCode;
				result.memo = responseParams.respMsg;
				result.result = responseParams.errorCode;
				if (!TextUtils.isEmpty(result.getResultStatus())) {
					if (result.getResultStatus().equals("02")) {
						onPayCancel();
					} else if (result.getResultStatus().equals("00")) {
						onPaySuccess();
					} else if (result.getResultStatus().equals("01")) {
						onPayFail(result.getMemo());
					}
				}
			}
		});
	}
	/**
	 * Only records the outcome for the poll and logs the order with the delegate under a fixed
	 * message; finishing and notifying are left to the caller or the poll.
	 */
	protected void onPaySuccess() {
		payResult = Order.Companion.getORDER_SUCCESS();
		YDelegateSdk.Companion.delegate().setOrder(Order.Companion.getORDER_SUCCESS(), info.getOrderId(), info.getPrice(), "\u05a7\ufffd\ufffd\ufffd\u0279\ufffd");
	}
	protected void onPayCancel() {
		payResult = Order.Companion.getORDER_CANCEL();
		YDelegateSdk.Companion.delegate().setOrder(Order.Companion.getORDER_CANCEL(), info.getOrderId(), info.getPrice(), "\ufffd\u00fb\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u05a7\ufffd\ufffd");
	}
	protected void onPayFail(String error) {
		payResult = Order.Companion.getORDER_FAILED();
		YDelegateSdk.Companion.delegate().setOrder(Order.Companion.getORDER_FAILED(), info.getOrderId(), info.getPrice(), error);
	}
	private void onPay(int channel, final String pay) {
		// The plugin opens its own screen, so the flag is set first; onResume then starts polling
		// when the user returns.
		if (channel == PAY_WECHAT || channel == PAY_BANKS || channel == PAY_QQ) {
			payCalled = true;
			IpaynowPlugin.getInstance().pay(pay);
		} else if (channel == PAY_ALIPAY) {
			// PayTask.pay blocks, so it runs off the main thread; any exception becomes an empty
			// result.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String result;
					try {
						PayTask alipay = new PayTask(PayWebActivity.this);
						result = alipay.pay(pay, true);
					} catch (Exception e) {
						e.printStackTrace();
						result = "";
					}
					return result;
				}

				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);

					// Back on the main thread: "9000" is success, "6001" is cancel and any other
					// non-empty status is failure. The outcome is reported at once because this
					// path never sets payCalled for the poll.
					XKPayResult result = new XKPayResult(s);
					if (!TextUtils.isEmpty(result.getResultStatus())) {
						if (result.getResultStatus().equals("6001")) {
							onPayCancel();
						} else if (result.getResultStatus().equals("9000")) {
							onPaySuccess();
						} else {
							onPayFail(result.getMemo());
						}

						if (payResult == Order.Companion.getORDER_CANCEL()) {
							finish();
							YDelegateSdk.Companion.delegate().callPayCanceled();
						}
						else if (payResult == Order.Companion.getORDER_FAILED()) {
							finish();
							YDelegateSdk.Companion.delegate().callPayFailed();
						}
						else if (payResult == Order.Companion.getORDER_SUCCESS()) {
							finish();
							YDelegateSdk.Companion.delegate().callPaySuccess();
						}
					}
				}
			}.execute();

		} else {
			// Any other channel records a failure with a fixed message.
			onPayFail("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
	}

	protected void setup(WebView webView) {
		WebSettings settings = webView.getSettings();
		// The page and the bridge both need JavaScript; the bridge is exposed to the page as
		// window.YYKit.
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new KYWebKitImpl(), "YYKit");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// GBK is used only for pages that do not declare their own encoding.
		settings.setDefaultTextEncodingName("gbk");
		
		webView.requestFocus();
		// Page events are forwarded to protected hooks so that subclasses can override them.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				PayWebActivity.this.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				PayWebActivity.this.onReceivedTitle(view, title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return PayWebActivity.this.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PayWebActivity.this.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PayWebActivity.this.onPageFinished(view, url);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to another app via ACTION_VIEW; if none can open the URL,
				// the error is printed and the page stays.
				Uri uri = Uri.parse(url);

				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	protected void onPageFinished(WebView view, String url) {}
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {}
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean intercept = false;

		// Schemes other than http and https are passed to the system and reported as handled so
		// the WebView does not try to load them; web URLs return false and load in place.
		if (!url.startsWith("http:") && !url.startsWith("https:")) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				// 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
				e.printStackTrace();
			}
			intercept = true;
		}

		return intercept;
	}
	
	protected void onProgressChanged(WebView view, int newProgress) {
		ProgressBar progressBar = findViewById(R.id.progressBar);
		progressBar.setProgress(newProgress);
		// The bar is hidden once loading reaches 100.
		progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
	protected void onReceivedTitle(WebView view, String title) {
		((TextView) findViewById(R.id.textView2)).setText(title);
	}

	/**
	 * Entries of data are joined in HashMap iteration order, skipping any with an empty key or
	 * value, with each value URL-encoded as UTF-8; e.g. {a="1 2", b=""} gives "a=1+2". An encoding
	 * error returns an empty string.
	 */
	public static String toUrlParams(Map<String, String> data) {
		String result = "";
		Map<String, String> sign = Sign.sign(data, (String)YDelegateSdk.Companion.delegate().get("appKey"));
		sign.put("game_name", AndroidUtils.getLabel());
		boolean first = true;
		for (String key : data.keySet()) {
			String val = data.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                try {
					// The first kept pair has no leading "&", so a skipped first entry does not
					// leave a stray separator.
					if (first) {
						first = false;
						result += key + "=" + URLEncoder.encode(val, "utf-8");
					} else {
						result += "&" + key + "=" + URLEncoder.encode(val, "utf-8");
					}
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
					result = "";
					break;
                }
            }
		}
		return result;
	}

	// Handles the messages posted by the JavaScript bridge
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes match what KYWebKitImpl posts: 4105 toast, 4103 pay, 4099 close, 4106
			// success reported by the page, 4107 copy; other codes do nothing here.
			switch (msg.what) {
				case 4105:
					final String text = (String) msg.obj;
					if (!TextUtils.isEmpty(text)) {
						Toast.makeText(getApplicationContext(), text,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 4103:
					// arg1 carries the channel id, already checked by pay(), and obj carries the
					// order string for the payment SDK.
					onPay(msg.arg1, (String) msg.obj);
					break;
				case 4099:
					finish();
					break;
				case 4106: {
					// The page reports success itself here, so the outcome is recorded, the screen
					// closed and the delegate notified with no plugin involved.
					onPaySuccess();
					finish();
					YDelegateSdk.Companion.delegate().callPaySuccess();
					break;
				}
				case 4107: {
					ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(
							CLIPBOARD_SERVICE);
					// Puts the page's text on the clipboard and confirms with a fixed toast.
					clipboard.setText((String) msg.obj);
					Toast.makeText(getApplication(), "\ufffd\ufffd\ufffd\u01b3\u0279\ufffd", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		}
	};

	/**
	 * WebView calls these JavascriptInterface methods on a background thread, so each one that
	 * affects the screen posts a message to mHandler instead of acting directly.
	 */
	public final class KYWebKitImpl implements KYWebKit {
		@JavascriptInterface
		@Override
		public Handler handler() {
			return mHandler;
		}

		@JavascriptInterface
		@Override
		public void regist() {

		}

		@JavascriptInterface
		@Override
		public void toast(final String toast) {
			handler().sendMessage(new KyWebMessage().setWhat(4105)
					.setObj(toast).build());
		}

		@JavascriptInterface
		@Override
		public void openapp(final String packageName) {
			handler().sendMessage(new KyWebMessage().setWhat(4108)
					.setObj(packageName).build());
		}

		@Override
		@JavascriptInterface
		public void copy(final String str) {
			Message msg = Message.obtain();
			msg.what = 4107;
			msg.obj = str;
			handler().sendMessage(msg);
		}

		@JavascriptInterface
		@Override
		public boolean installed(String packageName) {
			return false;
		}

		@JavascriptInterface
		@Override
		public String phone() {
			return "";
		}

		@JavascriptInterface
		@Override
		public String sign(boolean needchannel, String json) {
			return "";
		}

		@JavascriptInterface
		@Override
		public void loading(final String show) {
			int showLoading = 0;
			try {
				// A non-numeric value returns without posting any message.
				showLoading = Integer.parseInt(show);
			} catch (Exception e) {
				return;
			}

			Message msg = Message.obtain();
			msg.what = 4104;
			msg.arg1 = showLoading;
			handler().sendMessage(msg);
		}

		@JavascriptInterface
		@Override
		public void loginout(final String showDialog) {
			int show = 0;
			try {
				// An unparseable value is sent as 0.
				show = Integer.parseInt(showDialog);
			} catch (NumberFormatException e) {

			}
			Message msg = Message.obtain();
			msg.what = 4097;
			msg.arg1 = show;
			handler().sendMessage(msg);
		}

		@JavascriptInterface
		@Override
		public void refresh() {
			handler().sendEmptyMessage(4098);
		}

		@JavascriptInterface
		@Override
		public void finish() {
			handler().sendEmptyMessage(4099);
		}

		@JavascriptInterface
		@Override
		public void back() {
			handler().sendEmptyMessage(4100);
		}

		@JavascriptInterface
		@Override
		public void log(String log) {
			Log.d("YYKitS", log);
		}

		@JavascriptInterface
		@Override
		public boolean pay(String channelId, String order) {
			// For example, "53" passes and posts 4103 with arg1 53, while "12" or "abc" returns
			// false and nothing is posted.
			int cid;
			try {
				cid = Integer.parseInt(channelId);
				if (cid != PAY_ALIPAY && cid != PAY_BANKS && cid != PAY_WECHAT && cid != PAY_QQ) {
					return false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}

			Message msg = Message.obtain();
			msg.what = 4103;
			msg.arg1 = cid;
			msg.obj = order;
			mHandler.sendMessage(msg);
			return true;
		}

		@JavascriptInterface
		@Override
		public void editpassword(String uid, String password) {

		}

		@JavascriptInterface
		@Override
		public String user() {
			// Wraps the user id and session id from "userinfo" in a JSON envelope whose result is
			// 0.
			String userJson = "{\"result\":0,\"error\":\"ok\",\"data\":{\"uid\":\"%s\",\"sid\":\"%s\"}}";
			return String.format(userJson, ((BeanUser.DataBean)YDelegateSdk.Companion.delegate().get("userinfo")).getUserid(), ((BeanUser.DataBean)YDelegateSdk.Companion.delegate().get("userinfo")).getSessionid());
		}

		@JavascriptInterface
		@Override
		public void paysuccess() {
			// Handled as 4106, which marks success and closes the screen.
			Message msg = Message.obtain();
			msg.what = 4106;
			mHandler.sendMessage(msg);
		}
	}
}
