/*
 * Sells four in-app distance packs and adds the bought amount to the stored "safeMiles" balance
 * once the purchase is consumed. onCreate builds the billing helper. When setup succeeds, it
 * queries the four SKUs so their prices and titles fill the screen; a failed query closes the
 * activity. Each option button launches a purchase flow tagged with randomString. The purchase
 * listener checks that tag, records the bought SKU in purchaseNumber and starts consumption. The
 * consume listener then reads purchaseNumber to pick the amount to add before finishing.
 * onActivityResult offers each result to the helper first.
 */
package com.quadavia.cyclesaferider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class BuyMilesActivity extends ActionBarActivity {

	/**
	 * Created in onCreate, then disposed and set to null in onDestroy; every purchase and consume
	 * call goes through it.
	 */
	private IabHelper mHelper;
	private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	/**
	 * Developer payload sent with every purchase flow and compared with the payload of the
	 * returned purchase; a new value is drawn each time the activity is created.
	 */
	private String randomString;
	/**
	 * Set to 1 to 4 by the purchase listener just before consumeAsync, and read by the consume
	 * listener to choose the amount; 0 adds nothing.
	 */
	private int purchaseNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_miles);
		// nextInt(100000) gives 0 to 99999, so the payload is one to five decimal digits, for
		// example "4821".
		randomString = String.valueOf(new SecureRandom().nextInt(100000));

		String keyPart1 = "YOUR_PUBLIC_KEY_PART_1";
		String keyPart2 = "YOUR_PUBLIC_KEY_PART_2";
		String keyPart3 = "YOUR_PUBLIC_KEY_PART_3";
		String keyPart4 = "YOUR_PUBLIC_KEY_PART_4";
		String keyPart5 = "YOUR_PUBLIC_KEY_PART_5";
		String keyPart6 = "YOUR_PUBLIC_KEY_PART_6";
		// The six parts are joined in order into the key string passed to the IabHelper
		// constructor below.
		String base64EncodedPublicKey = keyPart1 + keyPart2 + keyPart3 + keyPart4 + keyPart5 + keyPart6;

		// Reads the price and title of each of the four options from the query result and writes
		// them into the matching views; on failure it shows a toast and closes the screen.
		mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					Toast.makeText(getApplicationContext(), "There was an error. Please connect to the internet.", Toast.LENGTH_LONG).show();
					finish();
				} else {
					String priceDistanceOption1 = inventory.getSkuDetails("distance_option_1").getPrice();
					String priceDistanceOption2 = inventory.getSkuDetails("distance_option_2").getPrice();
					String priceDistanceOption3 = inventory.getSkuDetails("distance_option_3").getPrice();
					String priceDistanceOption4 = inventory.getSkuDetails("distance_option_4").getPrice();
					// Titles are cut at the first opening parenthesis, so "Pack A (App)" is shown
					// as "Pack A " with the trailing space kept.
					String titleDistanceOption1 = removeParenthesis(inventory.getSkuDetails("distance_option_1").getTitle());
					String titleDistanceOption2 = removeParenthesis(inventory.getSkuDetails("distance_option_2").getTitle());
					String titleDistanceOption3 = removeParenthesis(inventory.getSkuDetails("distance_option_3").getTitle());
					String titleDistanceOption4 = removeParenthesis(inventory.getSkuDetails("distance_option_4").getTitle());

					TextView price1 = (TextView) findViewById(R.id.price1);
					TextView price2 = (TextView) findViewById(R.id.price2);
					TextView price3 = (TextView) findViewById(R.id.price3);
					TextView price4 = (TextView) findViewById(R.id.price4);
					TextView title1 = (TextView) findViewById(R.id.title1);
					TextView title2 = (TextView) findViewById(R.id.title2);
					TextView title3 = (TextView) findViewById(R.id.title3);
					TextView title4 = (TextView) findViewById(R.id.title4);

					price1.setText(priceDistanceOption1);
					price2.setText(priceDistanceOption2);
					price3.setText(priceDistanceOption3);
					price4.setText(priceDistanceOption4);
					title1.setText(titleDistanceOption1);
					title2.setText(titleDistanceOption2);
					title3.setText(titleDistanceOption3);
					title4.setText(titleDistanceOption4);
				}
			}
		};

		// mQueryFinishedListener is already assigned at this point, so it is set whenever the
		// setup callback hands it to queryInventoryAsync.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					showMessage("There was an error while processing the request.");
				} else {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add("distance_option_1");
					additionalSkuList.add("distance_option_2");
					additionalSkuList.add("distance_option_3");
					additionalSkuList.add("distance_option_4");
					// The list names the four SKUs whose details the query listener reads by the
					// same strings.
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				}
			}
		});

		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					final String fileName = "userdatacycle";
					SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
					final String savedText = sharedPref.getString("safeMiles", "0");
					// The balance is kept as a decimal string, defaulting to "0"; Long.parseLong
					// throws on text that is not a whole number.
					long safeMiles = Long.parseLong(savedText);
					SharedPreferences.Editor editor = sharedPref.edit();
					switch (purchaseNumber) {
					case 1:
						// The sum is a double and the cast drops the fraction: a saved 100 gives
						// 100 + 177027.89476818196 = 177127.89..., stored as 177127.
						safeMiles = (long) (safeMiles + 177027.89476818196);
						break;
					case 2:
						safeMiles = (long) (safeMiles + 458663.1818993806);
						break;
					case 3:
						safeMiles = (long) (safeMiles + 820765.6939252074);
						break;
					case 4:
						// 7.242050240516535E06 is 7242050.240516535, so a zero balance becomes
						// 7242050.
						safeMiles = (long) (safeMiles + 7.242050240516535E06);
						break;
					default:
						break;
					}
					editor.putString("safeMiles", String.valueOf(safeMiles));
					// commit writes synchronously, so the new balance is stored before finish
					// closes the activity.
					editor.commit();
					finish();
				} else {
					showMessage("There was an error while processing the request.");
				}
			}
		};

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// The payload check runs first, so a purchase whose payload differs from this
				// instance's randomString is reported and not consumed.
				if (!purchase.getDeveloperPayload().equals(randomString)) {
					showMessage("There was an error while processing the request.");
				} else if (result.isFailure()) {
					showMessage("There was an error while processing the request.");
				} else if (purchase.getSku().equals("distance_option_1")) {
					purchaseNumber = 1;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else if (purchase.getSku().equals("distance_option_2")) {
					purchaseNumber = 2;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else if (purchase.getSku().equals("distance_option_3")) {
					purchaseNumber = 3;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} else if (purchase.getSku().equals("distance_option_4")) {
					purchaseNumber = 4;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper handles are kept from the superclass; all others are passed on.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void option1Clicked(View v) {
		// All four buttons use request code 10001 and differ only in SKU; the payload passed here
		// is the one checked in mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, "distance_option_1", 10001, mPurchaseFinishedListener, randomString);
	}

	public void option2Clicked(View v) {
		mHelper.launchPurchaseFlow(this, "distance_option_2", 10001, mPurchaseFinishedListener, randomString);
	}

	public void option3Clicked(View v) {
		mHelper.launchPurchaseFlow(this, "distance_option_3", 10001, mPurchaseFinishedListener, randomString);
	}

	public void option4Clicked(View v) {
		mHelper.launchPurchaseFlow(this, "distance_option_4", 10001, mPurchaseFinishedListener, randomString);
	}

	/** Shows a message dialog with an OK button inside the calling activity. */
	private void showMessage(String error) {
		AlertDialog.Builder builderName = new AlertDialog.Builder(BuyMilesActivity.this);
		builderName.setMessage(error).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// OK only closes the dialog and leaves the activity open, unlike a failed
				// inventory query.
				dialog.cancel();
			}
		});
		AlertDialog alert = builderName.create();
		alert.show();
	}

	/**
	 * Returns the characters of s before the first "(", or all of s if there is none; "Gold (x)"
	 * gives "Gold ", and a string starting with "(" gives "". The string is rebuilt one character
	 * at a time.
	 */
	private String removeParenthesis(String s) {
		String newString = "";
		for (int i = 0; i < s.length(); i++) {
			if (String.valueOf(s.charAt(i)).equals("("))
				break;
			else
				newString = newString + s.charAt(i);
		}
		return newString;
	}
}
