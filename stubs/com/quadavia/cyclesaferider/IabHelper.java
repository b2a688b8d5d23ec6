// A plain stand-in for Google Play in-app billing, which is not rebuilt here. It holds the
// store's product list, answers every purchase flow unpaid, and checks no key.
package com.quadavia.cyclesaferider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The store's products: SKU, then title and price as the store gives them. */
	private static final String[][] PRODUCTS = {
			{ "distance_option_1", "110 Safe Miles (Cycle Safe Rider)", "$0.99" },
			{ "distance_option_2", "285 Safe Miles (Cycle Safe Rider)", "$1.99" },
			{ "distance_option_3", "510 Safe Miles (Cycle Safe Rider)", "$2.99" },
			{ "distance_option_4", "4500 Safe Miles (Cycle Safe Rider)", "$19.99" } };

	private static boolean storePays = false, storeOnline = true;

	private OnIabPurchaseFinishedListener purchaseListener;
	private int pendingRequestCode;
	private Purchase paidPurchase;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For a test's own call only: the store pays the purchase flows that follow. */
	public static void setStorePays(boolean pays) {
		storePays = pays;
	}

	/** For a test's own call only: an offline store fails the inventory query. */
	public static void setStoreOnline(boolean online) {
		storeOnline = online;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		for (String[] product : PRODUCTS) {
			if (moreSkus.contains(product[0])) {
				details.put(product[0], new SkuDetails(product[1], product[2]));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(storeOnline), new Inventory(details));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseListener = listener;
		pendingRequestCode = requestCode;
		Purchase purchase = new Purchase(sku, extraData);
		paidPurchase = storePays ? purchase : null;
		listener.onIabPurchaseFinished(new IabResult(storePays), purchase);
	}

	/** Succeeds once for the purchase the store was paid for. */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean paid = purchase != null && purchase == paidPurchase;
		paidPurchase = null;
		listener.onConsumeFinished(purchase, new IabResult(paid));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return purchaseListener != null && requestCode == pendingRequestCode;
	}

	public void dispose() {
		purchaseListener = null;
	}
}
