/*
 * Decides which stored beacon-type notification entries fire for region and single-beacon enter,
 * exit and range events, then fires them. Each event method loads entries for its event name and
 * applies an identifier filter (region or beacon). It then applies the shared filterForLogic gate:
 * rate limit, language, foreground or background state, and logic conditions. Matching "ibeacon"
 * entries record a fire time, which later feeds the rate limit, and deliver a notification intent.
 * Matching "ibeacon_logic" entries write stored values that evaluateLogic reads on later events.
 * Foreground or background state starts as background and is switched by the activity wake and
 * sleep calls.
 */
package zalvavio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.bralevan.LoclyPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ThreadLocalRandom;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoclyGeoNotificationProcessor {

    private final Context applicationContext;
    private final LoclyPreferences preferences;
    /**
     * True until mainActivityDidAwaken runs; it gates range handling, the notifyWhenActive and
     * notifyWhenInactive filters, and picks the delivery path in fireNotificationItem.
     */
    private boolean inBackground;

    public LoclyGeoNotificationProcessor(Context context) {
        applicationContext = context;
        preferences = new LoclyPreferences(applicationContext);
        inBackground = true;
    }

    public void mainActivityDidAwaken() {
        this.inBackground = false;
    }

    public void mainActivityDidSleep() {
        this.inBackground = true;
    }

    /**
     * Returns stored entries with type "ibeacon" or "ibeacon_logic" and the given event. Entries
     * that are not JSON objects are skipped, and an empty or missing config yields an empty list.
     */
    private ArrayList<JSONObject> getBeaconNotifications(String event) {
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        JSONObject dict = preferences.getJSONObject(LoclyPreferences.GEO_NOTIFICATIONS, new JSONObject());
        // names() is null for an empty object, so an empty config falls back to an empty key array
        // and the loop does nothing.
        JSONArray keys = dict.names();
        if (keys == null) {
            keys = new JSONArray();
        }

        for (int j = 0; j < keys.length(); j++) {
            JSONObject item;
            try {
                item = dict.getJSONObject(keys.getString(j));
            }
            catch (JSONException e) {
                continue;
            }
            String type = item.optString("type");
            if ((type.equals("ibeacon") || type.equals("ibeacon_logic")) && item.optString("event").equals(event)) {
                items.add(item);
            }
        }

        return items;
    }

    public void didEnterBeaconRegion(Region region) {
        ArrayList<JSONObject> itemsToFire = new ArrayList<JSONObject>();
        ArrayList<JSONObject> items = getBeaconNotifications("enter");
        JSONObject el;

        for (int i = 0; i < items.size(); i++) {
            el = items.get(i);
            // Region events only match entries that give a uuid and no major or minor, so they
            // never fire entries aimed at one specific beacon.
            if (this.filterForRegion(region, el) && this.filterForLogic(el)) {
                itemsToFire.add(el);
            }
        }

        this.fireItems(itemsToFire);
    }

    public void didExitBeaconRegion(Region region) {
        ArrayList<JSONObject> itemsToFire = new ArrayList<JSONObject>();
        ArrayList<JSONObject> items = getBeaconNotifications("exit");
        JSONObject el;

        for (int i = 0; i < items.size(); i++) {
            el = items.get(i);
            if (this.filterForRegion(region, el) && this.filterForLogic(el)) {
                itemsToFire.add(el);
            }
        }

        this.fireItems(itemsToFire);
    }

    public void didEnterBeacon(Beacon beacon) {
        ArrayList<JSONObject> itemsToFire = new ArrayList<JSONObject>();
        ArrayList<JSONObject> items = getBeaconNotifications("enter");
        JSONObject el;

        for (int i = 0; i < items.size(); i++) {
            el = items.get(i);
            // Beacon events need uuid, major and minor all to match, so entries with only a uuid
            // are left to the region events.
            if (this.filterForBeacon(beacon, el) && this.filterForLogic(el)) {
                itemsToFire.add(el);
            }
        }

        this.fireItems(itemsToFire);
    }

    public void didExitBeacon(Beacon beacon) {
        ArrayList<JSONObject> itemsToFire = new ArrayList<JSONObject>();
        ArrayList<JSONObject> items = getBeaconNotifications("exit");
        JSONObject el;

        for (int i = 0; i < items.size(); i++) {
            el = items.get(i);
            if (this.filterForBeacon(beacon, el) && this.filterForLogic(el)) {
                itemsToFire.add(el);
            }
        }

        this.fireItems(itemsToFire);
    }

    public void didRangeBeacons(Collection<Beacon> beacons) {
        // Range events are only processed while in the foreground
        if (inBackground) {
            return;
        }

        ArrayList<JSONObject> itemsToFire = new ArrayList<JSONObject>();
        ArrayList<JSONObject> items = getBeaconNotifications("range");
        JSONObject el;

        Beacon b;
        for (int i = 0; i < items.size(); i++) {
            el = items.get(i);
            // The -1 default marks a missing closerThanMeters; such entries never fire on range
            // events, and neither does one configured with exactly -1.
            if (el.optDouble("closerThanMeters", -1) == -1) {
                continue;
            }

            b = null;
            // Only the first beacon in the batch that matches the entry's identifiers is checked
            // for distance.
            for (Beacon candidate : beacons) {
                if (this.filterForBeacon(candidate, el)) {
                    b = candidate;
                    break;
                }
            }
            if (b == null) {
                continue;
            }

            // The beacon must be strictly closer: with closerThanMeters 2, a distance of 1.5
            // passes and 2.0 is skipped.
            if (b.getDistance() >= el.optDouble("closerThanMeters")) {
                continue;
            }
            if (!this.filterForLogic(el)) {
                continue;
            }

            itemsToFire.add(el);
        }

        this.fireItems(itemsToFire);
    }

    private String trackingIdFromItem(JSONObject item) {
        // A new changedTime gives a new tracking id, so an edited entry starts with no recorded
        // fire time and is not rate limited by earlier firings.
        return item.optString("id") + ":" + item.optString("changedTime");
    }

    private boolean filterForRegion(Region region, JSONObject item) {
        // The uuid comparison ignores case; a missing uuid becomes an empty string.
        if (!region.getId1().toString().toUpperCase().equals(item.optString("uuid", "").toUpperCase())) {
            return false;
        }
        // Any major or minor present, other than -1, rejects the entry for region matching.
        if (item.optInt("major", -1) != -1) {
            return false;
        }
        if (item.optInt("minor", -1) != -1) {
            return false;
        }
        return true;
    }

    private boolean filterForBeacon(Beacon beacon, JSONObject item) {
        if (!beacon.getId1().toString().toUpperCase().equals(item.optString("uuid", "").toUpperCase())) {
            return false;
        }
        // A missing major or minor is compared as -1 against the beacon's integer identifier.
        if (beacon.getId2().toInt() != item.optInt("major", -1)) {
            return false;
        }
        if (beacon.getId3().toInt() != item.optInt("minor", -1)) {
            return false;
        }
        return true;
    }

    private boolean filterForLogic(JSONObject item) {
        // If it is rate limited, don't return true
        String trackingId = trackingIdFromItem(item);
        // Only fireNotificationItem writes this key here, so in this class the limit applies to
        // entries fired as notifications.
        long lastFiredTime = preferences.getLong(LoclyPreferences.GEO_NOTIFICATION_FIRED_PREFIX + trackingId, -1);
        if (lastFiredTime >= 0) {
            // Example: fired 1800 s ago with no limitSecs gives 1800 < 3600, so the entry is
            // blocked for another 30 minutes.
            double elapsedSeconds = (System.currentTimeMillis() - lastFiredTime) / 1000.0;
            if (elapsedSeconds < item.optDouble("limitSecs", 60 * 60)) {
                return false;
            }
        }

        // If it fails the language filter, don't return true
        if (item.optJSONArray("languages") != null) {
            // The current language must equal one listed string exactly; an empty languages array
            // therefore blocks the entry.
            String currentLanguage = preferences.getString(LoclyPreferences.LANGUAGE, "");
            boolean ok = false;
            JSONArray languages = item.optJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                if (languages.optString(i, "").equals(currentLanguage)) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                return false;
            }
        }

        // If it fails the active/inactive filter, don't return true
        if (!item.optBoolean("notifyWhenActive", true) && !inBackground) {
            return false;
        }
        if (!item.optBoolean("notifyWhenInactive", true) && inBackground) {
            return false;
        }

        // If it fails the logic, don't return true
        if (item.optJSONArray("logic") != null) {
            JSONArray logic = item.optJSONArray("logic");
            boolean isTrue = true;
            JSONObject logicItem;
            // All conditions must hold; elements that are not objects are ignored, and an empty
            // array passes.
            for (int i = 0; i < logic.length(); i++) {
                logicItem = logic.optJSONObject(i);
                if (logicItem != null && !this.evaluateLogic(logicItem)) {
                    isTrue = false;
                    break;
                }
            }
            if (!isTrue) {
                return false;
            }
        }

        return true;
    }

    private boolean evaluateLogic(JSONObject item) {
        String key = item.optString("key", null);
        String type = item.optString("type", null);
        // A condition missing key or type counts as false and blocks the entry.
        if (key == null || type == null) {
            return false;
        }

        if (type.equals("equals") || type.equals("notequals")) {
            // A missing value reads as an empty string, which never equals an unset stored value
            // (null): "equals" fails and "notequals" passes.
            String value = item.optString("value");
            String existing = preferences.getString(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, null);
            if (type.equals("equals")) {
                return this.fuzzyEquals(value, existing);
            }
            else {
                return !this.fuzzyEquals(value, existing);
            }
        }

        if (type.startsWith("timestamp_")) {
            long existing = preferences.getLong(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, -1);
            double value = item.optDouble("value", -1);
            if (existing == -1 || value == -1) {
                return false;
            }

            // Delta is in milliseconds, like value. Example: a timestamp stored 300000 ms ago with
            // timestamp_lt and value 600000 evaluates true.
            double delta = System.currentTimeMillis() - existing;
            if (type.equals("timestamp_lt")) {
                return delta < value;
            }
            if (type.equals("timestamp_gt")) {
                return delta > value;
            }
        }

        // Unknown types, and timestamp_ types other than lt and gt, evaluate false.
        return false;
    }

    private boolean fuzzyEquals(String x, String y) {
        if (x == null && y == null) {
            return true;
        }
        if (x != null && y != null) {
            return x.equals(y);
        }
        return false;
    }

    private void fireItems(ArrayList<JSONObject> items) {
        ArrayList<JSONObject> logicItems = new ArrayList<JSONObject>();
        ArrayList<JSONObject> notificationItems = new ArrayList<JSONObject>();

        // Entries are split by type so that every notification in the batch is delivered before
        // any logic value from the same batch is written.
        for (JSONObject item : items) {
            if (item.optString("type").equals("ibeacon_logic")) {
                logicItems.add(item);
            }
            else if (item.optString("type").equals("ibeacon")) {
                notificationItems.add(item);
            }
        }

        for (JSONObject item : notificationItems) {
            this.fireNotificationItem(item);
        }
        for (JSONObject item : logicItems) {
            this.fireLogicItem(item);
        }
    }

    private void fireLogicItem(JSONObject item) {
        String key = item.optString("key");
        if (key == null) {
            return;
        }

        // The value string is written first and timestamp second, so an entry with both leaves the
        // timestamp stored under the key.
        if (item.optString("value") != null) {
            preferences.put(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, item.optString("value"));
        }
        if (item.optBoolean("timestamp", false)) {
            preferences.put(LoclyPreferences.GEO_NOTIFICATION_LOGIC_PREFIX + key, System.currentTimeMillis());
        }
    }

    private void fireNotificationItem(JSONObject item) {
        // Track the last time the notification was fired
        String trackingId = trackingIdFromItem(item);
        // The fire time is recorded at scheduling, so for a delayed notification the rate limit
        // counts from now, not from display.
        preferences.put(LoclyPreferences.GEO_NOTIFICATION_FIRED_PREFIX + trackingId, System.currentTimeMillis());
        String language = preferences.getString(LoclyPreferences.LANGUAGE, "");
        JSONArray languages = preferences.getJSONArray(LoclyPreferences.LANGUAGES, new JSONArray());

        if (inBackground) {
            Intent intent = LoclyGeoNotifications.buildBackgroundNotificationIntent(
                    item,
                    language,
                    languages,
                    applicationContext);

            // A delay is used only when afterSecs is over 1; the cast applies before the multiply,
            // so 2.5 gives 2000 ms.
            if (item.has("afterSecs") && item.optDouble("afterSecs") > 1) {
                long triggerAtMillis = SystemClock.elapsedRealtime() + (long) item.optDouble("afterSecs") * 1000;
                // Without androidNumericId a random request code is used; with
                // FLAG_UPDATE_CURRENT, a repeated id replaces the extras of the earlier pending
                // broadcast.
                int id = item.optInt("androidNumericId", ThreadLocalRandom.current().nextInt());
                PendingIntent broadcast = PendingIntent.getBroadcast(applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager)applicationContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, broadcast);
            }
            else {
                // Sent at once to the publisher receiver, which is named explicitly in the intent.
                applicationContext.sendBroadcast(intent);
            }
        }
        else {
            Intent intent = LoclyGeoNotifications.buildForegroundNotificationIntent(
                    item,
                    language,
                    languages);
            // The foreground path uses a local broadcast, so it is delivered only inside the app
            // process.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
        }
    }
}
