// Stand-in for the maker's support library (not served): the calls that the pay page makes through the
// JavaScript bridge.
package valmelor.mobile.support.widget.webview;

import android.os.Handler;

public interface KYWebKit {
	Handler handler();

	void regist();

	void toast(String toast);

	void openapp(String packageName);

	void copy(String str);

	boolean installed(String packageName);

	String phone();

	String sign(boolean needchannel, String json);

	void loading(String show);

	void loginout(String showDialog);

	void refresh();

	void finish();

	void back();

	void log(String log);

	boolean pay(String channelId, String order);

	void editpassword(String uid, String password);

	String user();

	void paysuccess();
}
