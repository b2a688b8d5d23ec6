/*
 * Counts down ten seconds, playing a sound each second, and then texts the stored emergency
 * contact with the last saved location as a map link. onCreate loads the contact, message, name,
 * medical details and last coordinates from "userdatacycle", fills the info views and builds the
 * countdown runnable. onResume posts that runnable and onPause removes it, so it ticks while the
 * screen is in front. The cancel button stops the countdown and closes the screen. After a
 * successful send the flipper moves on to its next page, which keeps onResume from starting the
 * countdown again.
 */
package com.quadavia.cyclesaferider;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class CrashDetected extends ActionBarActivity {

	TextView countDown;
	Runnable runnable;
	ViewFlipper vf;
	Handler h = new Handler();
	/**
	 * Milliseconds between ticks, used for the first post in onResume and for each repost.
	 */
	int delay = 1000;
	MediaPlayer sound;
	final String fileName = "userdatacycle";
	String contactNumber = "", appendMessage = "", fullName = "";
	private String longitude = "", latitude = "";
	/**
	 * Failed sends in the current run of retries; reset after a success and on pause and resume.
	 */
	int sendAttempts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_warning);

		final Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the pending tick before finish keeps it from sending after the user
				// cancels.
				h.removeCallbacks(runnable);
				finish();
			}
		});

		final SharedPreferences prevData = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appendMessage = prevData.getString("appendMessage", "");
		contactNumber = prevData.getString("contactNumber", "");
		fullName = prevData.getString("fullName", "");
		TextView textWarning = (TextView) findViewById(R.id.textWarning);
		textWarning.setText("Text message will be sent to: " + contactNumber + " in:");
		latitude = prevData.getString("lastLatitude", "");
		longitude = prevData.getString("lastLongitude", "");

		final TextView nameText = (TextView) findViewById(R.id.crashInfoName);
		final TextView ageText = (TextView) findViewById(R.id.crashInfoAge);
		final TextView bloodTypeText = (TextView) findViewById(R.id.crashInfoBloodType);
		final TextView allergyText = (TextView) findViewById(R.id.crashInfoAllergies);
		final TextView addressText = (TextView) findViewById(R.id.crashInfoAddress);
		final TextView contactNameText = (TextView) findViewById(R.id.crashInfoContactName);
		final TextView contactNumberText = (TextView) findViewById(R.id.crashInfoContactNumber);
		nameText.setText(fullName);
		ageText.setText(prevData.getString("age", ""));
		bloodTypeText.setText(prevData.getString("bloodType", ""));
		allergyText.setText(prevData.getString("allergies", ""));
		addressText.setText(prevData.getString("address", ""));
		contactNameText.setText(prevData.getString("contactName", ""));
		contactNumberText.setText(contactNumber);

		vf = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Released in onDestroy.
		sound = MediaPlayer.create(CrashDetected.this, R.raw.sound);
		countDown = (TextView) findViewById(R.id.text_Count_Down);
		countDown.setText("10");
		runnable = new Runnable() {
			// amount belongs to the runnable, so a pause and resume carries on from the last value
			// instead of restarting at 10. Ten ticks at 1000 ms take it from 10 down to 0.
			int amount = 10;

			@Override
			public void run() {
				amount--;
				countDown.setText(String.valueOf(amount));
				sound.start();
				// At zero the runnable stops reposting itself and sends instead.
				if (amount <= 0) {
					h.removeCallbacks(runnable);
					sendMessage();
				} else {
					h.postDelayed(this, delay);
				}
			}
		};
	}

	private void sendMessage() {
		try {
			//@formatter:off
		    String messageString = 
		    "Hello. The Cycle Safe Rider App has detected that "
			+ fullName
			+ " has been in an accident at "
			+ "http://maps.google.com/maps?q=" + latitude + "," + longitude
			+ " You are their emergency contact. "
			+ appendMessage;
		    //@formatter:on
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts, which are sent together to
			// contactNumber with no sent or delivery intents.
			ArrayList<String> parts = smsManager.divideMessage(messageString);
			smsManager.sendMultipartTextMessage(contactNumber, null, parts, null, null);
			countDown.setText("Sent");
			vf.showNext();
			// A success clears the count so that a later send starts with four tries.
			sendAttempts = 0;
		} catch (Exception e) {
			// Count the attempt before retrying so the retries stop
			sendAttempts++;
			// Failures one to three retry at once; the fourth leaves sendAttempts at 4 and shows
			// "Error".
			if (sendAttempts < 4)
				sendMessage();
			else
				countDown.setText("Error");
		}
	}

	protected void onPause() {
		super.onPause();
		sendAttempts = 0;
		// Stops a pending tick; amount keeps its value for the next onResume.
		h.removeCallbacks(runnable);
	}

	protected void onResume() {
		super.onResume();
		sendAttempts = 0;
		// The countdown starts here rather than in onCreate, so it runs only while the screen is
		// in the foreground. Once the message is sent the flipper shows its second page, and the
		// countdown does not start again.
		if (vf.getDisplayedChild() == 0)
			h.postDelayed(runnable, delay);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Frees the player created in onCreate.
		sound.release();
	}
}
