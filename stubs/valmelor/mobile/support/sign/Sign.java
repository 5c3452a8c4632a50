// Stand-in for the maker's support library (not served): signs a request with the app key.
// Rule: lower-case hex MD5 of the non-empty pairs sorted by key, as k1=v1&k2=v2&...&key=<app key>.
// The signature is put into data under "sign", and data itself is returned.
package valmelor.mobile.support.sign;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Sign {
	public static Map<String, String> sign(Map<String, String> data, String key) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> pair : new TreeMap<String, String>(data).entrySet()) {
			if (!TextUtils.isEmpty(pair.getValue()) && !pair.getKey().equals("sign")) {
				text.append(pair.getKey()).append('=').append(pair.getValue()).append('&');
			}
		}
		text.append("key=").append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			data.put("sign", String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return data;
	}
}
