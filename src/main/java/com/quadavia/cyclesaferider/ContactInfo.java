/*
 * Edits the emergency contact's name, an extra message and a phone number, which are kept in the
 * "userdatacycle" preferences that the crash screen reads. onCreate fills the fields from the
 * stored values, and the save button writes all three back and closes the screen. The number is
 * picked from the contacts app: selectContact starts the picker, and onActivityResult copies the
 * chosen number into the number view. Pressing back opens a dialog that either saves the same
 * three keys or leaves without saving.
 */
package com.quadavia.cyclesaferider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ContactInfo extends ActionBarActivity {

	/**
	 * Matched in onActivityResult to recognise the picker's result.
	 */
	static final int REQUEST_SELECT_PHONE_NUMBER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_contact_info);

		final EditText contactName = (EditText) findViewById(R.id.textContactName);
		final EditText appendMessage = (EditText) findViewById(R.id.textAppendMessage);
		final TextView contactNumber = (TextView) findViewById(R.id.textContactPhoneNumber);
		final Button buttonContacts = (Button) findViewById(R.id.buttonChooseContacts);
		buttonContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectContact();
			}
		});
		// Keys that were never saved show as empty fields.
		final SharedPreferences prevData = getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
		contactName.setText(prevData.getString("contactName", ""));
		appendMessage.setText(prevData.getString("appendMessage", ""));
		contactNumber.setText(prevData.getString("contactNumber", ""));

		final Button saveButton = (Button) findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final SharedPreferences sharedPref = getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("contactName", contactName.getText().toString());
				editor.putString("appendMessage", appendMessage.getText().toString());
				editor.putString("contactNumber", contactNumber.getText().toString());
				// commit writes before finish; these are the same three keys the back dialog
				// saves.
				editor.commit();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour. The dialog ignores back and outside touches, so the
		// screen closes through one of its two buttons.
		final Dialog saveDialog = new Dialog(this);
		saveDialog.setContentView(R.layout.savedialog);
		saveDialog.setCancelable(false);
		saveDialog.setCanceledOnTouchOutside(false);
		saveDialog.show();
		final Button saveButton = (Button) saveDialog.findViewById(R.id.saveChangesButton);
		final Button dontSaveButton = (Button) saveDialog.findViewById(R.id.dontSaveButton);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String fileNameSave = "userdatacycle";
				// The views are looked up on the activity, not the dialog, and their current text
				// is saved the same way as the save button in onCreate.
				final EditText contactNameSave = (EditText) findViewById(R.id.textContactName);
				final EditText appendMessageSave = (EditText) findViewById(R.id.textAppendMessage);
				final TextView contactNumberSave = (TextView) findViewById(R.id.textContactPhoneNumber);
				final SharedPreferences sharedPrefSave = getSharedPreferences(fileNameSave, Context.MODE_PRIVATE);
				final SharedPreferences.Editor editorSave = sharedPrefSave.edit();
				editorSave.putString("contactName", contactNameSave.getText().toString());
				editorSave.putString("appendMessage", appendMessageSave.getText().toString());
				editorSave.putString("contactNumber", contactNumberSave.getText().toString());
				editorSave.commit();
				saveDialog.dismiss();
				finish();
			}
		});

		dontSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveDialog.dismiss();
				finish();
			}
		});
	}

	public void selectContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Limiting the type to phone entries makes the picker return a row that has the
		// Phone.NUMBER column queried in onActivityResult.
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		// If no app can handle the pick, nothing happens and the number view keeps its text.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_SELECT_PHONE_NUMBER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves the number view unchanged.
		if (requestCode == REQUEST_SELECT_PHONE_NUMBER && resultCode == RESULT_OK) {
			Uri contactUri = data.getData();
			String[] projection = { Phone.NUMBER };

			Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
			// Only the first row is read; a null or empty cursor leaves the view as it is.
			if (cursor != null && cursor.moveToFirst()) {
				int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
				final String number = cursor.getString(numberIndex);
				TextView textViewPhoneNumber = (TextView) findViewById(R.id.textContactPhoneNumber);
				textViewPhoneNumber.setText(number);
			}
			// The cursor is closed whether or not a row was read.
			if (cursor != null)
				cursor.close();
		}
	}
}
