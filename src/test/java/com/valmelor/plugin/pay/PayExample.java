/*
 * Builds the pay page once under Robolectric with a session and order read from system properties,
 * each with a fixed default, and prints the URL the page loaded and which of its views show. The
 * SDK delegate must hold the game activity and session before the page is built, because the page
 * uses them while it is set up.
 */
package com.valmelor.plugin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valmelor.realsdk.YDelegateSdk;
import com.valmelor.realsdk.http.bean.BeanUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valmelor.mobile.framework.object.Pay;

import static org.robolectric.Shadows.shadowOf;

/** The start: does the game SDK's part, opens the pay page and prints the URL that it loads. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	@Test
	public void start() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		YDelegateSdk sdk = YDelegateSdk.Companion.delegate();
		sdk.setActivity(game);
		// Any of these values can be replaced with -D on the test run, for example -Dprice=1200;
		// otherwise the default after the comma is used.
		sdk.put("userinfo", new BeanUser.DataBean(System.getProperty("userid", "10001"), System.getProperty("sessionid", "s3ss10n")));
		sdk.put("appId", System.getProperty("appId", "1001"));
		sdk.put("appKey", System.getProperty("appKey", "app-key"));
		sdk.put("channelId", System.getProperty("channelId", "7"));
		Pay pay = new Pay(System.getProperty("price", "600"), System.getProperty("name", "60 gems"),
				System.getProperty("desc", "A pouch of 60 gems"), System.getProperty("order", "order-1"),
				System.getProperty("notify", "http://game.example/notify"), System.getProperty("server", "S1"),
				System.getProperty("extension", ""));

		Bundle bundle = new Bundle();
		bundle.putParcelable("pay", pay);
		// The page takes the order from a Bundle stored under the extra "pay", and the Pay inside
		// that Bundle is also under "pay".
		Intent intent = new Intent(game, PayWebActivity.class).putExtra("pay", bundle);
		PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();

		WebView webView = page.findViewById(R.id.webView);
		// Robolectric's WebView shadow records the URL instead of fetching it, so this prints what
		// the page asked for.
		System.out.println("loads: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("shown: title " + page.findViewById(R.id.textView2).isShown() + ", close "
				+ page.findViewById(R.id.closePay).isShown() + ", page " + webView.isShown()
				+ ", progress " + page.findViewById(R.id.progressBar).isShown());
	}
}
