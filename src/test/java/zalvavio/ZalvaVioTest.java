/*
 * Checks ZalvaVio's native side: beacon region monitoring and the scan period surviving a restart,
 * ranging history and beaconsDidRange events, the limit on background ranging, and the location
 * mode. It also checks that a stored config turns its geo items into geofences and that fence
 * transitions post notifications. The helpers pass a lambda that stores the callback's arguments
 * in a one-element array and read it right away, so they rely on the callback running before the
 * method returns. setUp empties the geofence map so no fences carry over between tests.
 */
package zalvavio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bralevan.AppTest;
import com.bralevan.LoclyPreferences;
import com.bralevan.MainApplication;
import com.bralevan.Restart;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import util.RNJSON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZalvaVioTest extends AppTest {
  private ZalvaVio zalvaVio;

  @Before
  public void setUp() {
    zalvaVio = module(ZalvaVio.class);
    LocationServices.GeofencingApi.getGeofences().clear();
  }

  private List<Object> monitored() {
    Object[][] reply = new Object[1][];
    zalvaVio.monitoredBeaconRegions(args -> reply[0] = args);
    WritableArray uuids = (WritableArray) reply[0][0];
    Object[] list = new Object[uuids.size()];
    for (int i = 0; i < list.length; i++) {
      list[i] = uuids.getString(i);
    }
    return Arrays.asList(list);
  }

  private Set<String> historyKeys() {
    Object[][] reply = new Object[1][];
    zalvaVio.backgroundBeaconHistory(args -> reply[0] = args);
    ReadableMap history = (ReadableMap) reply[0][0];
    // A null history map counts as having no keys.
    return history == null ? new HashSet<String>() : history.toHashMap().keySet();
  }

  @Test
  public void monitorsBeaconRegionsAndAStartMonitorsTheStoredOnesWithTheStoredScanPeriod() throws Exception {
    WritableArray uuids = Arguments.createArray();
    uuids.pushString(UUID_A);
    uuids.pushString(UUID_B);
    zalvaVio.startMonitoringBeaconRegions(uuids);
    assertEquals(Arrays.asList(UUID_A, UUID_B), monitored());
    // 60000.7 ms becomes 60000, so the fraction is dropped rather than rounded up.
    zalvaVio.setBackgroundBetweenScanPeriod(60000.7);
    BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app());
    assertEquals(60000, beaconManager.getBackgroundBetweenScanPeriod());

    // A restarted application reads back the stored uuids and scan period. Stopping clears that
    // store as well, as the later restart shows.
    MainApplication restarted = Restart.app();
    assertEquals(Arrays.asList(UUID_A, UUID_B), restarted.monitoredBeaconRegionUuids());
    assertEquals(60000, beaconManager.getBackgroundBetweenScanPeriod());

    zalvaVio.stopMonitoringBeaconRegions();
    assertTrue(monitored().isEmpty());
    assertTrue(Restart.app().monitoredBeaconRegionUuids().isEmpty());
  }

  @Test
  public void rangingStoresTheHistoryAndSendsBeaconsToJSOnlyWhileTheActivityIsOpen() {
    app().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID_A, 1, 2, -15)), region(UUID_A));
    idle();
    // A history key is the uuid without dashes followed by major and minor, for example UUID_A
    // with major 1 and minor 2 gives that uuid, then :1:2.
    String key = UUID_A.replace("-", "") + ":1:2";
    assertEquals(new HashSet<>(Arrays.asList(key)), historyKeys());
    List<Object> ranged = events("beaconsDidRange");
    assertEquals(1, ranged.size());
    Map<String, Object> event = ((ReadableMap) ranged.get(0)).toHashMap();
    // The region identifier is the uuid plus _locly_discover_beacon, and RSSI -15 gives an
    // accuracy of 1.5.
    assertEquals(UUID_A + "_locly_discover_beacon", ((ReadableMap) event.get("region")).getString("identifier"));
    ReadableMap rangedBeacon = ((com.facebook.react.bridge.ReadableArray) event.get("beacons")).getMap(0);
    assertEquals(1.5, rangedBeacon.getDouble("accuracy"), 0.001);

    activity.pause();
    idle();
    app().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID_A, 1, 3, -15)), region(UUID_A));
    idle();
    // While paused, ranging still adds to the history but sends no new beaconsDidRange event.
    assertEquals(1, events("beaconsDidRange").size());
    assertTrue(historyKeys().contains(UUID_A.replace("-", "") + ":1:3"));

    zalvaVio.clearBackgroundBeaconHistory();
    assertTrue(historyKeys().isEmpty());
  }

  @Test
  public void aMillisecondTimeInAJsonArrayReachesJSInItsPlace() throws Exception {
    WritableArray array = RNJSON.jsonArrayToWritableArray(new JSONArray("[1765000000000, 'after']"));
    // A millisecond time beyond the int range keeps its full value as a double, and the next
    // element stays at index 1.
    assertEquals(1765000000000.0, array.getDouble(0), 0);
    assertEquals("after", array.getString(1));
  }

  @Test
  public void stopsRangingARegionAfterTooManyBackgroundRanges() {
    // With Bluetooth LE reported present, the INSIDE state starts ranging the region.
    shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app());
    app().didDetermineStateForRegion(MonitorNotifier.INSIDE, region(UUID_B));
    assertTrue(beaconManager.getRangedRegions().contains(region(UUID_B)));
    activity.pause();
    idle();
    for (int i = 0; i < 10; i++) {
      app().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID_B, 1, 1, -20)), region(UUID_B));
    }
    // Ten background ranging callbacks leave the region ranged and the eleventh stops it.
    assertTrue(beaconManager.getRangedRegions().contains(region(UUID_B)));
    app().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID_B, 1, 1, -20)), region(UUID_B));
    assertFalse(beaconManager.getRangedRegions().contains(region(UUID_B)));
  }

  @Test
  public void givesTheLocationModesNameAndOpensTheLocationSettings() {
    Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
    Object[][] reply = new Object[1][];
    zalvaVio.getLocationMode(args -> reply[0] = args);
    // The battery saving mode is reported by the name batterySaving.
    assertEquals("batterySaving", reply[0][0]);
    zalvaVio.openLocationSettings();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
  }

  @Test
  public void aConfigIsStoredAndItsGeoItemsBecomeFences() throws Exception {
    register("{id: 'g1', type: 'geo', event: 'exit', latitude: 52.5, longitude: 13.4, radiusAndroid: 50}",
        "{id: 'g2', type: 'geo', event: 'enter', latitude: 48.1, longitude: 11.6, radiusAndroid: 5000}",
        "{id: 'b1', type: 'ibeacon', event: 'enter', uuid: '" + UUID_A + "'}");
    Map<String, Geofence> fences = LocationServices.GeofencingApi.getGeofences();
    // Only geo items become fences, keyed geonotification:<id>; the ibeacon item exists only in
    // the stored config.
    assertEquals(new HashSet<>(Arrays.asList("geonotification:g1", "geonotification:g2")), fences.keySet());
    Geofence g1 = fences.get("geonotification:g1");
    // The radius is kept between 200 and 1000, so radiusAndroid 50 becomes 200 and 5000 becomes
    // 1000. An item without a radius gets 300.
    assertEquals(200, g1.getRadius(), 0);
    assertEquals(52.5, g1.getLatitude(), 0);
    assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, g1.getTransitionTypes());
    assertEquals(1000, fences.get("geonotification:g2").getRadius(), 0);
    assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, fences.get("geonotification:g2").getTransitionTypes());
    LoclyPreferences preferences = new LoclyPreferences(app());
    assertTrue(preferences.getJSONObject(LoclyPreferences.GEO_NOTIFICATIONS).has("b1"));

    // Registering this config, whose g3 has no coordinates, leaves the two fences as they were.
    zalvaVio.registerGeoNotifications("config1", RNJSON.jsonToWritableMap(new JSONObject("{g3: {id: 'g3', type: 'geo'}}")));
    idle();
    assertEquals(2, fences.size());

    register("{id: 'g3', type: 'geo', latitude: 1, longitude: 2}");
    // The later config replaces the fences, so g1 and g2 are gone.
    assertEquals(new HashSet<>(Arrays.asList("geonotification:g3")), fences.keySet());
    assertEquals(300, fences.get("geonotification:g3").getRadius(), 0);
  }

  private Intent crossed(String fence) throws Exception {
    LocationServices.GeofencingApi.cross(app(), fence, Geofence.GEOFENCE_TRANSITION_ENTER);
    // Crossing a fence starts the transition service, and the started intent is returned so a test
    // can hand it over later.
    return shadowOf(app()).getNextStartedService();
  }

  private List<Notification> posted(Intent geofenceEvent) {
    // Runs the service's handler on the intent, then returns every notification posted so far.
    Robolectric.buildIntentService(LoclyGeofenceTransitionIntentService.class, geofenceEvent).create().handleIntent();
    idle();
    return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  @Test
  public void aFenceCrossedWhileTheAppIsHiddenPostsItsItemsNotification() throws Exception {
    register("{id: 'g1', type: 'geo', latitude: 52.5, longitude: 13.4, title: {en: 'Museum', de: 'Museum DE'}, body: 'Welcome'}",
        "{id: 'g2', type: 'geo', latitude: 52.6, longitude: 13.5, title: 'Park'}");
    // In the foreground a crossing posts nothing.
    assertTrue(posted(crossed("geonotification:g1")).isEmpty());

    activity.pause();
    idle();
    List<Notification> notifications = posted(crossed("geonotification:g1"));
    assertEquals(1, notifications.size());
    assertEquals("Museum", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Welcome", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));

    // g2's crossing is handled only after a config without g2 has replaced the stored one. It
    // posts nothing, so the count stays at the earlier one.
    Intent staleCrossing = crossed("geonotification:g2");
    register("{id: 'g1', type: 'geo', latitude: 52.5, longitude: 13.4}");
    assertEquals(1, posted(staleCrossing).size());
  }
}
