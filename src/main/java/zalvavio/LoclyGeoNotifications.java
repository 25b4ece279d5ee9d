/*
 * Stores the notification config and keeps Play services geofences in step with its "geo" entries.
 * registerNotifications saves the new config and config id, then sends a local
 * GEO_NOTIFICATIONS_CHANGED broadcast carrying the previous and next JSON. The receiver set up in
 * the constructor handles that broadcast: it removes the previous fences and adds the new ones.
 * This waits until the API client connects, and onConnected replays the deferred request. Static
 * builders turn an entry into the notificationJson payload used by the foreground broadcast and
 * the background publisher. The logic setters write the same stored keys that the processor's
 * logic conditions read.
 */
package zalvavio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.bralevan.Constants;
import com.bralevan.Intents;
import com.bralevan.LoclyPreferences;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Language;
import util.RNJSON;

public class LoclyGeoNotifications implements GoogleApiClient.ConnectionCallbacks {

    private final Context context;
    private final LoclyPreferences preferences;
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one pending intent to
     * the transition service.
     */
    private final PendingIntent geofencePendingIntent;
    private final GoogleApiClient googleApiClient;
    /**
     * Only the most recent deferred request is kept.
     */
    private Intent pendingReRegisterIntent; // A pending geofence re-registration, in case it is requested before google play services connects

    public LoclyGeoNotifications(Context context) {
        this.context = context;
        this.preferences = new LoclyPreferences(context);
        this.googleApiClient = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .build();
        googleApiClient.connect();

        this.geofencePendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent(context, LoclyGeofenceTransitionIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Reregistering latlong notifications when the config changes
        listenForDataChanges();
    }

    public static String buildNotificationIntentJSON(JSONObject item, String language, JSONArray languages) {
        String link = Language.languageValue(language, languages, item.opt("link"));
        if (link != null) {
            if (link.contains("://")) {
                link = link.substring(link.indexOf("://") + 3);
            }
            link = Constants.URL_SCHEME + "://" + link;
        }

        JSONObject copy = new JSONObject();
        try {
            copy.put("title", Language.languageValue(language, languages, item.opt("title")));
            copy.put("body", Language.languageValue(language, languages, item.opt("body")));
            copy.put("link", link);
            // A random default gives each payload its own id when the entry has none; the
            // publisher reads it back as the notification id.
            copy.put("androidNumericId", item.optInt("androidNumericId", ThreadLocalRandom.current().nextInt()));
            copy.put("sound", item.optBoolean("sound", false));
            copy.put("autoCloseSecs", item.optInt("autoCloseSecs", 0));
            copy.put("autoNavigateSecs", item.optInt("autoNavigateSecs", 0));
        } catch (JSONException e) {
            // On failure both intent builders return null instead of an intent.
            return null;
        }

        return copy.toString();
    }

    public static Intent buildForegroundNotificationIntent(JSONObject item, String language, JSONArray languages) {
        String json = buildNotificationIntentJSON(item, language, languages);
        if (json == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction(Intents.SHOW_FOREGROUND_NOTIFICATION);
        intent.putExtra("notificationJson", json);
        return intent;
    }

    public static Intent buildBackgroundNotificationIntent(JSONObject item, String language, JSONArray languages, Context context) {
        String json = buildNotificationIntentJSON(item, language, languages);
        if (json == null) {
            return null;
        }
        // The explicit component makes the broadcast reach the publisher receiver.
        Intent intent = new Intent(context, LoclyGeoNotificationPublisher.class);
        intent.setAction(Intents.SHOW_BACKGROUND_NOTIFICATION);
        intent.putExtra("notificationJson", json);
        return intent;
    }

    /*
    Listening for geo notification changes allows us to reregister geofences whenever
    a new config is registered
     */
    private void listenForDataChanges() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reregisterGeoLatLongNotifications(intent);
            }
        };

        // The receiver is registered through the application context's local manager, so only
        // in-process broadcasts reach it.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter(Intents.GEO_NOTIFICATIONS_CHANGED));
    }

    @Override
    public void onConnected(Bundle bundle) {
        // This happens if we get geo notification changes before google play services is connected
        if (pendingReRegisterIntent != null) {
            Intent intent = pendingReRegisterIntent;
            pendingReRegisterIntent = null;
            // The client is connected at this point, so the replay runs right away instead of
            // being deferred again.
            this.reregisterGeoLatLongNotifications(intent);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void registerNotifications(String configId, ReadableMap nextNotifications) {
        // An unchanged config id returns early, so new contents sent under the same id are not
        // stored or re-registered.
        if (preferences.getString(LoclyPreferences.GEO_NOTIFICATION_CONFIG_ID, "").equals(configId)) {
            // This config is already registered, so geofences don't need to change
            return;
        }

        String prevConfigId = preferences.getString(LoclyPreferences.GEO_NOTIFICATION_CONFIG_ID, "");
        // The old JSON is captured before the overwrite below, so fence removal can still find the
        // previous entry ids.
        String prevNotificationsJson = preferences.getString(LoclyPreferences.GEO_NOTIFICATIONS, "{}");
        JSONObject nextNotificationsJson = RNJSON.readableMapToJson(nextNotifications);

        preferences.put(LoclyPreferences.GEO_NOTIFICATIONS, nextNotificationsJson);
        preferences.put(LoclyPreferences.GEO_NOTIFICATION_CONFIG_ID, configId);

        Intent intent = new Intent();
        intent.setAction(Intents.GEO_NOTIFICATIONS_CHANGED);
        intent.putExtra("prev", prevConfigId);
        intent.putExtra("prevNotificationsJson", prevNotificationsJson);
        intent.putExtra("next", configId);
        intent.putExtra("nextNotificationsJson", nextNotificationsJson.toString());
        // Handled by the receiver from listenForDataChanges, which calls
        // reregisterGeoLatLongNotifications.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public void setLogicValue(String key, String value) {
        preferences.put(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, value);
    }

    public void setLogicTimestamp(String key) {
        preferences.put(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, System.currentTimeMillis());
    }

    private void reregisterGeoLatLongNotifications(Intent intent) {
        // Without a connection the request is saved and replayed from onConnected.
        if (!googleApiClient.isConnected()) {
            pendingReRegisterIntent = intent;
            return;
        }
        // Cleared so a later onConnected does not replay a request already handled here.
        pendingReRegisterIntent = null;

        // Parse json
        JSONObject prevNotifications;
        JSONObject nextNotifications;
        try {
            prevNotifications = new JSONObject(intent.getStringExtra("prevNotificationsJson"));
        }
        catch (JSONException e) {
            prevNotifications = new JSONObject();
        }
        try {
            nextNotifications = new JSONObject(intent.getStringExtra("nextNotificationsJson"));
        }
        catch (JSONException e) {
            nextNotifications = new JSONObject();
        }

        // Remove old fences
        ArrayList<String> fencesToRemove = new ArrayList<String>();
        JSONObject item;
        JSONArray keys = prevNotifications.names();
        if (keys == null) {
            keys = new JSONArray();
        }
        for (int i = 0; i < keys.length(); i++) {
            try {
                item = prevNotifications.getJSONObject(keys.getString(i));
            }
            catch (JSONException e) {
                continue;
            }
            if ("geo".equals(item.optString("type"))) {
                // Fence ids use the same prefix and entry id as when they were added, so removals
                // match earlier registrations.
                fencesToRemove.add(Constants.NOTIFICATION_GEOFENCE_PREFIX + item.optString("id"));
            }
        }
        // Every previous geo fence is removed, including ones that are unchanged in the next
        // config; they are added again below.
        if (fencesToRemove.size() != 0) {
            LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    fencesToRemove);
        }

        // Add new fences
        ArrayList<Geofence> fencesToAdd = new ArrayList<Geofence>();
        keys = nextNotifications.names();
        if (keys == null) {
            keys = new JSONArray();
        }
        for (int i = 0; i < keys.length(); i++) {
            try {
                item = nextNotifications.getJSONObject(keys.getString(i));
            }
            catch (JSONException e) {
                continue;
            }

            if ("geo".equals(item.optString("type"))) {
                // Any event other than "exit", or none at all, registers an ENTER transition.
                int transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                if ("enter".equals(item.optString("event"))) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                }
                else if ("exit".equals(item.optString("event"))) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }

                // The radius is clamped to 200 to 1000 meters: 150 becomes 200, 5000 becomes 1000,
                // and a missing value gives 300.
                float radius = (float) item.optDouble("radiusAndroid", 300);
                if (radius < 200) {
                    radius = 200;
                }
                if (radius > 1000) {
                    radius = 1000;
                }

                fencesToAdd.add(new Geofence.Builder()
                    .setRequestId(Constants.NOTIFICATION_GEOFENCE_PREFIX + item.optString("id"))
                    .setCircularRegion(
                            item.optDouble("latitude"),
                            item.optDouble("longitude"),
                            radius
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(transition)
                    .build());
            }
        }
        if (fencesToAdd.size() != 0) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // The initial trigger is DWELL rather than ENTER, so no ENTER alert is requested for a
            // device already inside a fence when it is registered.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            builder.addGeofences(fencesToAdd);
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    builder.build(),
                    geofencePendingIntent
            );
        }
    }
}
