/*
 * Checks CrashDetected's countdown and text message under Robolectric, with time moved on by
 * idling the main looper. setUp prepares the device through Phone.setUp and saves the rider,
 * contact, appended message and last position before building the activity, so the screen shows
 * them and the message can quote them. The tests cover a text sent after ten seconds that a pause
 * and resume do not repeat, a cancel that sends nothing, and an SMS service that fails four calls
 * and shows Error while a new screen whose first call fails still sends.
 */
package com.quadavia.cyclesaferider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrashDetectedTest {

	/**
	 * The controller is kept so a test can pause and resume the same activity.
	 */
	private ActivityController<CrashDetected> controller;
	private CrashDetected crashDetected;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		RuntimeEnvironment.getApplication().getSharedPreferences("userdatacycle", Context.MODE_PRIVATE).edit()
				.putString("fullName", "Ann").putString("age", "34").putString("contactName", "Bob")
				.putString("contactNumber", "5551234").putString("appendMessage", "Call 911.")
				.putString("lastLatitude", "40.5").putString("lastLongitude", "-105.1").commit();
		controller = Robolectric.buildActivity(CrashDetected.class).setup();
		crashDetected = controller.get();
	}

	private String text(int id) {
		return ((TextView) crashDetected.findViewById(id)).getText().toString();
	}

	/**
	 * Moves the main looper's clock forward and runs every message and timer due by then, which is
	 * how the countdown ticks.
	 */
	private static void seconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Null until a multipart text has been sent, or after the record is cleared.
	 */
	private static ShadowSmsManager.TextMultipartParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	@Test
	public void textsTheContactAfterTenTicks() {
		assertEquals("Ann", text(R.id.crashInfoName));
		assertEquals("34", text(R.id.crashInfoAge));
		assertEquals("Bob", text(R.id.crashInfoContactName));
		assertEquals("Text message will be sent to: 5551234 in:", text(R.id.textWarning));
		assertEquals("10", text(R.id.text_Count_Down));
		// Nine seconds leave the countdown short of its end; two more pass it.
		seconds(9);
		assertNull(sent());
		seconds(2);
		assertEquals("5551234", sent().getDestinationAddress());
		String message = String.join("", sent().getParts());
		assertTrue(message, message.startsWith("Hello. The Cycle Safe Rider App has detected that Ann has been"));
		assertTrue(message, message.contains("maps?q=40.5,-105.1 "));
		assertTrue(message, message.endsWith("emergency contact. Call 911."));
		assertEquals("Sent", text(R.id.text_Count_Down));
		assertEquals(1, ((ViewFlipper) crashDetected.findViewById(R.id.viewFlipper)).getDisplayedChild());

		// Turning the screen off and on once the text is out sends nothing more.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		controller.pause().resume();
		seconds(11);
		assertNull(sent());
		assertEquals("Sent", text(R.id.text_Count_Down));
	}

	@Test
	public void cancelSendsNothing() {
		seconds(5);
		crashDetected.findViewById(R.id.cancelButton).performClick();
		seconds(10);
		assertNull(sent());
		assertTrue(crashDetected.isFinishing());
	}

	@Test
	public void aTextThatFailsFourTimesShowsErrorAndOneRetryIsEnough() {
		// The next four SMS calls throw, which ends in Error; the second screen's single failure
		// is retried and the text goes out.
		Phone.smsFailures = 4;
		seconds(11);
		assertNull(sent());
		assertEquals("Error", text(R.id.text_Count_Down));

		crashDetected = Robolectric.buildActivity(CrashDetected.class).setup().get();
		Phone.smsFailures = 1;
		seconds(11);
		assertEquals("5551234", sent().getDestinationAddress());
		assertEquals("Sent", text(R.id.text_Count_Down));
	}
}
