// A plain stand-in for Google Play in-app billing's details of one product.
package com.quadavia.cyclesaferider;

public class SkuDetails {

	private final String title, price;

	public SkuDetails(String title, String price) {
		this.title = title;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
