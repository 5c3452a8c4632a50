// Stand-in for the maker's framework (not served): the order that the game SDK hands to the pay page,
// price in fen as a String.
package valmelor.mobile.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Pay implements Parcelable {
	private final String price;
	private final String productName;
	private final String productDesc;
	private final String orderId;
	private final String payNotifyUrl;
	private final String serverName;
	private final String extension;

	public Pay(String price, String productName, String productDesc, String orderId,
			String payNotifyUrl, String serverName, String extension) {
		this.price = price;
		this.productName = productName;
		this.productDesc = productDesc;
		this.orderId = orderId;
		this.payNotifyUrl = payNotifyUrl;
		this.serverName = serverName;
		this.extension = extension;
	}

	public String getPrice() {
		return price;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public String getServerName() {
		return serverName;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] {price, productName, productDesc, orderId, payNotifyUrl, serverName, extension});
	}

	public static final Creator<Pay> CREATOR = new Creator<Pay>() {
		@Override
		public Pay createFromParcel(Parcel source) {
			String[] fields = source.createStringArray();
			return new Pay(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]);
		}

		@Override
		public Pay[] newArray(int size) {
			return new Pay[size];
		}
	};
}
