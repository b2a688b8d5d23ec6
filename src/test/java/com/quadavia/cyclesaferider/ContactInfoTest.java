/*
 * Checks the ContactInfo screen against the shared preferences file "userdatacycle". It opens with
 * the saved name and number, Save writes the name, number and appended message and finishes,
 * picking a contact fills the number from the contacts provider, and Back with an edit offers to
 * save. setUp writes the saved contact before building the activity, so every test starts with
 * those values on screen.
 */
package com.quadavia.cyclesaferider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

	/** The phone's contacts: every picked phone row holds one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection and selection and returns one row with only a NUMBER column,
		 * so any query the screen makes on the contacts authority reads 555-0100.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			cursor.addRow(new Object[] { "555-0100" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
	private ContactInfo contactInfo;

	@Before
	public void setUp() {
		// commit writes synchronously, so the values are in place before the activity is built on
		// the next line and reads them.
		prefs.edit().putString("contactName", "Bob").putString("contactNumber", "5551234").commit();
		contactInfo = Robolectric.buildActivity(ContactInfo.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) contactInfo.findViewById(id)).getText().toString();
	}

	@Test
	public void prefilledAndSaveStores() {
		assertEquals("Bob", text(R.id.textContactName));
		assertEquals("5551234", text(R.id.textContactPhoneNumber));
		((EditText) contactInfo.findViewById(R.id.textAppendMessage)).setText("Call 911.");
		contactInfo.findViewById(R.id.buttonSave).performClick();
		assertEquals("Bob", prefs.getString("contactName", ""));
		assertEquals("Call 911.", prefs.getString("appendMessage", ""));
		assertEquals("5551234", prefs.getString("contactNumber", ""));
		assertTrue(contactInfo.isFinishing());
	}

	@Test
	public void thePickedContactFillsTheNumber() {
		// The provider is registered under ContactsContract.AUTHORITY, and an activity answering
		// ACTION_PICK for phone rows is registered with the package manager, so the pick intent
		// resolves under Robolectric.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent pick = new Intent(Intent.ACTION_PICK).setType(Phone.CONTENT_TYPE);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.contacts";
		picker.activityInfo.name = "Picker";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, picker);

		contactInfo.findViewById(R.id.buttonChooseContacts).performClick();
		// The screen starts the picker for a result; handing back a data URI for one row makes the
		// number on screen come from the provider above.
		ShadowActivity.IntentForResult started = shadowOf(contactInfo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		shadowOf(contactInfo).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
		assertEquals("555-0100", text(R.id.textContactPhoneNumber));
	}

	@Test
	public void backAsksWhetherToSave() {
		((EditText) contactInfo.findViewById(R.id.textContactName)).setText("Cy");
		// Back with an edited name opens a dialog whose save button stores the edit and finishes
		// the screen.
		contactInfo.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.saveChangesButton).performClick();
		assertEquals("Cy", prefs.getString("contactName", ""));
		assertTrue(contactInfo.isFinishing());
	}
}
