// Stand-in for the maker's framework (not served): the order states, as a Kotlin companion seen from Java.
package valmelor.mobile.framework.object;

public class Order {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		public int getORDER_SUCCESS() {
			return 1;
		}

		public int getORDER_FAILED() {
			return 2;
		}

		public int getORDER_CANCEL() {
			return 3;
		}
	}
}
