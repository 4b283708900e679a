/*
 * Compares each accelerometer reading with the one before and counts the readings whose summed
 * change reaches MIN_FORCE. Three such jolts within half a second of the first call the listener
 * given to setOnShakeListener, and then the count starts over. All state (the last reading, the
 * first jolt's time and the count) lives in the instance, so one instance follows one stream of
 * readings.
 */
package gr.zallavia.apptakes;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Tells a shake from the accelerometer's readings: a shake is a few strong, quick changes of
 * acceleration within a short time. A phone at rest or moved gently gives small changes only.
 */
public class ShakeEventListener implements SensorEventListener {

	/** Change of acceleration (m/s^2, summed over the axes) between two readings that counts as a jolt. */
	private static final float MIN_FORCE = 10;
	/** Jolts that make a shake. */
	private static final int MIN_JOLTS = 3;
	/** Longest time in nanoseconds from the first jolt of a shake to its last. */
	private static final long MAX_SHAKE_DURATION = 500000000L;

	private OnShakeListener mShakeListener;
	private float[] lastValues;
	private long firstJoltTime;
	private int joltCount;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		// Cloned because the framework may reuse the event's values array for later events, which
		// would silently change lastValues.
		float[] values = se.values.clone();
		// The first reading has nothing to compare with, so it only becomes the baseline.
		if (lastValues == null) {
			lastValues = values;
			return;
		}
		float change = Math.abs(values[0] - lastValues[0])
				+ Math.abs(values[1] - lastValues[1])
				+ Math.abs(values[2] - lastValues[2]);
		// Updated before the threshold test, so every reading, jolt or not, is the baseline for
		// the next one.
		lastValues = values;
		if (change < MIN_FORCE) {
			return;
		}
		// A jolt too long after the first one starts a new shake.
		if (joltCount == 0 || se.timestamp - firstJoltTime > MAX_SHAKE_DURATION) {
			// For example, jolts at 0, 50 and 100 ms fall within the 500 ms window; a jolt 600 ms
			// after the first restarts the count at one.
			firstJoltTime = se.timestamp;
			joltCount = 0;
		}
		joltCount++;
		if (joltCount >= MIN_JOLTS) {
			// Reset so that a long shake fires again only after three more jolts.
			joltCount = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
