/*
 * Exercises DashBoard under Robolectric by feeding it GPS fixes and accelerometer samples, then
 * reading its views, saved preferences, dialogs and started activities. open saves an agreed rider
 * with a contact and a unit choice before setup; fix advances the clock a second and then delivers
 * a location; accelerate sends one sample. The tests cover the first-run dialogs and free miles,
 * speed and distance in both units, the minimum step, trip reset, crash detection and its
 * thresholds, running out of safe miles, the GPS alert, the rating prompt, and keeping the ride
 * across pause and resume.
 */
package com.quadavia.cyclesaferider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("userdatacycle", 0);
	private Sensor accelerometer;
	private ActivityController<DashBoard> controller;
	private DashBoard dashBoard;

	@Before
	public void setUp() throws Exception {
		// The accelerometer is kept so tests can send samples from it and change its maximum range
		// before opening the screen.
		accelerometer = Phone.setUp();
	}

	/** A rider who has agreed and saved a name and contact; the first resume gives the free miles. */
	private void open(String units) {
		// units is saved as MPH or KPH and decides the speed and distance units shown.
		prefs.edit().putString("termsAndConditions", "true").putString("fullName", "Ann")
				.putString("contactName", "Bob").putString("contactNumber", "5551234")
				.putString("units", units).commit();
		controller = Robolectric.buildActivity(DashBoard.class).setup();
		dashBoard = controller.get();
	}

	/** Back on the dashboard from another screen. */
	private void backOnDashBoard() {
		// Pause then resume runs the resume path again, as returning from another activity would.
		controller.pause().resume();
	}

	/** A GPS fix one second after the last, as DashBoard asks for them. */
	private void fix(double longitude, float speed) {
		// Idling a second first makes each fix land a second after the last and fires any timers
		// due in between; the time fields carry the current clocks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idles again so work posted by the location callback runs before the test reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void accelerate(float x, float z) {
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, z }).build());
	}

	private String text(int id) {
		return ((TextView) dashBoard.findViewById(id)).getText().toString();
	}

	private Intent started() {
		return shadowOf(dashBoard).getNextStartedActivity();
	}

	private boolean crashDetectedStarted() {
		Intent intent = started();
		// getNextStartedActivity consumes the start, so each call checks only starts made since
		// the last check.
		return intent != null && intent.getComponent().getClassName().equals(CrashDetected.class.getName());
	}

	/**
	 * Searches newest first and only among dialogs still showing, so a reopened alert is found;
	 * null when none has that title.
	 */
	private static Dialog dialog(String title) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && title.equals(shadowOf(dialogs.get(i)).getTitle())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/**
	 * Counts every dialog ever shown with the title, dismissed ones included, so it measures how
	 * often an alert was raised.
	 */
	private static int shown(String title) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			count += title.equals(shadowOf(dialog).getTitle()) ? 1 : 0;
		}
		return count;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void firstRunAsksForTermsShowsTheIntroAndGivesTwentyFreeMiles() {
		// No preferences are saved, so the screen opens as on a first run.
		controller = Robolectric.buildActivity(DashBoard.class).setup();
		dashBoard = controller.get();

		click(dialog("Terms and Conditions"), R.id.agreeButton);
		assertEquals("true", prefs.getString("termsAndConditions", ""));

		List<String> slides = new ArrayList<String>();
		Dialog slide;
		// Each Continue dismisses the current slide and shows the next; the loop ends when no
		// showing dialog has the title.
		while ((slide = dialog("Introduction")) != null) {
			slides.add(((TextView) slide.findViewById(R.id.howToText)).getText().toString());
			click(slide, R.id.continueButton);
		}
		assertEquals(7, slides.size());
		String[] starts = { "Welcome", "The Cycle Safe Rider Dashboard", "Use a handlebar", "When a crash",
				"You can cancel", "Crash detection requires", "Have a safe ride" };
		for (int i = 0; i < 7; i++) {
			assertTrue(slides.get(i), slides.get(i).startsWith(starts[i]));
		}

		click(dialog("Your Information"), R.id.continueButton);
		assertEquals(InputInfo.class.getName(), started().getComponent().getClassName());
		click(dialog("Emergency Contact Setup"), R.id.continueButton);
		assertEquals(ContactInfo.class.getName(), started().getComponent().getClassName());

		prefs.edit().putString("fullName", "Ann").putString("contactName", "Bob")
				.putString("contactNumber", "5551234").commit();
		backOnDashBoard();
		assertEquals("Protected", text(R.id.textStatus));
		// Once a name and contact are saved, the status reads Protected and safeMiles holds 32187
		// metres, about twenty miles.
		assertEquals("32187", prefs.getString("safeMiles", ""));
		assertNull(dialog("Emergency Contact Setup"));
	}

	@Test
	public void ridingUpdatesSpeedTripOdometerSafeMilesAndTower() {
		open("MPH");
		fix(0, 0);
		fix(0.01, 10);
		// 0.01 degrees of longitude at the equator is 1113 m
		assertEquals("22", text(R.id.textSpeed));
		assertEquals("mph", text(R.id.textUnits));
		// 1113 m is 0.69 miles, shown to one decimal as 0.7; 10 m/s is 22.4 mph, shown as 22; the
		// safe miles drop from 20.0 to 19.3.
		assertEquals("0.7", text(R.id.textDistance));
		assertEquals("0.7", text(R.id.textOdometer));
		assertEquals("19.3", text(R.id.textSafeMiles));
		fix(0.02, 5);
		assertEquals("1.4", text(R.id.textDistance));
		// Half the top speed lights the lower five boxes
		int[] tower = { R.id.tower1, R.id.tower2, R.id.tower3, R.id.tower4, R.id.tower5, R.id.tower6,
				R.id.tower7, R.id.tower8, R.id.tower9, R.id.tower10 };
		int lit = context.getResources().getColor(R.color.bright_font);
		// The second fix at 10 m/s sets the top speed, so 5 m/s is half: boxes 0 to 4 take
		// bright_font and boxes 5 to 9 do not.
		for (int c = 0; c < 10; c++) {
			int color = ((ColorDrawable) dashBoard.findViewById(tower[c]).getBackground()).getColor();
			assertEquals("box " + c, c < 5, color == lit);
		}
	}

	@Test
	public void ridingInKphShowsKilometres() {
		open("KPH");
		fix(0, 0);
		fix(0.01, 10);
		// 10 m/s is 36 km/h and 1113 m is 1.1 km.
		assertEquals("36", text(R.id.textSpeed));
		assertEquals("km/h", text(R.id.textUnits));
		assertEquals("km", text(R.id.textDistanceUnits));
		assertEquals("1.1", text(R.id.textDistance));
		// Safe miles stay in miles
		assertEquals("19.3", text(R.id.textSafeMiles));
	}

	@Test
	public void stepsOfTwoMetresOrLessAddNothing() {
		open("MPH");
		// None of the eleven steps counts, so pausing saves an odometer of 0 and the full 32187
		// safe metres.
		for (int i = 0; i <= 10; i++) {
			fix(i * 0.000018, 1); // 2 m each
		}
		controller.pause();
		assertEquals("0", prefs.getString("odometer", ""));
		assertEquals("32187", prefs.getString("safeMiles", ""));
	}

	@Test
	public void resetClearsTheTripAndKeepsOdometerAndSafeMiles() {
		open("MPH");
		fix(0, 0);
		fix(0.01, 10);
		// Reset zeroes only the trip; the next 1113 m step brings the trip to 0.7, the odometer to
		// 1.4 and the safe miles to 18.6.
		dashBoard.findViewById(R.id.buttonReset).performClick();
		assertEquals("0.0", text(R.id.textDistance));
		assertEquals("0", prefs.getString("totalDistance", ""));
		fix(0.02, 10);
		assertEquals("0.7", text(R.id.textDistance));
		assertEquals("1.4", text(R.id.textOdometer));
		assertEquals("18.6", text(R.id.textSafeMiles));
	}

	@Test
	public void crashDetectionOpensCrashDetectedOnlyWhenProtected() {
		open("MPH");
		// Unprotected until the free miles count, once back on the dashboard
		for (int i = 0; i < 11; i++) {
			accelerate(0, 0);
		}
		// Samples of zero on every axis start nothing while the screen is unprotected.
		assertFalse(crashDetectedStarted());
		backOnDashBoard();
		assertEquals("Protected", text(R.id.textStatus));

		// A tilt of ten samples is not a crash, of eleven it is
		for (int i = 0; i < 10; i++) {
			accelerate(0, 0);
		}
		assertFalse(crashDetectedStarted());
		accelerate(0, 0);
		assertTrue(crashDetectedStarted());

		// A shock, then a stop
		accelerate(20, 9.8f);
		// An x of 20 counts as a shock with the 39.2 range set by Phone.setUp; the fix with speed
		// 0 is the stop.
		fix(0, 0);
		assertTrue(crashDetectedStarted());

		// A shock, then no fix for 3 s
		accelerate(20, 9.8f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(crashDetectedStarted());
	}

	@Test
	public void aShockOlderThanFourSecondsDoesNotTriggerAtAStop() {
		open("MPH");
		// Resumed once more so the free miles are granted and the screen is protected.
		backOnDashBoard();
		accelerate(20, 9.8f);
		// The stop comes on the fifth fix, five idled seconds after the shock, past the
		// four-second window.
		for (int i = 1; i <= 4; i++) {
			fix(i * 0.001, 5);
		}
		fix(0.004, 0);
		assertFalse(crashDetectedStarted());
	}

	@Test
	public void aSensorRangeUnderFifteenLowersTheShockThreshold() throws Exception {
		// Set before open so DashBoard reads the lowered range; an x of 9 then counts as a shock.
		shadowOf(accelerometer).setMaximumRange(9.8f);
		open("MPH");
		backOnDashBoard();
		accelerate(9, 9.8f);
		fix(0, 0);
		assertTrue(crashDetectedStarted());
	}

	@Test
	public void outOfSafeMilesTurnsUnprotectedWithOneAlertPerResume() {
		open("MPH");
		backOnDashBoard();
		// 0.2 degrees of longitude is 22264 m, and the free miles are 32187 m
		for (int i = 0; i <= 3; i++) {
			fix(i * 0.2, 5);
		}
		// Three steps of 22264 m cover 66792 m, past the free miles, so the display stops at 0.0.
		assertEquals("Unprotected", text(R.id.textStatus));
		assertEquals("0.0", text(R.id.textSafeMiles));
		fix(0.8, 5);
		assertEquals(1, shown("Out Of Safe Miles"));

		// Past the first minute the resume grants no free miles again, so the status stays
		// Unprotected and the next fix raises a second alert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		backOnDashBoard();
		assertEquals("Unprotected", text(R.id.textStatus));
		fix(1.0, 5);
		assertEquals(2, shown("Out Of Safe Miles"));
		click(dialog("Out Of Safe Miles"), R.id.continueButton);
		assertEquals(BuyMilesActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void gpsOffAlertOpensTheLocationSettings() {
		// GPS is switched off after Phone.setUp enabled it and before open, so the alert is up
		// right after setup.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open("MPH");
		click(dialog("GPS Issue"), R.id.continueButton);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}

	@Test
	public void ratingPromptPastTenMiles() {
		open("MPH");
		// 0.2 degrees is 22264 m, about 13.8 miles, past the ten that make the next resume ask for
		// a rating.
		fix(0, 5);
		fix(0.2, 5);
		backOnDashBoard();
		click(dialog("Feedback"), R.id.notNowButton);
		assertNull(dialog("Feedback"));

		backOnDashBoard();
		click(dialog("Feedback"), R.id.feedBackButton);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		backOnDashBoard();
		click(dialog("Feedback"), R.id.fiveStarsButton);
		// Five stars saves ratedApp and opens the store page, after which no resume asks again.
		assertTrue(prefs.getBoolean("ratedApp", false));
		assertEquals("market://details?id=com.quadavia.cyclesaferider", started().getDataString());
		backOnDashBoard();
		assertNull(dialog("Feedback"));
	}

	@Test
	public void pauseAndResumeKeepTheRideAndShowTheToast() {
		open("MPH");
		fix(0.01, 5);
		fix(0.02, 5);
		controller.pause();
		assertEquals("The Cycle Safe Rider Dashboard must be open and visible to be able to protect you.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("0.02", prefs.getString("lastLongitude", ""));

		// Past the first minute, when the free miles are no longer given again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		controller.resume();
		fix(0.03, 5);
		// The first 0.7 survives the pause, and the step from the saved 0.02 to 0.03 adds another
		// 0.7.
		assertEquals("1.4", text(R.id.textDistance));
		assertEquals("1.4", text(R.id.textOdometer));
		assertEquals("18.6", text(R.id.textSafeMiles));
	}
}
