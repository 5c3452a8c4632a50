// Stand-in for the maker's framework (not served): the game application's label, read from the host's activity.
package valmelor.mobile.framework.utils;

import android.app.Activity;

import com.valmelor.realsdk.YDelegateSdk;

public class AndroidUtils {
	public static String getLabel() {
		Activity activity = YDelegateSdk.Companion.delegate().getActivity();
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}
}
