/*
 * Drives the pay page through Robolectric. Each test builds a fresh page for one fixed order and
 * reaches the page's JavaScript bridge through the WebView shadow. It then checks what the page
 * loads, shows or starts, and what it reports to the SDK delegate. The delegate keeps its values
 * and its last pay call, so startPage sets the session and clears that call before each test.
 * Results from the payment stubs arrive on the main looper, so tests idle it before asserting, and
 * the Alipay test also waits.
 */
package com.valmelor.plugin.pay;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.valmelor.realsdk.YDelegateSdk;
import com.valmelor.realsdk.http.bean.BeanUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import valmelor.mobile.framework.object.Order;
import valmelor.mobile.framework.object.Pay;
import valmelor.mobile.support.widget.webview.KYWebKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {
	private final YDelegateSdk sdk = YDelegateSdk.Companion.delegate();
	private final Order.Companion order = Order.Companion;
	private ActivityController<PayWebActivity> controller;
	private PayWebActivity page;
	private ShadowWebView webView;
	private KYWebKit bridge;

	@Before
	public void startPage() {
		sdk.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		sdk.put("userinfo", new BeanUser.DataBean("10001", "s3ss10n"));
		sdk.put("appId", "1001");
		sdk.put("appKey", "app-key");
		// An empty channel id must be left out of the charge URL, as
		// opensChargePageWithSignedOrder checks.
		sdk.put("channelId", "");
		// Throws away any pay call left over from earlier, so each takePayCall below sees only
		// this page's outcome.
		sdk.takePayCall();
		open();
	}

	private void open() {
		Bundle bundle = new Bundle();
		// The price is in fen: "600" shows up in the URL as pay_price=6.00.
		bundle.putParcelable("pay", new Pay("600", "60 gems", "A pouch", "order-1", "http://game.example/n", "S1", "x"));
		Intent intent = new Intent(sdk.getActivity(), PayWebActivity.class).putExtra("pay", bundle);
		controller = Robolectric.buildActivity(PayWebActivity.class, intent).setup();
		page = controller.get();
		webView = shadowOf((WebView) page.findViewById(R.id.webView));
		// The page registers its bridge under the JavaScript name "YYKit", so calling its methods
		// here does what the page's script would.
		bridge = (KYWebKit) webView.getJavascriptInterface("YYKit");
	}

	private void idle() {
		// Runs what is queued on the main looper, such as the IpaynowPlugin stub's posted result;
		// bridge effects are checked only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensChargePageWithSignedOrder() {
		String url = webView.getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://api.paycenter.example/index/charge?"));
		for (String pair : new String[] {"userid=10001", "sessionid=s3ss10n", "goods_name=60+gems", "goods_desc=A+pouch",
				"pay_price=6.00", "order_id=order-1", "notifyurl=http%3A%2F%2Fgame.example%2Fn", "appId=1001",
				"version=3", "servername=S1", "extra=x", "game_name=com.valmelor.plugin.pay"}) {
			// Padding the query with & on both ends makes each pair match whole, so "version=3"
			// would not pass on "version=30".
			assertTrue(pair, ("&" + url.split("\\?")[1] + "&").contains("&" + pair + "&"));
		}
		// The signature must be 32 lower-case hex digits, the MD5 form.
		assertTrue(url, url.matches(".*[?&]sign=[0-9a-f]{32}(&.*|$)"));
		assertFalse("empty channel_id is left out", url.contains("channel_id"));
		assertTrue(page.findViewById(R.id.closePay).isShown());
	}

	@Test
	public void closingWithoutPayTellsCanceledOnlyWithoutResult() {
		page.findViewById(R.id.closePay).performClick();
		assertTrue(page.isFinishing());
		// Closing the page, by its button or by back, tells the game "canceled" when no result
		// came first.
		assertEquals("canceled", sdk.takePayCall());

		open();
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals("canceled", sdk.takePayCall());

		open();
		bridge.paysuccess();
		idle();
		assertEquals("success", sdk.takePayCall());
		page.onBackPressed();
		// Once paysuccess has reported, a later back press tells the game nothing more.
		assertNull(sdk.takePayCall());
	}

	@Test
	public void alipayStatusReachesHostAndClosesPage() throws Exception {
		// Maps each Alipay resultStatus to the call the game gets; states follows the same order.
		String[][] cases = {{"9000", "success"}, {"6001", "canceled"}, {"4000", "failed"}};
		int[] states = {order.getORDER_SUCCESS(), order.getORDER_CANCEL(), order.getORDER_FAILED()};
		for (int i = 0; i < cases.length; i++) {
			open();
			PayTask.setResult(cases[i][0], "memo " + i);
			assertTrue(bridge.pay("11", "alipay-order"));
			// The answer comes asynchronously, so the test polls up to 200 rounds of 10 ms, about
			// 2 s, idling each round until the page finishes.
			for (int wait = 0; wait < 200 && !page.isFinishing(); wait++) {
				Thread.sleep(10);
				idle();
			}
			assertTrue(page.isFinishing());
			assertEquals(cases[i][1], sdk.takePayCall());
			assertEquals(states[i], (int) sdk.getOrderState("order-1"));
		}
		// Every round reuses order-1, so only the last round's memo is left.
		assertEquals("memo 2", sdk.getOrderMessage("order-1"));
	}

	@Test
	public void ipaynowCodeReachesHostOnceThePageResumesAndPolls() throws Exception {
		// Each row gives the bridge channel id, the IPayNow respCode and the call the game should
		// get; 54 maps to failed and 14 to canceled, and states follows that order.
		String[][] cases = {{"53", "00", "success"}, {"54", "01", "failed"}, {"14", "02", "canceled"}};
		int[] states = {order.getORDER_SUCCESS(), order.getORDER_FAILED(), order.getORDER_CANCEL()};
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			open();
			IpaynowPlugin.getInstance().setResponse(c[1], "msg " + i);
			assertTrue(bridge.pay(c[0], "ipaynow-order"));
			idle();
			assertEquals(states[i], (int) sdk.getOrderState("order-1"));
			// The order state is stored as soon as the result arrives, but the game is not told
			// until the page resumes.
			assertNull(sdk.takePayCall());
			controller.pause().resume();
			// The resumed page gets 1.2 s of real time and one idle before the test expects it to
			// have finished and reported.
			Thread.sleep(1200);
			idle();
			assertTrue(page.isFinishing());
			assertEquals(c[2], sdk.takePayCall());
			controller.destroy();
		}
	}

	@Test
	public void payRefusesUnknownChannel() {
		assertFalse(bridge.pay("wechat", "o"));
		// Only channel ids the page knows are accepted: a name or "12" returns false, starts
		// nothing and leaves the page open.
		assertFalse(bridge.pay("12", "o"));
		idle();
		assertFalse(page.isFinishing());
		assertNull(sdk.takePayCall());
	}

	@Test
	public void pageReportsSuccess() {
		bridge.paysuccess();
		idle();
		assertTrue(page.isFinishing());
		assertEquals("success", sdk.takePayCall());
		assertEquals(order.getORDER_SUCCESS(), (int) sdk.getOrderState("order-1"));
	}

	@Test
	public void pageClosesItself() {
		bridge.finish();
		idle();
		assertTrue(page.isFinishing());
		// A finish call from the page closes it without telling the game anything, unlike the
		// close button.
		assertNull(sdk.takePayCall());
	}

	@Test
	public void toastShowsTextButNotEmptyText() {
		bridge.toast("");
		idle();
		// Empty text shows no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		bridge.toast("hello");
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyPutsTextOnClipboard() {
		bridge.copy("code-42");
		idle();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-42", clipboard.getText().toString());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void userGivesUidAndSid() {
		assertEquals("{\"result\":0,\"error\":\"ok\",\"data\":{\"uid\":\"10001\",\"sid\":\"s3ss10n\"}}", bridge.user());
	}

	@Test
	public void logWritesDebugLog() {
		bridge.log("from page");
		// No idle is needed here, because the log line is already written under the tag "YYKitS"
		// when log returns.
		assertEquals("from page", ShadowLog.getLogsForTag("YYKitS").get(0).msg);
	}

	@Test
	public void otherSchemesAndDownloadsOpenOutside() {
		WebView view = page.findViewById(R.id.webView);
		assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(view, "https://api.paycenter.example/a"));
		assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://api.paycenter.example/b"));
		// http and https links stay in the WebView, so no activity is started.
		assertNull(shadowOf(page).getNextStartedActivity());
		// An alipays link is not loaded here but handed out as an ACTION_VIEW intent with the same
		// URL.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/start"));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("alipays://platformapi/start", next.getDataString());

		webView.getDownloadListener().onDownloadStart("http://dl.example/game.apk", "", "", "", 1);
		assertEquals("http://dl.example/game.apk", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void progressAndTitleShowOnPage() {
		WebView view = page.findViewById(R.id.webView);
		ProgressBar progressBar = page.findViewById(R.id.progressBar);
		// Below 100 the bar shows the value; at 100 it is hidden with GONE.
		webView.getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, progressBar.getProgress());
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		webView.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progressBar.getVisibility());
		webView.getWebChromeClient().onReceivedTitle(view, "Pay centre");
		assertEquals("Pay centre", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
	}
}
