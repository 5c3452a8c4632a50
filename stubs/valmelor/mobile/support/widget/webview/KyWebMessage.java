// Stand-in for the maker's support library (not served): builds the Message that a bridge call posts.
package valmelor.mobile.support.widget.webview;

import android.os.Message;

public class KyWebMessage {
	private final Message message = Message.obtain();

	public KyWebMessage setWhat(int what) {
		message.what = what;
		return this;
	}

	public KyWebMessage setObj(Object obj) {
		message.obj = obj;
		return this;
	}

	public Message build() {
		return message;
	}
}
