/*
 * Checks RNPlatformIntegrationAndroid's Bluetooth and location-mode calls against Robolectric's
 * shadows. Bluetooth is switched on and off and read back through callbacks, and state broadcasts
 * reach JS as "bluetoothAdapterDidUpdateState" events. The location mode is read from secure
 * settings and reported again as "locationModeDidChange" only when a resume finds it has changed,
 * and the location settings screen opens as an activity.
 */
package com.galradex.rnplatformintegrationandroid;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import com.bralevan.AppTest;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RNPlatformIntegrationAndroidTest extends AppTest {
  private Object reply;

  /**
   * Keeps the callback's first argument, which needs the callback to have run before the call
   * returns.
   */
  private Object isBluetoothEnabled() {
    module(RNPlatformIntegrationAndroid.class).isBluetoothEnabled(args -> reply = args[0]);
    return reply;
  }

  /**
   * Sends the adapter's state-change broadcast, then idles so the broadcast is delivered before
   * the events are read.
   */
  private void bluetoothState(int state) {
    app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    idle();
  }

  @Test
  public void reportsAndChangesTheBluetoothStateAndItsChanges() {
    RNPlatformIntegrationAndroid platform = module(RNPlatformIntegrationAndroid.class);
    // Starts from off so that each later step is a real change.
    platform.disableBluetooth();
    assertEquals(false, isBluetoothEnabled());
    platform.enableBluetooth();
    assertEquals(true, isBluetoothEnabled());
    assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    platform.disableBluetooth();
    assertEquals(false, isBluetoothEnabled());

    // Turning on counts as enabled and turning off as not, so each event follows the state in
    // progress, not the finished one.
    bluetoothState(BluetoothAdapter.STATE_TURNING_ON);
    bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
    assertEquals(2, events("bluetoothAdapterDidUpdateState").size());
    assertTrue(((ReadableMap) events("bluetoothAdapterDidUpdateState").get(0)).getBoolean("enabled"));
    assertFalse(((ReadableMap) events("bluetoothAdapterDidUpdateState").get(1)).getBoolean("enabled"));
  }

  @Test
  public void reportsTheLocationModeAndItsChangeOnResume() {
    RNPlatformIntegrationAndroid platform = module(RNPlatformIntegrationAndroid.class);
    // The constants give JS the platform's mode numbers under names, plus -1 for an unknown mode.
    Map<?, ?> modes = (Map<?, ?>) platform.getConstants().get("LocationModes");
    assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, modes.get("HIGH_ACCURACY"));
    assertEquals(-1, modes.get("UNKNOWN"));

    Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    platform.getLocationMode(args -> reply = args[0]);
    assertEquals(Settings.Secure.LOCATION_MODE_OFF, reply);
    // The mode changes while the activity is paused; of the two resumes only the first finds a
    // change, so there is one event.
    activity.pause();
    Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    activity.resume();
    activity.pause();
    activity.resume();
    assertEquals(1, events("locationModeDidChange").size());
    assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, ((ReadableMap) events("locationModeDidChange").get(0)).getInt("mode"));

    // Opening the settings starts the system's location settings screen from the application.
    platform.openLocationSettings();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
  }
}
