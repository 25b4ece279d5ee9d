/*
 * Records location and screen-view analytics, but only when the caller's preferences have
 * analytics enabled (default false) and hold a Google Analytics id. Beacon and geolocation events
 * are built as JSON objects. sendAnalyticsToLocly adds user, app, virtual-app and language fields
 * to them and posts them as JSON from a background AsyncTask. Screen views go to Firebase
 * Analytics on the main thread instead. The singleton keeps the last beacon sent and when it was
 * sent, so a repeat within five minutes is dropped. Tracking calls return false or do nothing
 * until both preferences have been stored.
 */
package midelio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralevan.Constants;
import com.bralevan.LoclyPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MideLio {
    /**
     * These keys reach JavaScript through MideLioRNBridge.getConstants, under
     * GOOGLE_ANALYTICS.CUSTOM_DIMENSIONS.
     */
    public static String GA_DIMENSION_MODEL_TYPE_KEY = "1";
    public static String GA_DIMENSION_MODEL_ID_KEY = "2";
    public static String GA_DIMENSION_MODEL_FIREBASE_KEY = "3";

    public static String GA_EVENT_CATEGORY_LOCATION = "location";
    public static String GA_EVENT_ACTION_RANGE_CLOSEST_BEACON = "beacon_range_closest";
    public static String GA_EVENT_ACTION_CURRENT_GEOLOCATION = "geolocation_current";

    private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    /** Singleton **/
    private static MideLio instance;
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static MideLio getInstance() {
        if (instance == null) { instance = new MideLio(); }
        return instance;
    }

    protected MideLio() {}

    public void setGoogleAnalyticsId(LoclyPreferences preferences, String googleAnalyticsId) {
        preferences.put(LoclyPreferences.GOOGLE_ANALYTICS_ID, googleAnalyticsId);
    }

    public void setAnalyticsEnabled(LoclyPreferences preferences, boolean enabled) {
        preferences.put(LoclyPreferences.ANALYTICS_ENABLED, enabled);
    }

    /**
     * De-duplication state shared by every trackClosestBeacon call on the singleton; it is empty
     * until the first event is sent.
     */
    private String lastClosestBeacon = null;
    private long lastClosestBeaconTime = 0;

    /**
     * Returns false if analytics is disabled, no id is stored, or the same beacon was sent less
     * than five minutes ago; otherwise it queues the event and returns true, even if building the
     * JSON failed.
     */
    public boolean trackClosestBeacon(Context context, LoclyPreferences preferences, String uuid, int major, int minor) {
        if (!preferences.getBoolean(LoclyPreferences.ANALYTICS_ENABLED, false)) {
            return false;
        }

        String googleAnalyticsId = preferences.getString(LoclyPreferences.GOOGLE_ANALYTICS_ID, null);
        if(googleAnalyticsId == null) {
            return false;
        }

        // Uppercasing the uuid makes case variants count as the same beacon: uuid "ab-1", major
        // 10, minor 2 gives "AB-1:10:2".
        String beaconHash = uuid.toUpperCase() + ":" + major + ":" + minor;
        long currentTime = System.currentTimeMillis();
        if(lastClosestBeacon != null && beaconHash.equals(lastClosestBeacon)) {
            // The window is 300000 ms: a beacon sent at t is skipped at t+299999 and sent again at
            // t+300000. A different beacon is always sent and becomes the new reference.
            if(currentTime - lastClosestBeaconTime < 5 * 60 * 1000) { // same beacon as last sent
                return false;
            }
        }

        JSONObject data = new JSONObject();
        try {
            data.put("type", "ibeaconClosest");
            data.put("beaconHash", beaconHash);
            sendAnalyticsToLocly(preferences, data);
        } catch(JSONException ignored) {
        }

        // Recorded after the task is queued, before the network request finishes, so a failed post
        // still starts the five-minute suppression.
        lastClosestBeacon = beaconHash;
        lastClosestBeaconTime = currentTime;

        return true;
    }

    /**
     * There is no de-duplication here; every call that passes both preference checks sends an
     * event.
     */
    public boolean trackGeolocation(Context context, LoclyPreferences preferences, String geolocationHash, float latitude, float longitude) {
        if (!preferences.getBoolean(LoclyPreferences.ANALYTICS_ENABLED, false)) {
            return false;
        }

        String googleAnalyticsId = preferences.getString(LoclyPreferences.GOOGLE_ANALYTICS_ID, null);
        if(googleAnalyticsId == null) {
            return false;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("type", "geolocation");
            // The suffix gives the hash the same three colon-separated parts as beaconHash, for
            // example "abc" becomes "abc:0:0".
            data.put("locationHash", geolocationHash + ":0:0");
            sendAnalyticsToLocly(preferences, data);
        } catch(JSONException ignored) {
        }

        return true;
    }

    public void trackFirebaseViewItem(final Context context, LoclyPreferences preferences, final Activity activity, final String type, final String name, final String pid) {
        // A null activity returns before any other check, since setCurrentScreen needs an
        // activity.
        if (activity == null) return;

        if (!preferences.getBoolean(LoclyPreferences.ANALYTICS_ENABLED, false)) {
            return;
        }

        String googleAnalyticsId = preferences.getString(LoclyPreferences.GOOGLE_ANALYTICS_ID, null);
        if (googleAnalyticsId == null) {
            return;
        }

        // Every character outside ASCII letters and digits becomes an underscore: "Café Nord"
        // gives "Caf__Nord".
        final String displayName = name.replaceAll("[^a-zA-Z0-9]", "_");

        // Screen tracking is done on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // The screen class override joins the uppercased type and the pid, so type "shop"
                // with pid "42" gives "SHOP-42".
                firebaseAnalytics.setCurrentScreen(activity, displayName, type.toUpperCase() + "-" + pid);
            }
        });
    }

    /**
     * Repeats the enabled check, because the flag may be cleared between the caller's check and
     * this one. It changes the caller's JSON object in place before queuing it.
     */
    private void sendAnalyticsToLocly(LoclyPreferences preferences, JSONObject data) {
        if (!preferences.getBoolean(LoclyPreferences.ANALYTICS_ENABLED, false)) {
            return;
        }

        try {
            data.put("userId", preferences.getOrCreateUserId());
            data.put("appId", Constants.APP_IDENTIFIER);
            // Missing virtual-app id or language are sent as empty strings, not left out.
            data.put("virtualAppId", preferences.getString(LoclyPreferences.VIRTUAL_APP_ID, ""));
            data.put("language", preferences.getString(LoclyPreferences.LANGUAGE, ""));
        }
        catch(JSONException ignored) {
            return;
        }

        // Each event gets a new task, because an AsyncTask instance can be executed only once.
        new MideLioCollectionTask().execute(data);
    }

    private class MideLioCollectionTask extends AsyncTask<JSONObject, Void, Void> {
        @Override
        protected Void doInBackground(JSONObject... params) {
            HttpURLConnection conn = null;
            try {
                // Setup connection
                URL url = new URL(Constants.LOCLY_ANALYTICS_COLLECTION_URL);
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read waits are capped at 15 seconds, after which an
                // IOException ends the attempt silently.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept","application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send request
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Only the first parameter is serialized; execute is always called with exactly
                // one object.
                writer.write(params[0].toString());
                writer.flush();
                writer.close();
                os.close();

                // Get response code
                conn.getResponseCode();

                return null;
            } catch (MalformedURLException ignored) {}
              catch (IOException ignored) {}
              finally {
                // Runs on both success and exception paths, so the connection is always released.
                if (conn != null) conn.disconnect();
              }

            return null;
        }
    }
}
