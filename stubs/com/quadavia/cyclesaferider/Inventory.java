// A plain stand-in for Google Play in-app billing's inventory of product details.
package com.quadavia.cyclesaferider;

import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuDetails;

	public Inventory(Map<String, SkuDetails> skuDetails) {
		this.skuDetails = skuDetails;
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
