/*
 * Prepares the Robolectric device the activity tests rely on: an accelerometer with a 39.2 maximum
 * range, GPS enabled, an SMS service whose calls can be made to fail, and media info registered
 * for the app's raw sound. Tests call setUp before building an activity and may then change
 * smsFailures or the sensor range.
 */
package com.quadavia.cyclesaferider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;

/** Plays the phone under Robolectric: an accelerometer, GPS on, the SMS service and the beep. */
final class Phone {

	/** How many of the next calls to the SMS service fail. */
	static int smsFailures;

	private Phone() {
	}

	/** Returns the accelerometer, whose maximum range DashBoard reads. */
	static Sensor setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accelerometer).setMaximumRange(39.2f);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);

		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// SmsManager needs an "isms" service; ShadowSmsManager then records the text.
		smsFailures = 0;
		String descriptor = "com.android.internal.telephony.ISms";
		Class<?> isms = Class.forName(descriptor);
		Binder binder = new Binder();
		// The proxy implements ISms by reflection: asBinder returns the binder it is attached to,
		// any other call first spends one pending failure by throwing, and otherwise returns
		// false, zero or null by return type.
		Object sms = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms },
				(proxy, method, args) -> {
					if (method.getName().equals("asBinder")) {
						return binder;
					}
					if (smsFailures > 0) {
						smsFailures--;
						throw new IllegalStateException("SMS service failed");
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? false : type.isPrimitive() && type != void.class ? 0 : null;
				});
		// Attaching the proxy lets the binder answer queryLocalInterface with it before it is
		// registered under the isms name.
		binder.attachInterface((IInterface) sms, descriptor);
		ShadowServiceManager.addBinderService("isms", isms.asSubclass(IInterface.class), (IInterface) sms);
		// Cleared so a text recorded by an earlier setup does not count as sent.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.sound), new ShadowMediaPlayer.MediaInfo());
		return accelerometer;
	}
}
