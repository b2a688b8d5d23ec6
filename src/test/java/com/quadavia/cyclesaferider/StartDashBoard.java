/*
 * The activity class is read from the launch intent's component, so whichever activity the
 * launcher names is the one built. Phone.setUp runs first so the screen finds its sensor, GPS and
 * SMS service.
 */
package com.quadavia.cyclesaferider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn -q test -Dtest=StartDashBoard` plays the phone, opens the app from its
 * launcher intent as a new user would and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDashBoard {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quadavia.cyclesaferider");
		Activity dashBoard = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("== " + dashBoard.getTitle());
		print(dashBoard.getWindow().getDecorView(), "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== Dialog: " + shadowOf(dialog).getTitle());
				print(dialog.getWindow().getDecorView(), "");
			}
		}
	}

	/**
	 * Walks the view tree depth first and prints only TextViews that are shown, buttons included
	 * since they extend TextView; the indent is passed unchanged, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
