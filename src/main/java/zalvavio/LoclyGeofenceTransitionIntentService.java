/*
 * Handles geofence enter and exit events while the main activity is not visible. Each triggering
 * geofence that maps to a stored geo notification becomes one system broadcast. The notification
 * definitions, the language and the language list come from LoclyPreferences, and
 * LoclyGeoNotifications builds the intent.
 */
package zalvavio;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.bralevan.Constants;
import com.bralevan.LoclyPreferences;
import com.bralevan.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoclyGeofenceTransitionIntentService extends IntentService {
    public LoclyGeofenceTransitionIntentService() {
        super("LoclyGeofenceTransitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When the activity is in front the event is ignored outright, not deferred.
        if (MainActivity.isActivityVisible()) {
            return;
        }
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            return;
        }
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Dwell and other transition types are dropped here.
        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER &&
                geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        LoclyPreferences preferences = new LoclyPreferences(getApplicationContext());
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        JSONObject geoNotifications = preferences.getJSONObject(LoclyPreferences.GEO_NOTIFICATIONS, new JSONObject());
        String language = preferences.getString(LoclyPreferences.LANGUAGE, "");
        JSONArray languages = preferences.getJSONArray(LoclyPreferences.LANGUAGES, new JSONArray());
        for (Geofence geofence : triggeringGeofences) {
            String geofenceId = geofence.getRequestId();
            if (geofenceId == null || !geofenceId.startsWith(Constants.NOTIFICATION_GEOFENCE_PREFIX)) {
                continue;
            }
            // The key is the request id with the prefix text removed, so '<prefix>42' becomes
            // '42'. It must name an entry of the stored GEO_NOTIFICATIONS object; unknown keys are
            // skipped.
            String notificationId = geofenceId.replace(Constants.NOTIFICATION_GEOFENCE_PREFIX, "");
            JSONObject notificationJson;
            try {
                notificationJson = geoNotifications.getJSONObject(notificationId);
            } catch (JSONException e) {
                continue;
            }
            Intent notifyIntent = LoclyGeoNotifications.buildBackgroundNotificationIntent(
                    notificationJson,
                    language,
                    languages,
                    getApplicationContext()
            );
            // Goes through the system broadcast mechanism, not the in-process
            // LocalBroadcastManager used by the modules.
            getApplicationContext().sendBroadcast(notifyIntent);
        }
    }
}
