// A plain stand-in for Google Play in-app billing's order of one product.
package com.quadavia.cyclesaferider;

public class Purchase {

	private final String sku, developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
