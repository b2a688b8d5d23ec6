/*
 * Runs a riding dashboard: GPS fixes drive the speed, trip distance, odometer, remaining safe
 * miles and a ten-box speed tower, and accelerometer samples flag sharp shocks and lasting tilt as
 * a possible crash. Both paths end in sendText, which opens the CrashDetected screen only while
 * the stored "status" preference is "protected". Counters are kept as whole meters and stored as
 * strings in the "userdatacycle" SharedPreferences file. onResume loads them and registers both
 * listeners; onPause saves them and unregisters. A Handler delays sendText after a shock, and each
 * new GPS fix cancels that pending call. Modal dialogs cover terms, missing info, disabled GPS,
 * running out of miles, rating and a seven-step intro.
 */
package com.quadavia.cyclesaferider;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DashBoard extends ActionBarActivity {

	private LocationManager locationManager;
	/**
	 * All distances are whole meters, safeMiles included. startTime is the first-launch time in
	 * epoch millis, and 0 means it is not set yet.
	 */
	private long totalDistance, startTime, safeMiles, odometer;
	private LocationListener locationListener;
	/**
	 * accelerometer holds the result of registerListener in onResume. outOfMilesAlert limits the
	 * out-of-miles dialog to one showing per resume.
	 */
	private boolean accelerometer, outOfMilesAlert;
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	/**
	 * Holds the previous fix. Distance is counted as the gap from it to the next fix, so the first
	 * fix adds nothing.
	 */
	private Location prevLocation = null;
	/**
	 * Factors that turn meters and meters per second into the chosen display units.
	 */
	private double currentSpeed, distanceUnits, speedUnits;
	/**
	 * sensitivity is the shock threshold in m/s^2 on the x or y axis. tiltCounter counts
	 * consecutive samples with z below 5.
	 */
	private int sensitivity, tiltCounter = 0;
	/**
	 * topSpeed is the running maximum in m/s for this activity instance. It scales the speed
	 * tower.
	 */
	private double longitude = 0, latitude = 0, topSpeed = 0;
	private TextView textStatus;
	/**
	 * Millisecond timestamps of recent shocks. motionDetected prunes entries older than
	 * lookBackTime.
	 */
	ArrayList<Long> shockTimes = new ArrayList<Long>();
	/**
	 * Window in millis within which a recorded shock followed by a stop triggers sendText.
	 */
	private int lookBackTime = 4000;
	/**
	 * Posts runnable on the main thread. timeUntilUpdate is the delay in millis before the
	 * runnable runs sendText.
	 */
	Handler h = new Handler();
	Runnable runnable;
	int timeUntilUpdate = 3000;

	/**
	 * Wires the buttons, checks the stored terms and name, then builds and registers the
	 * accelerometer and GPS listeners. These listeners share state through the fields above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);

		// The default threshold is 15 m/s^2. It is lowered further down when the sensor's maximum
		// range cannot reach it.
		sensitivity = 15;

		// motionDetected posts this runnable. Each GPS fix and onPause remove it.
		runnable = new Runnable() {
		    @Override
		    public void run() {
		    	sendText();
		    }
		};

		// Load layout objects and set button listeners
		Button buttonEditInfo = (Button) findViewById(R.id.buttonInfo);
		Button buttonEditContact = (Button) findViewById(R.id.buttonContactInfo);
		Button buttonReset = (Button) findViewById(R.id.buttonReset);

		Button buttonAddMiles = (Button) findViewById(R.id.addMilesButton);

		buttonAddMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(DashBoard.this,
						BuyMilesActivity.class);

				startActivity(myIntent);
			}
		});

		buttonEditInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(DashBoard.this, InputInfo.class);

				startActivity(myIntent);
			}
		});

		buttonEditContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(DashBoard.this, ContactInfo.class);

				startActivity(myIntent);
			}
		});

		// Check for saved user data
		// If there isn't data, go to the info page
		final String fileNameCreate = "userdatacycle";

		// The terms dialog's agree handler reuses this same preferences object.
		final SharedPreferences prevDataCreate = getSharedPreferences(fileNameCreate,
				Context.MODE_PRIVATE);
		// The default " " stands for a missing name. Both " " and "" count as missing below.
		String fullName = prevDataCreate.getString("fullName", " ");
		String units = prevDataCreate.getString("units", "MPH");

		TextView textUnits = (TextView) findViewById(R.id.textUnits);
		TextView textDistanceUnits = (TextView) findViewById(R.id.textDistanceUnits);

		// Any value other than "KPH" falls back to miles. For example, 10 m/s shows as 36 km/h
		// (×3.6) or 22 mph (×2.23694, cut to an int), and 1609 m shows as 1.6 km or 1.0 miles.
		if (units.equals("KPH")) {
			distanceUnits = 0.001;
			speedUnits = 3.6;
			textUnits.setText("km/h");
			textDistanceUnits.setText("km");
		} else {
			distanceUnits = 0.000621371;
			speedUnits = 2.23694;
			textUnits.setText("mph");
			textDistanceUnits.setText("miles");
		}

		// The flag is stored as the string "true" rather than a boolean, so any other value shows
		// the dialog again.
		String agreedToTermsAndConditions = prevDataCreate.getString("termsAndConditions","false");

		if(!agreedToTermsAndConditions.equals("true"))
		{
			// Terms and Conditions

			final Dialog dialog = new Dialog(this);
			dialog.setTitle("Terms and Conditions");
			dialog.setContentView(R.layout.customdialog);
			// The dialog cannot be cancelled, so only Agree or Cancel closes it. Cancel ends the
			// whole process.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Button agreedButton = (Button) dialog.findViewById(R.id.agreeButton);
			Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

			agreedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = prevDataCreate.edit();

					editor.putString("termsAndConditions", "true");
					editor.commit();
					dialog.dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.exit(0);
				}
			});
		}

		// Need Name Info
		if (fullName.equals(" ") || fullName.equals("")) {
			needNameInfo();
		}

		final TextView speedText, distanceText, odometerText, textSafeMiles;

		// Text view variables
		speedText = (TextView) findViewById(R.id.textSpeed);
		distanceText = (TextView) findViewById(R.id.textDistance);
		odometerText = (TextView) findViewById(R.id.textOdometer);
		textSafeMiles = (TextView) findViewById(R.id.textSafeMiles);
		textStatus = (TextView) findViewById(R.id.textStatus);

		// Reset clears only the trip distance. The odometer and safe miles are kept.
		buttonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalDistance = 0;

				final String fileName = "userdatacycle";

				SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();

				// The value is written as a string so that Long.parseLong in onResume can read it
				// back.
				editor.putString("totalDistance", "0");
				editor.commit();

				distanceText.setText("0.0");
			}
		});

		// Tower of LinearLayouts that is used to represent tower of buttons
		final LinearLayout tower[] = {

		(LinearLayout) findViewById(R.id.tower1),
				(LinearLayout) findViewById(R.id.tower2),
				(LinearLayout) findViewById(R.id.tower3),
				(LinearLayout) findViewById(R.id.tower4),
				(LinearLayout) findViewById(R.id.tower5),
				(LinearLayout) findViewById(R.id.tower6),
				(LinearLayout) findViewById(R.id.tower7),
				(LinearLayout) findViewById(R.id.tower8),
				(LinearLayout) findViewById(R.id.tower9),
				(LinearLayout) findViewById(R.id.tower10)
		};


		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// For getting accelerometer data
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// Values are acceleration including gravity in m/s^2. A phone lying flat reads z near 9.8,
		// so z below 5 (negative included) means it is tilted far from flat.
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {

				// Get gravitational acceleration data
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				boolean motDetected = false;

				// Used for detecting if the phone is tilted
				// Tilted means less than 5 m/s^2 on the z axis
				if (z < 5) {
					tiltCounter++;

					// Tilt must last more than 10 samples
					if (tiltCounter > 10) {
						// On the eleventh straight tilted sample, sendText runs at once with no
						// delay. motDetected then keeps this same sample from also arming the
						// delayed shock path.
						sendText();
						motDetected = true;
						tiltCounter = 0;
					}
				} else {
					tiltCounter = 0;
				}

				// Checks to see if accelerometer data is above specified "shock"
				// setting
				if (Math.abs(x) > sensitivity || Math.abs(y) > sensitivity) {
					if (!motDetected) {
						motionDetected();
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// noAccel finishes the activity and exits the process.
		if (accelerometerSensor == null) {
			noAccel();
		} else {
			// Adjustable accelerometer sensitivity
			// Accelerometer range must be 2 or higher
			float maxRange = accelerometerSensor.getMaximumRange();

			// Example: a 19.6 range keeps 15. A 9.8 range gives (int)9.8 - 1 = 8. A 1.5 range
			// truncates to 1, which is below 2, so noAccel runs.
			if (maxRange < sensitivity) {
				if ((int) maxRange >= 2) {
					sensitivity = (int) maxRange - 1;
				} else {
					noAccel();
				}
			}
		}

		locationListener = new LocationListener() {

			public void onLocationChanged(Location location) {

				// Cancelling here means a shock's delayed sendText runs only if no fix arrives
				// within 3000 ms of the shock.
				h.removeCallbacks(runnable);
				// getSpeed is in meters per second.
				currentSpeed = location.getSpeed();

				// At 1 m/s or less the rider counts as stopped. atAStop then sends if a shock was
				// recorded within the last lookBackTime millis.
				if (currentSpeed <= 1) {
					atAStop();
				}

				if (prevLocation != null) {
					// The gap is rounded to whole meters. For example, 2.4 m becomes 2 and is
					// ignored, while 2.6 m becomes 3 and is counted.
					long distanceToMeters = Math.round(location
							.distanceTo(prevLocation));

					// Ignores tiny movements
					// GPS bouncing should not add miles
					if (distanceToMeters > 2) {
						totalDistance += distanceToMeters;
						odometer += distanceToMeters;

						// Decrement safe miles if they are available
						if (safeMiles > 0) {
							safeMiles -= distanceToMeters;
						}

						// Handle is out of safe miles
						else {
							// This runs on every counted step once miles are used up.
							// outOfSafeMiles shows its dialog only once per resume.
							outOfSafeMiles();
							safeMiles = 0;
						}
					}
				}

				prevLocation = location;

				speedText.setText(String.valueOf((int) (currentSpeed * speedUnits)));
				distanceText.setText(String.format("%.1f", totalDistance * distanceUnits));
				odometerText.setText(String.format("%.1f", odometer * distanceUnits));
				textSafeMiles.setText(String.format("%.1f", safeMiles * 0.000621371));
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// Current highest speed reached on that run
				if (currentSpeed > topSpeed) {
					topSpeed = currentSpeed;
				}

				// Tower of boxes color turn in 10% increments
				// For visual feedback
				for (int c = 0; c < 10; c++) {
					if ((currentSpeed / topSpeed) >= (.1 * (c + 1))) {
						tower[c].setBackgroundColor(getResources().getColor(
								R.color.bright_font));
					} else {
						tower[c].setBackgroundColor(getResources().getColor(
								R.color.dark_background));
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
                                        Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

		};

		// Asks for fixes at most every 1000 ms with no minimum distance.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

		// If GPS is not enabled
		// Send a attention to the user
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}
	}

	/**
	 * Cancels any pending delayed sendText, saves the counters, and stops both listeners so that
	 * no detection runs while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Remove Handler event upon pause
		h.removeCallbacks(runnable);

		// Save all updated information
		// Things may change while the user looks at other apps

		final String fileName = "userdatacycle";

		SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString("lastLatitude", String.valueOf(latitude));
		editor.putString("lastLongitude", String.valueOf(longitude));
		editor.putString("totalDistance", String.valueOf(totalDistance));
		editor.putString("safeMiles", String.valueOf(safeMiles));
		editor.putString("odometer", String.valueOf(odometer));
		editor.commit();

		// Stop listening to accel and GPS data
		locationManager.removeUpdates(locationListener);
		sensorManager.unregisterListener(sensorListener);

		Toast.makeText(
				getApplicationContext(),
				"The Cycle Safe Rider Dashboard must be open and visible to be able to protect you.",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Reloads the counters, applies the unit choice, sets the protection status, handles first
	 * launch and the free-miles grant, then registers both listeners again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		final String fileName = "userdatacycle";
		SharedPreferences prevData = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Clearing the flag lets the out-of-miles dialog show once more after each resume.
		outOfMilesAlert = false;

		// Load saved data
		totalDistance = Long.parseLong(prevData.getString("totalDistance", "0"));
		odometer = Long.parseLong(prevData.getString("odometer", "0"));
		safeMiles = Long.parseLong(prevData.getString("safeMiles", "0"));
		startTime = Long.parseLong(prevData.getString("startTime", "0"));
		boolean ratedApp = prevData.getBoolean("ratedApp", false);

		String contactName = prevData.getString("contactName", " ");
		String units = prevData.getString("units", "MPH");
		final TextView textUnits = (TextView) findViewById(R.id.textUnits);
		final TextView textDistanceUnits = (TextView) findViewById(R.id.textDistanceUnits);

		final SharedPreferences.Editor editor2 = prevData.edit();

		// Ask for a rating once the odometer passes about 10 miles
		if(odometer > 16100 && !ratedApp){
			buildAlertRateApp();
		}

		if (units.equals("KPH")) {
			distanceUnits = 0.001;
			speedUnits = 3.6;
			textUnits.setText("km/h");
			textDistanceUnits.setText("km");
		} else {
			distanceUnits = 0.000621371;
			speedUnits = 2.23694;
			textUnits.setText("mph");
			textDistanceUnits.setText("miles");
		}


		String contactNumber = prevData.getString("contactNumber", " ");

		// Need Contact Info
		if (contactName.equals(" ") || contactNumber.equals(" ")
				|| contactName.equals("") || contactNumber.equals("")) {
			needContactInfo();
		}
		// sendText checks this stored status. It is set from the safe miles loaded above, before
		// the free-miles grant below.
		if (safeMiles > 0) {
			editor2.putString("status", "protected");
			textStatus.setText("Protected");
		} else {
			editor2.putString("status", "notProtected");
			textStatus.setText("Unprotected");
		}

		editor2.commit();

		// Intro - How To Use Slides
		if (startTime == 0) {

			startTime = System.currentTimeMillis();

			SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			editor.putString("startTime", String.valueOf(startTime));
			editor.commit();

			howTo(1);

		}

		// Give first 20 miles free
		if (System.currentTimeMillis() - startTime < 60000) {
			safeMiles = 32187;

			SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			editor.putString("safeMiles", String.valueOf(safeMiles));

			editor.commit();
		}

		// Start listening to accel and GPS data
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

		// registerListener returns false when it cannot register, for example when no
		// accelerometer exists.
		accelerometer = sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		Sensor accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Send a attention to the user
		// If the phone (accelerometer) does not support crash detection
		if (accelerometerSensor == null) {
			noAccel();
		}
	}

	/**
	 * Shows the message, then finishes the activity and ends the process.
	 */
	private void noAccel() {
		Toast.makeText(getApplicationContext(),
				"Sorry, your accelerometer is not supported or enabled.",
				Toast.LENGTH_LONG).show();

		finish();
		System.exit(0);
	}

	/**
	 * Records the shock, drops any older than 4000 ms, and schedules sendText after 3000 ms. Each
	 * shock posts another call, but one removeCallbacks clears them all.
	 */
	private void motionDetected() {
		shockTimes.add(System.currentTimeMillis());

		removeOldShocks();

		// If there is a shock, and no crash is detected then start the timer
		// After the timer finishes, it will fire off the sendText() method
		h.postDelayed(runnable, timeUntilUpdate);
	}

	// Start text process if motion has previously been detected
	// and a full stop in movement has been detected
	// Activated at a full stop
	private void atAStop() {
		// Any shock within 4000 ms of now triggers exactly one sendText. Example: a shock at t
		// with a stop at t+2500 sends, while a stop at t+4500 does not.
		for (int c = 0; c < shockTimes.size(); c++) {
			if (Math.abs(shockTimes.get(c) - System.currentTimeMillis()) < lookBackTime) {
                sendText();
                break;
            }
		}
	}

	/**
	 * Writes "notProtected" so that sendText stops opening the crash screen, then updates the
	 * label.
	 */
	private void outOfSafeMiles() {
		final String fileName = "userdatacycle";
		SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("status", "notProtected");
		editor.commit();

		textStatus.setText("Unprotected");

		// Send alert only once
		if (!outOfMilesAlert) {
			outOfMilesAlert = true;
			outOfMilesAlertMethod();

		}
	}

	/**
	 * When the status key is missing it defaults to "protected", so the crash screen opens.
	 */
	private void sendText() {

		// Check to see if the app is activated
		final String fileName = "userdatacycle";
		SharedPreferences sharedPref = getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String status = sharedPref.getString("status", "protected");
		if (status.equals("protected")) {

		// Start the activity that will send a text
		Intent myIntent = new Intent(DashBoard.this, CrashDetected.class);
		startActivity(myIntent);

		}
	}

	// Removes shocks older than the look back time
	private void removeOldShocks() {
		// The loop walks backward so that removing an index does not skip the element that follows
		// it.
		for (int c = shockTimes.size() - 1; c >= 0; c--) {
			if (Math.abs(shockTimes.get(c) - System.currentTimeMillis()) >= lookBackTime) {
                shockTimes.remove(c);
            }
		}
	}

	/**
	 * Reuses the how-to layout. OK closes the dialog and opens the system location settings.
	 */
	private void buildAlertMessageNoGps() {

		final Dialog gpsDialog = new Dialog(this);
		gpsDialog.setTitle("GPS Issue");

		gpsDialog.setContentView(R.layout.howtodialog);
		gpsDialog.setCancelable(false);
		gpsDialog.setCanceledOnTouchOutside(false);
		gpsDialog.show();

		final Button okButton = (Button) gpsDialog
				.findViewById(R.id.continueButton);
		TextView howToText = (TextView) gpsDialog.findViewById(R.id.howToText);
		howToText.setText("Your GPS is disabled, please enable it.");

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gpsDialog.dismiss();

				startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

			}
		});
	}

	/**
	 * Only the five-stars button sets ratedApp. The feedback and "not now" buttons just close the
	 * dialog, so it comes back on a later resume.
	 */
	private void buildAlertRateApp() {

		final Dialog rateDialog = new Dialog(this);
		rateDialog.setTitle("Feedback");

		rateDialog.setContentView(R.layout.feedbackbox);
		rateDialog.setCancelable(false);
		rateDialog.setCanceledOnTouchOutside(false);
		rateDialog.show();

		final Button fiveStarsButton = (Button) rateDialog
				.findViewById(R.id.fiveStarsButton);
		final Button sendFeedBackButton = (Button) rateDialog
				.findViewById(R.id.feedBackButton);
		final Button notNowButton = (Button) rateDialog
				.findViewById(R.id.notNowButton);

		fiveStarsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();

				final String fileNameCreateRateApp = "userdatacycle";

				SharedPreferences prevDataCreateRateApp = getSharedPreferences(
						fileNameCreateRateApp, Context.MODE_PRIVATE);
				SharedPreferences.Editor editorRateApp = prevDataCreateRateApp
						.edit();
				editorRateApp.putBoolean("ratedApp", true);
				editorRateApp.commit();

				// Tries the store app's market: URI first. If no app handles it, the web store
				// page opens instead.
				Uri uri = Uri.parse("market://details?id="
						+ getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext()
											.getPackageName())));
				}

			}
		});

		sendFeedBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();

				// Define a new Intent for the share
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to mail apps. If none is installed,
				// a toast is shown instead of crashing.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@mail.example"
								});
				i.putExtra(Intent.EXTRA_SUBJECT, "Cycle Safe Rider Feedback");
				i.putExtra(Intent.EXTRA_TEXT, "");
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(),
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		notNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();
			}
		});
	}

	/**
	 * Reuses the how-to layout. OK closes the dialog and opens ContactInfo.
	 */
	private void needContactInfo() {

		final Dialog contactDialog = new Dialog(this);
		contactDialog.setTitle("Emergency Contact Setup");

		contactDialog.setContentView(R.layout.howtodialog);
		contactDialog.setCancelable(false);
		contactDialog.setCanceledOnTouchOutside(false);
		contactDialog.show();

		final Button okButton = (Button) contactDialog
				.findViewById(R.id.continueButton);
		TextView howToText = (TextView) contactDialog
				.findViewById(R.id.howToText);
		howToText
				.setText("Please enter an emergency contact and their phone number.");
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				contactDialog.dismiss();

				Intent myIntent = new Intent(DashBoard.this,
						ContactInfo.class);
				startActivity(myIntent);

			}
		});

	}

	/**
	 * Reuses the how-to layout. OK closes the dialog and opens InputInfo.
	 */
	private void needNameInfo() {

		final Dialog nameDialog = new Dialog(this);
		nameDialog.setTitle("Your Information");

		nameDialog.setContentView(R.layout.howtodialog);
		nameDialog.setCancelable(false);
		nameDialog.setCanceledOnTouchOutside(false);
		nameDialog.show();

		final Button okButton = (Button) nameDialog
				.findViewById(R.id.continueButton);
		TextView howToText = (TextView) nameDialog
				.findViewById(R.id.howToText);
		howToText
				.setText("Please enter your emergency info. At least your first name.");
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				nameDialog.dismiss();

				Intent myIntent = new Intent(DashBoard.this,
						InputInfo.class);
				startActivity(myIntent);

			}
		});

	}

	/**
	 * Reuses the how-to layout. OK closes the dialog and opens BuyMilesActivity.
	 */
	private void outOfMilesAlertMethod() {

		final Dialog milesDialog = new Dialog(this);
		milesDialog.setTitle("Out Of Safe Miles");

		milesDialog.setContentView(R.layout.howtodialog);
		milesDialog.setCancelable(false);
		milesDialog.setCanceledOnTouchOutside(false);
		milesDialog.show();

		final Button okButton = (Button) milesDialog
				.findViewById(R.id.continueButton);
		TextView howToText = (TextView) milesDialog
				.findViewById(R.id.howToText);
		howToText
				.setText("You need to purchase more Safe Miles for crash detection. It is currently disabled. You are unprotected");
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				milesDialog.dismiss();

				Intent myIntent = new Intent(DashBoard.this,
						BuyMilesActivity.class);
				startActivity(myIntent);

			}
		});

	}

	/**
	 * Shows one slide from 1 to 7; any other number gives empty text. OK opens the next slide
	 * before closing the current one, and OK on slide 7 only closes.
	 */
	private void howTo(final int slide) {

		final Dialog howToDialog = new Dialog(this);
		String text = "";

		switch (slide) {
		case 1:
			text = "Welcome to Cycle Safe Rider!";
			break;
		case 2:
			text = "The Cycle Safe Rider Dashboard must be open and visible to be able to protect you";
			break;
		case 3:
			text = "Use a handlebar mount to attach your phone to your bike.";
			break;
		case 4:
			text = "When a crash is detected (GPS and Accelerometer), a text is sent to your emergency contact.";
			break;
		case 5:
			text = "You can cancel the emergency text by clicking CANCEL after a crash is detected.";
			break;
		case 6:
			text = "Crash detection requires safe miles.  You get 20 safe miles FREE. Click ADD MILES to get more";
			break;
		case 7:
			text = "Have a safe ride. Cycle Safe Rider is with you!";
			break;
		}

		howToDialog.setTitle("Introduction");

		howToDialog.setContentView(R.layout.howtodialog);
		howToDialog.setCancelable(false);
		howToDialog.setCanceledOnTouchOutside(false);
		howToDialog.show();

		final Button okButton = (Button) howToDialog
				.findViewById(R.id.continueButton);
		TextView howToText = (TextView) howToDialog.findViewById(R.id.howToText);
		howToText.setText(text);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slide < 7) {
					howTo(slide + 1);
				}
				howToDialog.dismiss();

			}
		});

	}
}
