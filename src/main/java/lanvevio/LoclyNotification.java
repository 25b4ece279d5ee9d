/*
 * Keeps a push registration server in step with this device by posting a JSON client record, and
 * passes foreground notification broadcasts on to JS. The constructor sends the record once and
 * then registers local receivers. Token-refresh, language-changed and virtual-app-changed
 * broadcasts each trigger another send. The JS setters save a value and broadcast only when it
 * differs, so the send, which reads the saved values back, runs once per real change. The POST
 * runs in an AsyncTask, off the calling thread.
 */
package lanvevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralevan.Constants;
import com.bralevan.Intents;
import com.bralevan.LoclyPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RNJSON;

public class LoclyNotification extends ReactContextBaseJavaModule {
    /**
     * Only getConstants reads these strings; they reach JS as the values of AUTHORIZATION_STATES
     * and CONNECTION_STATES.
     */
    private final String AUTH_ALL = "all";
    private final String AUTH_NONE = "none";
    private final String AUTH_RESTRICTED = "restricted";
    private final String FIR_CONNECTED = "connected";
    private final String FIR_DISCONNECTED = "disconnected";
    private final String FIR_ERRORED = "errored";
    private final LoclyPreferences preferences;
    private final ReactApplicationContext reactContext;

    public LoclyNotification(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        preferences = new LoclyPreferences(reactContext.getBaseContext());
        // Setup receivers to listen for various intents
        sendConfigToServer();
        // The receivers go on the application-wide LocalBroadcastManager, so they hear broadcasts
        // that code anywhere in the process sends through it, including this class's own setters.
        listenForNotificationRefresh();
        listenForNotificationPublish();
        listenForDataChanges();
    }

    private void listenForNotificationRefresh() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new token changes one field, but the whole client record is rebuilt and
                // resent.
                sendConfigToServer();
            }
        };
        LocalBroadcastManager.getInstance(reactContext.getApplicationContext()).registerReceiver(
                broadcastReceiver,
                new IntentFilter(Intents.REFRESH_FIREBASE_TOKEN)
        );
    }

    private void listenForNotificationPublish() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no live JS instance there is nothing to emit to, so the notification is
                // dropped rather than queued; malformed JSON in the extra is dropped the same way.
                if (!reactContext.hasActiveCatalystInstance()) {
                    return;
                }
                JSONObject notificationJson;
                try {
                    notificationJson = new JSONObject(intent.getStringExtra("notificationJson"));
                } catch (JSONException e) {
                    return;
                }
                // RNJSON turns the JSONObject into a bridge map, so the showActiveNotification
                // listener gets a plain object.
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("showActiveNotification", RNJSON.jsonToWritableMap(notificationJson));
            }
        };
        LocalBroadcastManager.getInstance(reactContext.getApplicationContext()).registerReceiver(
                broadcastReceiver,
                new IntentFilter(Intents.SHOW_FOREGROUND_NOTIFICATION)
        );
    }

    private void listenForDataChanges() {
        BroadcastReceiver languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Language and virtual app id are both fields of the client record, so a change to
                // either resends the whole record; the prev and next extras are not read here.
                sendConfigToServer();
            }
        };
        LocalBroadcastManager.getInstance(reactContext.getApplicationContext()).registerReceiver(
                languageReceiver,
                new IntentFilter(Intents.LANGUAGE_CHANGED)
        );
        BroadcastReceiver appIdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendConfigToServer();
            }
        };
        LocalBroadcastManager.getInstance(reactContext.getApplicationContext()).registerReceiver(
                appIdReceiver,
                new IntentFilter(Intents.VIRTUAL_APP_CHANGED)
        );
    }

    /**
     * React Native reads this when it sets up the module, so JS sees, for example,
     * AUTHORIZATION_STATES.ALL as 'all' and CONNECTION_STATES.ERRORED as 'errored'.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        // Build authorization states
        final Map<String, Object> authStateConstants = new HashMap<>();
        authStateConstants.put("ALL", AUTH_ALL);
        authStateConstants.put("NONE", AUTH_NONE);
        authStateConstants.put("RESTRICTED", AUTH_RESTRICTED);

        // Build connection states
        final Map<String, Object> connectionStateConstants = new HashMap<>();
        connectionStateConstants.put("CONNECTED", FIR_CONNECTED);
        connectionStateConstants.put("DISCONNECTED", FIR_DISCONNECTED);
        connectionStateConstants.put("ERRORED", FIR_ERRORED);

        constants.put("AUTHORIZATION_STATES", authStateConstants);
        constants.put("CONNECTION_STATES", connectionStateConstants);
        return constants;
    }

    @Override
    public String getName() {
        return "LoclyNotification";
    }

    @ReactMethod
    public void setNotificationLanguage(String language, ReadableArray languages) {
        // An unset language reads as '', so the first call with 'en' counts as a change and
        // broadcasts prev '' and next 'en'. The language is saved before the broadcast because the
        // resend reads it back to build the topic.
        String previousLanguage = preferences.getString(LoclyPreferences.LANGUAGE, "");
        preferences.put(LoclyPreferences.LANGUAGE, language);
        // The list is always saved, even when the language is unchanged, and then no broadcast
        // follows. The geofence service passes this list to buildBackgroundNotificationIntent; it
        // is not part of the server record.
        preferences.put(LoclyPreferences.LANGUAGES, RNJSON.readableArrayToJson(languages));
        if (!previousLanguage.equals(language)) {
            Intent intent = new Intent();
            intent.setAction(Intents.LANGUAGE_CHANGED);
            intent.putExtra("prev", previousLanguage);
            intent.putExtra("next", language);
            LocalBroadcastManager
                    .getInstance(reactContext.getApplicationContext())
                    .sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void setVirtualAppId(String appId) {
        // Uses the same change check as setNotificationLanguage: unset reads as '', and an
        // unchanged id is saved but triggers no broadcast.
        String prevAppId = preferences.getString(LoclyPreferences.VIRTUAL_APP_ID, "");
        preferences.put(LoclyPreferences.VIRTUAL_APP_ID, appId);
        if (!prevAppId.equals(appId)) {
            Intent intent = new Intent();
            intent.setAction(Intents.VIRTUAL_APP_CHANGED);
            intent.putExtra("prev", prevAppId);
            intent.putExtra("next", appId);
            LocalBroadcastManager
                    .getInstance(reactContext.getApplicationContext())
                    .sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void clearFiredTimersAndLogic() {
        preferences.removeObjectsWithPrefix(LoclyPreferences.GEO_NOTIFICATION_FIRED_PREFIX);
        preferences.removeObjectsWithPrefix(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX);
    }

    /**
     * Yields at most one topic: a stored 'de' gives {'lang:de'}, and with no stored language the
     * set is empty and topics is sent as [].
     */
    private Set<String> buildNotificationTopics() {
        Set<String> topics = new HashSet<>();
        String language = preferences.getString(LoclyPreferences.LANGUAGE, null);
        if (language != null) {
            topics.add("lang:" + language);
        }
        return topics;
    }

    /**
     * Builds {client:{userId, appId, virtualAppId, topics, token, type}} and hands it to a
     * background task; any JSONException stops the send.
     */
    private void sendConfigToServer() {
        JSONObject client = new JSONObject();
        try {
            client.put("userId", preferences.getOrCreateUserId());
            client.put("appId", Constants.APP_IDENTIFIER);
            client.put("virtualAppId", preferences.getString(LoclyPreferences.VIRTUAL_APP_ID, ""));
            client.put("topics", new JSONArray(buildNotificationTopics()));
            // getToken can return null before a token exists, and JSONObject.put with null removes
            // the key, so the body then has no token field.
            client.put("token", FirebaseInstanceId.getInstance().getToken());
            client.put("type", "firebase");
        } catch (JSONException invalidJSONException) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("client", client);
        } catch (JSONException invalidJson) {
            return;
        }
        // A new task instance is needed for each send because an AsyncTask can execute only once;
        // by default execute runs tasks one after another on a shared background thread.
        new LoclyNotificationTokenTask().execute(data);
    }

    private class LoclyNotificationTokenTask extends AsyncTask<JSONObject , Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... jsonObjects) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(Constants.NOTIFICATION_REGISTER_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Each limit is 15000 ms, so one stalled request can hold the serial task thread
                // for about 30 seconds before the next queued send runs.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.setRequestProperty("Accept","application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObjects[0].toString());
                writer.flush();
                writer.close();
                os.close();
                // Reading the response code completes the exchange; the status and the body are
                // both ignored, and failures return quietly with no retry until the next trigger.
                urlConnection.getResponseCode();
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return null;
        }
    }
}
