/*
 * Keeps one beacon-range receiver whose registration follows the main activity. It is registered
 * at construction, registered again on each resume broadcast and removed on each pause, so
 * beaconsDidRange events stop between a pause and the next resume. Monitoring calls go to the
 * MainBeaconApplication reached through the application context, and the UUID list is saved to
 * preferences after each start or stop. Geo notification calls pass straight to a
 * LoclyGeoNotifications instance; location mode and the settings screen come from Android
 * Settings.
 */
package zalvavio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.bralevan.Intents;
import com.bralevan.LoclyPreferences;
import com.bralevan.MainBeaconApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RNJSON;

/**
 * React Native module "ZalvaVio". It bridges beacon region monitoring, background beacon
 * history, geo notification setup and device location settings to JS.
 */
public class ZalvaVio extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    /**
     * One instance is kept so the lifecycle receivers unregister and register exactly the same
     * object.
     */
    private final BroadcastReceiver beaconRangeReceiver;
    private final LoclyPreferences preferences;
    private final IntentFilter beaconRangeIntentFilter;
    private final Context applicationContext;
    private LoclyGeoNotifications geoNotifications;

    public ZalvaVio(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        reactContext = reactApplicationContext;
        preferences = new LoclyPreferences(reactApplicationContext.getBaseContext());
        applicationContext = reactApplicationContext.getBaseContext();
        geoNotifications = new LoclyGeoNotifications(applicationContext);
        beaconRangeReceiver = createBeaconRangeReceiver();
        beaconRangeIntentFilter = new IntentFilter(Intents.RANGE_BEACONS_IN_REGION);
        // Add a global receiver for beacons
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                beaconRangeReceiver,
                beaconRangeIntentFilter
        );
        bindActivityLifecycleListeners();
    }

    public MainBeaconApplication getBeaconManager() {
        // Throws ClassCastException if the application is not a MainBeaconApplication.
        return (MainBeaconApplication) applicationContext.getApplicationContext();
    }

    private void bindActivityLifecycleListeners() {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A resume that follows no pause must not register the receiver a second time.
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(beaconRangeReceiver);
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                        beaconRangeReceiver,
                        beaconRangeIntentFilter
                );
            }
        }, new IntentFilter(Intents.MAIN_ACTIVITY_RESUME));
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the receiver is unregistered, ranging broadcasts are not delivered to this
                // module and no event reaches JS.
                LocalBroadcastManager.getInstance(applicationContext). unregisterReceiver(
                        beaconRangeReceiver
                );
            }
        }, new IntentFilter(Intents.MAIN_ACTIVITY_PAUSE));
    }

    public void startMonitoringBeaconRegions(JSONArray uuids) {
        ArrayList<String> regions = new ArrayList<>();
        // An entry that getString rejects is left out, so the list can be shorter than the input.
        for (int i = 0; i < uuids.length(); i++) {
            try {
                regions.add(uuids.getString(i));
            } catch (JSONException e) {
                // skip unreadable entries
            }
        }
        startMonitoringBeaconRegions(regions);
    }

    // This is for react JS
    @ReactMethod
    public void startMonitoringBeaconRegions(ReadableArray uuids) {
        ArrayList<String> regions = new ArrayList<>();
        for (int i = 0; i < uuids.size(); i++) {
            regions.add(uuids.getString(i));
        }
        startMonitoringBeaconRegions(regions);
    }

    /**
     * Monitoring starts first and the same list is then saved; an empty list is saved as [].
     */
    public void startMonitoringBeaconRegions(ArrayList<String> uuids) {
        getBeaconManager().startMonitoringBeaconRegions(uuids);
        preferences.put(LoclyPreferences.BEACON_REGIONS, new JSONArray(uuids));
    }

    @ReactMethod
    public void stopMonitoringBeaconRegions() {
        getBeaconManager().stopMonitoringBeaconRegions();
        // The saved list is replaced by [] rather than removed.
        preferences.put(LoclyPreferences.BEACON_REGIONS, new JSONArray());
    }

    @ReactMethod
    public void monitoredBeaconRegions(Callback callback) {
        // Reports the manager's current UUIDs, not the list saved in preferences.
        ArrayList<String> uuids = getBeaconManager().monitoredBeaconRegionUuids();
        WritableArray output = Arguments.createArray();
        for (int i = 0; i < uuids.size(); i++) {
            output.pushString(uuids.get(i));
        }
        callback.invoke(output);
    }

    @Override
    public String getName() {
        return "ZalvaVio";
    }

    @ReactMethod
    public void setBackgroundBetweenScanPeriod(double betweenScanPeriod) {
        // JS numbers arrive as double, and the cast truncates toward zero, so 1500.9 becomes 1500.
        getBeaconManager().setBackgroundBetweenScanPeriod((long) betweenScanPeriod);
    }

    @ReactMethod
    public void backgroundBeaconHistory(final Callback callback) {
        // With no stored history JS receives an empty object.
        callback.invoke(RNJSON.jsonToWritableMap(
                preferences.getJSONObject(
                        LoclyPreferences.BEACON_BACKGROUND_HISTORY,
                        new JSONObject()
                )
        ));
    }

    @ReactMethod
    public void clearBackgroundBeaconHistory() {
        // Writing {} makes backgroundBeaconHistory return an empty map afterwards.
        preferences.put(LoclyPreferences.BEACON_BACKGROUND_HISTORY, new JSONObject());
    }

    @ReactMethod
    public void registerGeoNotifications(String userId, ReadableMap remoteNotifications) {
        geoNotifications.registerNotifications(userId, remoteNotifications);
    }

    @ReactMethod
    public void setGeoNotificationLogicValue(String key, String value) {
        geoNotifications.setLogicValue(key, value);
    }

    @ReactMethod
    public void setGeoNotificationLogicTimestamp(String key) {
        geoNotifications.setLogicTimestamp(key);
    }

    @ReactMethod
    public void getLocationMode(Callback callback) {
        // If the setting is missing, -1 stays and maps to 'unknown'.
        int mode = -1;
        try {
            mode = Settings.Secure.getInt(this.applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException settingNotFound) {
        }
        callback.invoke(locationModeToString(mode));
    }

    @ReactMethod
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The activity is started from a non-Activity context, which Android rejects without
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.applicationContext.startActivity(intent);
    }

    private BroadcastReceiver createBeaconRangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no JS instance running, ranging results are dropped, not queued.
                if (!reactContext.hasActiveCatalystInstance()) {
                    return;
                }
                JSONObject region;
                JSONArray beacons;
                try {
                    // If either extra fails to parse, the whole event is dropped.
                    region = new JSONObject(intent.getStringExtra("regionJson"));
                    beacons = new JSONArray(intent.getStringExtra("beaconsJson"));
                } catch (JSONException invalidJson) {
                    return;
                }
                // JS receives {beacons:[...], region:{...}} as the beaconsDidRange payload.
                WritableMap eventInfo = Arguments.createMap();
                eventInfo.putArray("beacons", RNJSON.jsonArrayToWritableArray(beacons));
                eventInfo.putMap("region", RNJSON.jsonToWritableMap(region));
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("beaconsDidRange", eventInfo);
            }
        };
    }

    /**
     * Any value other than the four Settings.Secure location modes is "unknown".
     */
    private String locationModeToString(int mode) {
        switch (mode) {
            case Settings.Secure.LOCATION_MODE_OFF:
                return "disabled";
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                return "sensorsOnly";
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                return "batterySaving";
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                return "highAccuracy";
            default:
                return "unknown";
        }
    }
}
