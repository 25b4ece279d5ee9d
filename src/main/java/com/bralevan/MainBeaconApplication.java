package com.bralevan;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import midelio.MideLio;

import zalvavio.LoclyGeoNotificationBeaconEmitter;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-wide beacon handler. It keeps the monitored UUID regions, ranges the regions it is
 * inside, stores the last ranged beacons and, while the main activity is open, forwards range
 * results as local broadcasts.
 */
public class MainBeaconApplication extends Application implements BeaconConsumer, BootstrapNotifier, RangeNotifier {
  private BeaconManager beaconManager;
  private BackgroundPowerSaver backgroundPowerSaver;
  private ArrayList<Region> monitoredRegions = new ArrayList<Region>();
  /**
   * Regions reported INSIDE and not yet OUTSIDE, keyed by unique id. An id already present is not
   * handled again.
   */
  private final HashMap<String, Region> activeRegions = new HashMap<String, Region>();
  /**
   * Written by the resume and pause receivers and read through getMainActivityOpen.
   */
  private boolean mainActivityOpen;
  private RegionBootstrap regionBootstrap;
  private LoclyGeoNotificationBeaconEmitter notificationProcessor;
  /**
   * Counts range callbacks while the main activity is closed, across all regions. Any callback
   * while it is open resets it to zero.
   */
  private int backgroundRangeCount = 0;
  private LoclyPreferences preferences;

  public MainBeaconApplication() {
    super();

    // This value allows us to track if Main Activity is open or not.
    // We use this for background beacon processing.
    mainActivityOpen = false;
  }

  // Set up preferences and BeaconManager, and bind to the beacon service.
  public void onCreate() {
    super.onCreate();
    preferences = new LoclyPreferences(this.getApplicationContext());
    notificationProcessor = new LoclyGeoNotificationBeaconEmitter(
        this.getApplicationContext());
    // A stored value wins. Without one the default is 300000 ms, which is five minutes between
    // background scans.
    long backgroundBetweenScanPeriod = preferences.getLong(
        LoclyPreferences.BEACON_BACKGROUND_BETWEEN_SCAN_PERIOD,
        300000L);
    beaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
    // Clearing first leaves this layout as the only parser, so beacons in other formats are not
    // decoded.
    beaconManager.getBeaconParsers().clear();
    beaconManager.getBeaconParsers().add(
        new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
    // Each background scan lasts 1100 ms, about 1.1 seconds.
    beaconManager.setBackgroundScanPeriod(1100);
    beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenScanPeriod);
    beaconManager.bind(this);

    // Enable saving battery (only in background, though, so that we can
    // still detect new beacons in foreground)
    backgroundPowerSaver = new BackgroundPowerSaver(this.getApplicationContext());

    // Start listening to any prior beacon regions for the app. If any regions are
    // listed, will use RegionBootstrap so that the app can be started when in the
    // background. This information is persisted so that should the app/device get
    // stopped/restarted, then these regions can still be monitored.
    relistenToBeaconRegions();

    // Bind to activity lifecycle
    bindActivityLifecycleListeners();
  }

  public boolean getMainActivityOpen() {return mainActivityOpen;}
  public LocalBroadcastManager getBroadcastManager() {
    return LocalBroadcastManager.getInstance(getApplicationContext());
  }
  /**
   * The period is stored as well as applied, so the next onCreate reads it back.
   */
  public void setBackgroundBetweenScanPeriod(long period) {
    preferences.put(LoclyPreferences.BEACON_BACKGROUND_BETWEEN_SCAN_PERIOD, period);
    this.beaconManager.setBackgroundBetweenScanPeriod(period);
    try {
      this.beaconManager.updateScanPeriods();
    } catch (RemoteException e) {}
  }

  private void bindActivityLifecycleListeners() {
    // Local broadcast listeners
    BroadcastReceiver activityResume = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Set open state
        mainActivityOpen = true;

        // Notify
        notificationProcessor.mainActivityDidAwaken();

        // Make sure we are ranging for all regions we have fired foreground events for
        Iterator<String> iter = activeRegions.keySet().iterator();
        while (iter.hasNext()) {
          String key = iter.next();
          Region region = activeRegions.get(key);

          try {
            beaconManager.startRangingBeaconsInRegion(region);
          } catch (RemoteException e) {
          }
        }
      }
    };
    getBroadcastManager().registerReceiver(activityResume,
        new IntentFilter(Intents.MAIN_ACTIVITY_RESUME));
    BroadcastReceiver activityPause = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        mainActivityOpen = false;
        notificationProcessor.mainActivityDidSleep();
      }
    };
    getBroadcastManager().registerReceiver(activityPause,
        new IntentFilter(Intents.MAIN_ACTIVITY_PAUSE));
  }

  private void relistenToBeaconRegions() {
    JSONArray regionUuids = preferences.getJSONArray(LoclyPreferences.BEACON_REGIONS,
        new JSONArray());

    // If we have no regions, then we expect that the app is
    // no longer listening for them, and we are being woken
    // up by the operating system for other reasons. We will
    // dummy up a call to RegionBootstrap and immediately
    // disable it so that the app can continue background processing.
    if (regionUuids.length() == 0) {
      // With no stored regions, a throwaway bootstrap is created and disabled at once. Any failure
      // from disable is ignored.
      RegionBootstrap regionBootstrap = new RegionBootstrap(this,
          new Region("dummy", null,  null, null));
      try {
        regionBootstrap.disable();
      } catch (Exception err) {}
      return;
    }

    ArrayList<String> regionUuidsArray = new ArrayList<>();
    // Entries that cannot be read as strings are skipped, so the list may be shorter than the
    // stored array.
    for (int i = 0; i < regionUuids.length();++i) {
      try {
        regionUuidsArray.add(regionUuids.getString(i));
      } catch (JSONException e) {}
    }

    // Passing true asks for each region's state, so a device that is already inside still gets an
    // INSIDE callback.
    startMonitoringBeaconRegions(regionUuidsArray, true);
  }

  /**
   * Compares sets after upper-casing, so order, letter case and duplicates do not count as a
   * change. Empty input matches when nothing is monitored.
   */
  private boolean uuidsAreSameAsMonitoredRegions(ArrayList<String> uuids) {
    Set<String> set1 = new HashSet<String>(uuids.size());
    for (int i = 0; i < uuids.size(); i++) {
      set1.add(uuids.get(i).toUpperCase());
    }
    Set<String> set2 = new HashSet<String>(monitoredRegions.size());
    for (int i = 0; i < monitoredRegions.size(); i++) {
      set2.add(monitoredRegions.get(i).getId1().toString().toUpperCase());
    }
    return set2.equals(set1);
  }

  public void startMonitoringBeaconRegions(ArrayList<String> uuids) {
    startMonitoringBeaconRegions(uuids, false);
  }
  public void startMonitoringBeaconRegions(
      ArrayList<String> uuids, boolean triggerAlreadyInside
  ) {
    // For an unchanged set, the existing bootstrap is kept and no state request is made, even with
    // triggerAlreadyInside.
    if (uuidsAreSameAsMonitoredRegions(uuids)) {
      return;
    }
    monitoredRegions = new ArrayList<Region>();
    for (int i = 0; i < uuids.size(); i++) {
      // Only the first identifier is set. Major and minor are null, so any beacon with this UUID
      // matches the region.
      Region region = new Region(
          uuids.get(i) + "_locly_discover_beacon",
          Identifier.parse(uuids.get(i)),
          null,
          null
      );
      monitoredRegions.add(region);
    }
    // The previous bootstrap is disabled before a new one takes over the whole replacement list.
    if (regionBootstrap != null) {
      regionBootstrap.disable();
    }
    regionBootstrap = new RegionBootstrap(this, monitoredRegions);

    if (triggerAlreadyInside) {
      for (int i = 0; i < monitoredRegions.size(); ++i) {
        beaconManager.requestStateForRegion(monitoredRegions.get(i));
      }
    }
  }

  /**
   * Clears the monitored list and the bootstrap. activeRegions is left as it is.
   */
  public void stopMonitoringBeaconRegions() {
    for (int i = 0; i < monitoredRegions.size(); ++i) {
      try {
        beaconManager.stopRangingBeaconsInRegion(monitoredRegions.get(i));
      } catch (RemoteException e) {}
    }
    monitoredRegions = new ArrayList<>();
    if (regionBootstrap != null) {
      regionBootstrap.disable();
      regionBootstrap = null;
    }
  }

  /**
   * UUIDs come back in the form produced by toUuid, which may differ in case from the strings
   * passed in.
   */
  public ArrayList<String> monitoredBeaconRegionUuids () {
    ArrayList<String> uuids = new ArrayList<String>();
    for (int i = 0; i < monitoredRegions.size(); i++) {
      uuids.add(monitoredRegions.get(i).getId1().toUuid().toString());
    }
    return uuids;
  }

  // INIT AND LIFECYCLE
  @Override
  public void onBeaconServiceConnect() {
    // Range results reach this class only once the beacon service has connected.
    beaconManager.setRangeNotifier(this);
  }

  // RANGING
  @Override
  public void didEnterRegion(Region region) {
    try {
      beaconManager.startRangingBeaconsInRegion(region);
    } catch (RemoteException e) {
    }
  }

  @Override
  public void didExitRegion(Region region) {
  }

  @Override
  public void didDetermineStateForRegion(int regionState, Region region) {
    // Each transition fires only once. A repeated INSIDE for an active region, or an OUTSIDE for
    // an inactive one, does nothing. Other states are ignored.
    if (regionState == MonitorNotifier.INSIDE) {
      if (!activeRegions.containsKey(region.getUniqueId())) {
        activeRegions.put(region.getUniqueId(), region);
        try {
          beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {}

        // Also immediately handle the event
        this.notificationProcessor.didEnterRegion(region);
      }
    } else if (regionState == MonitorNotifier.OUTSIDE) {
      if (activeRegions.containsKey(region.getUniqueId())) {
        activeRegions.remove(region.getUniqueId());
        try {
          beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {}

        // Also immediately handle the event
        this.notificationProcessor.didExitRegion(region);
      }
    }
  }

  @Override
  public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
    this.notificationProcessor.didRangeBeaconsInRegion(beacons, region);

    // Get the last beacon set and save it so we can have access
    // to a history of beacons that the device last detected
    JSONObject regionBeaconsHistoryObj = new JSONObject();
    Iterator<Beacon> iterator = beacons.iterator();
    Beacon closestBeacon = null;
    while (iterator.hasNext()) {
      Beacon beacon = iterator.next();

      // Key is the UUID without dashes plus major and minor. For example, major 10 and minor 3
      // give "<uuid hex>:10:3".
      String regionBeaconId =
          beacon.getId1().toUuid().toString().replace("-", "") + ":" +
              beacon.getId2().toInt() + ":" + beacon.getId3().toInt();

      // Save to beacon region history so that we can track which beacons we were
      // last in proximity to
      try {
        JSONObject historyObj = new JSONObject();
        historyObj.put("uuid", beacon.getId1().toUuid().toString());
        historyObj.put("major", beacon.getId2().toInt());
        historyObj.put("minor", beacon.getId3().toInt());
        historyObj.put("timestamp", System.currentTimeMillis());
        regionBeaconsHistoryObj.put(regionBeaconId, historyObj);
      } catch(JSONException e) {}

      // And we are going to track the closest beacon
      if (closestBeacon == null ||
          (beacon.getDistance() > 0.0 &&
              (closestBeacon.getDistance() <= 0.0 || beacon.getDistance() < closestBeacon.getDistance()))
          ) {
        closestBeacon = beacon;
      }
    }

    // Now track our closest beacon if available
    if (closestBeacon != null) {
      MideLio.getInstance().trackClosestBeacon(
          this.getApplicationContext(),
          this.preferences,
          closestBeacon.getId1().toUuid().toString(),
          closestBeacon.getId2().toInt(),
          closestBeacon.getId3().toInt());
    }

    try {
      // The history holds only this callback's beacons. An empty collection stores an empty
      // object.
      this.preferences.updateObject(LoclyPreferences.BEACON_BACKGROUND_HISTORY, regionBeaconsHistoryObj);
    } catch(JSONException e) {}

    // In the background, once the count exceeds MAX_BACKGROUND_BEACON_RANGES, every further
    // callback stops ranging for the region that reported. The count only resets when the activity
    // is open.
    if (!getMainActivityOpen()) {
      // Stop ranging after too many background range events so that
      // the device is not woken up continually.
      backgroundRangeCount++;
      if (backgroundRangeCount > Constants.MAX_BACKGROUND_BEACON_RANGES) {
        try {
          beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) { }
      }
    } else {
      backgroundRangeCount = 0;
      fireDidRangeBeaconsInRegionJson(beacons, region);
    }
  }

  // LOCAL NOTIFICATIONS EXTERNAL
  private void fireDidRangeBeaconsInRegionJson(Collection<Beacon> beacons, Region region) {
    // An empty result sends no broadcast.
    if (beacons.size() == 0) { return; }
    Intent intent = new Intent();
    intent.setAction(Intents.RANGE_BEACONS_IN_REGION);

    JSONObject regionJson = new JSONObject();
    try {
      regionJson.put("identifier", region.getUniqueId());
      regionJson.put("uuid", region.getId1().toString());
    } catch (JSONException e) {}
    intent.putExtra("regionJson", regionJson.toString());

    JSONArray beaconsJson = new JSONArray();
    Iterator<Beacon> iterator = beacons.iterator();
    while (iterator.hasNext()) {
      Beacon beacon = iterator.next();
      JSONObject beaconJson = new JSONObject();
      try {
        beaconJson.put("uuid", beacon.getId1().toUuid().toString());
        beaconJson.put("major", beacon.getId2().toInt());
        beaconJson.put("minor", beacon.getId3().toInt());
        beaconJson.put("accuracy", beacon.getDistance());
        beaconJson.put("rssi", beacon.getRssi());
      } catch(JSONException e) {}
      beaconsJson.put(beaconJson);
    }
    intent.putExtra("beaconsJson", beaconsJson.toString());
    getBroadcastManager().sendBroadcast(intent);
  }
}
