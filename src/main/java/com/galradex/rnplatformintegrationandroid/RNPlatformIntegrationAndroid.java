/*
 * Bridges Bluetooth adapter state and the system location mode to JavaScript. Bluetooth changes
 * arrive through a broadcast receiver registered in the constructor and are emitted as
 * "bluetoothAdapterDidUpdateState" events. The location mode has no receiver, so it is re-read on
 * each host resume and emitted as "locationModeDidChange" only when it differs from the cached
 * prevLocationMode. The constructor seeds that cache and getLocationMode refreshes it, so both
 * decide whether the next resume fires an event. Exported constants give JavaScript the numeric
 * mode values to compare against.
 */
package com.galradex.rnplatformintegrationandroid;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class RNPlatformIntegrationAndroid extends ReactContextBaseJavaModule implements LifecycleEventListener {

	private ReactApplicationContext reactContext;

	public RNPlatformIntegrationAndroid(ReactApplicationContext reactContext) {
		super(reactContext);
		this.reactContext = reactContext;

		// Seeding the cache here means the first resume emits only if the mode changed after the
		// module was built.
		prevLocationMode = getSystemLocationMode();

		reactContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		reactContext.addLifecycleEventListener(this); // so we can fire location events on resume
	}

	@Override
	public Map<String, Object> getConstants() {
		 final Map<String, Object> constants = new HashMap<>();

		 constants.put("LocationModes", getLocationModes());

		 return constants;
	}

	@Override
	public String getName() {
		return "RNPlatformIntegrationAndroid";
	}

	@ReactMethod
	public void isBluetoothEnabled(Callback callback) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Reports false both when the device has no adapter (getDefaultAdapter returns null) and
		// when the adapter is off.
		callback.invoke((mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()));
	}

	@ReactMethod
	public void enableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}

	@ReactMethod
	public void disableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				// TURNING_ON and ON report true; TURNING_OFF, OFF and a missing extra, which
				// defaults to ERROR, report false.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				WritableMap params = Arguments.createMap();
				params.putBoolean("enabled", (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON));

				reactContext
						.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
						.emit("bluetoothAdapterDidUpdateState", params);
			}
		}
	};

	private Map<String, Integer> getLocationModes() {
		final Map<String, Integer> modes = new HashMap<>();

		modes.put("BATTERY_SAVING", Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
		modes.put("HIGH_ACCURACY", Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		modes.put("OFF", Settings.Secure.LOCATION_MODE_OFF);
		modes.put("SENSORS_ONLY", Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
		// -1 matches the fallback getSystemLocationMode returns when the setting is missing, so
		// JavaScript can recognise that case.
		modes.put("UNKNOWN", -1);

		return modes;
	}

	private int getSystemLocationMode() {
		int mode = -1;
		try {
			// If the setting is not found, the exception is swallowed and the -1 default is
			// returned.
			mode = Settings.Secure.getInt(reactContext.getContentResolver(),
					Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
		}
		return mode;
	}

	@ReactMethod
	public void getLocationMode(Callback callback) {
		prevLocationMode = getSystemLocationMode(); // cache newest value
		callback.invoke(prevLocationMode);
	}

	@ReactMethod
	public void openLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The activity is started from the application context, outside any activity task, and
		// Android requires FLAG_ACTIVITY_NEW_TASK for that.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		reactContext.startActivity(intent);
	}

	/**
	 * Last location mode seen; written by the constructor, getLocationMode and
	 * emitLocationModeChange, and compared on resume so the same value is not emitted twice.
	 */
	private int prevLocationMode;
	@Override
	public void onHostResume() {
		emitLocationModeChange();
	}

	@Override
	public void onHostPause() {
	}

	/**
	 * E.g. with -1 cached and the setting now reading 0, the cache becomes 0 and {mode: 0} is
	 * emitted; a later resume that still reads 0 emits nothing.
	 */
	private void emitLocationModeChange() {
		int locationMode = getSystemLocationMode();
		if (locationMode != prevLocationMode) { // only emit change when it changes
			prevLocationMode = locationMode; // cache newest value
			WritableMap params = Arguments.createMap();
			params.putInt("mode", locationMode);

			reactContext
					.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
					.emit("locationModeDidChange", params);
		}
	}

	@Override
	public void onHostDestroy() {
	}
}
