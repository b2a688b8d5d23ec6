/*
 * Drives BuyMilesActivity under Robolectric against IabHelper, whose static storePays and
 * storeOnline switches decide how purchases and the inventory query turn out. The first test
 * checks the listed packs, then a refused purchase that shows an error dialog and leaves safeMiles
 * unset, then a paid one that stores safeMiles and finishes the screen. The second checks that a
 * failed inventory query closes the screen with a toast.
 */
package com.quadavia.cyclesaferider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyMilesActivityTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
	private BuyMilesActivity buyMiles;

	/**
	 * IabHelper's switches are static and outlive each test, so they are put back to an unpaid,
	 * online store after every test; otherwise a later test would start with whatever the last one
	 * set.
	 */
	@After
	public void storeAsItComes() {
		IabHelper.setStorePays(false);
		IabHelper.setStoreOnline(true);
	}

	private String text(int id) {
		return ((TextView) buyMiles.findViewById(id)).getText().toString();
	}

	/** Clicks the Buy button in the row of the given title. */
	private void buy(int titleId) {
		((ViewGroup) buyMiles.findViewById(titleId).getParent()).getChildAt(2).performClick();
	}

	@Test
	public void showsThePacksAndCreditsOnlyAPaidPurchase() {
		buyMiles = Robolectric.buildActivity(BuyMilesActivity.class).setup().get();
		assertEquals("110 Safe Miles ", text(R.id.title1));
		assertEquals("$0.99", text(R.id.price1));
		assertEquals("4500 Safe Miles ", text(R.id.title4));
		assertEquals("$19.99", text(R.id.price4));

		buy(R.id.title2);
		assertEquals("There was an error while processing the request.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(prefs.contains("safeMiles"));
		assertFalse(buyMiles.isFinishing());

		// Set only after the refused attempt, so one screen sees both outcomes in turn and the
		// second click on the same pack is credited.
		IabHelper.setStorePays(true);
		buy(R.id.title2);
		assertEquals("458663", prefs.getString("safeMiles", ""));
		assertTrue(buyMiles.isFinishing());
	}

	@Test
	public void anOfflineStoreClosesTheScreen() {
		IabHelper.setStoreOnline(false);
		buyMiles = Robolectric.buildActivity(BuyMilesActivity.class).setup().get();
		assertEquals("There was an error. Please connect to the internet.", ShadowToast.getTextOfLatestToast());
		assertTrue(buyMiles.isFinishing());
	}
}
