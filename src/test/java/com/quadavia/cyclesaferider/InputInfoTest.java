/*
 * Checks the InputInfo screen against "userdatacycle". setUp saves a name, age and KPH before
 * building it, so the fields and the kph button open filled. Save writes the typed fields and the
 * chosen units and finishes; Back with an edit asks whether to save, and each answer is tried on
 * its own screen.
 */
package com.quadavia.cyclesaferider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputInfoTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
	private InputInfo inputInfo;

	@Before
	public void setUp() {
		prefs.edit().putString("fullName", "Ann").putString("age", "34").putString("units", "KPH").commit();
		inputInfo = Robolectric.buildActivity(InputInfo.class).setup().get();
	}

	private EditText field(int id) {
		return (EditText) inputInfo.findViewById(id);
	}

	@Test
	public void prefilledAndSaveStoresTheFieldsAndUnits() {
		assertEquals("Ann", field(R.id.textFirstName).getText().toString());
		assertTrue(((RadioButton) inputInfo.findViewById(R.id.kph)).isChecked());
		field(R.id.textBloodType).setText("O+");
		field(R.id.textAllergy).setText("Bees");
		field(R.id.textAddress).setText("1 Main St");
		// Clicking mph moves the check from kph, and Save stores it as MPH; age is stored
		// unchanged from its prefilled field.
		inputInfo.findViewById(R.id.mph).performClick();
		inputInfo.findViewById(R.id.buttonSave).performClick();

		assertEquals("Ann", prefs.getString("fullName", ""));
		assertEquals("34", prefs.getString("age", ""));
		assertEquals("O+", prefs.getString("bloodType", ""));
		assertEquals("Bees", prefs.getString("allergies", ""));
		assertEquals("1 Main St", prefs.getString("address", ""));
		assertEquals("MPH", prefs.getString("units", ""));
		assertTrue(inputInfo.isFinishing());
	}

	@Test
	public void backAsksWhetherToSave() {
		field(R.id.textFirstName).setText("Cy");
		inputInfo.onBackPressed();
		// Don't save finishes with the earlier name still stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.dontSaveButton).performClick();
		assertEquals("Ann", prefs.getString("fullName", ""));
		assertTrue(inputInfo.isFinishing());

		// A new screen is built because the first is finishing; it opens with Ann again since
		// nothing was saved.
		inputInfo = Robolectric.buildActivity(InputInfo.class).setup().get();
		field(R.id.textFirstName).setText("Cy");
		inputInfo.findViewById(R.id.mph).performClick();
		inputInfo.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.saveChangesButton).performClick();
		assertEquals("Cy", prefs.getString("fullName", ""));
		assertEquals("MPH", prefs.getString("units", ""));
		assertTrue(inputInfo.isFinishing());
	}
}
