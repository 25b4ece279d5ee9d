/*
 * Wraps a Tray preference module named "LoclyPreferences" (version 1) so that JSON objects and
 * arrays can be stored as strings, patched key by key, and read back with fallbacks. Every JSON
 * put goes through the overridden string put, where a null value deletes the key instead of
 * storing it. Readers parse the stored string on each call, so each caller gets a fresh object.
 * The defaulted getters turn a missing key or unparsable text into the supplied default.
 */
package com.bralevan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoclyPreferences extends TrayPreferences {
  public static String ANALYTICS_ENABLED = "analyticsEnabled";
  public static String GOOGLE_ANALYTICS_ID = "googleAnalyticsId";
  public static String BEACON_REGIONS = "beaconRegions";
  public static String BEACON_BACKGROUND_HISTORY = "beaconBackgroundHistory";
  public static String BEACON_BACKGROUND_BETWEEN_SCAN_PERIOD = "beaconBackgroundBetweenScanPeriod";
  public static String GEO_NOTIFICATION_CONFIG_ID = "geonotificationsIdentifier";
  public static String GEO_NOTIFICATIONS = "geonotifications";
  public static String GEO_NOTIFICATION_LOGIC_PREFIX = "geonotification_logic:";
  public static String GEO_NOTIFICATION_FIRED_PREFIX = "geonotification_fired:";
  public static String LANGUAGE = "language";
  public static String LANGUAGES = "languages";
  public static String USER_ID = "userId";
  public static String VIRTUAL_APP_ID = "virtualAppId";

  public LoclyPreferences(Context context) {
    super(context, "LoclyPreferences", 1);
  }

  @Override
  public boolean put(@NonNull String key, @Nullable String value) {
    // Storing null is treated as removal, so later reads see the key as absent.
    if (value == null) {
      return remove(key);
    } else {
      return super.put(key, value);
    }
  }

  public boolean put(@NonNull String key, @Nullable JSONObject value) {
    String stringValue = value == null ? null : value.toString();
    return put(key, stringValue);
  }

  public boolean put(@NonNull String key, @Nullable JSONArray value) {
    String stringValue = value == null ? null : value.toString();
    return put(key, stringValue);
  }

  public void removeObjectsWithPrefix(@NonNull String prefix) {
    Collection<TrayItem> items = getAll();
    ArrayList<String> keysToDelete = new ArrayList<>();

    // Keys are collected first and removed only after the scan, so the store is not changed while
    // getAll's items are being walked.
    for (TrayItem item : items) {
      if (item.key().startsWith(prefix)) {
        keysToDelete.add(item.key());
      }
    }

    for (String keyToDelete : keysToDelete) {
      remove(keyToDelete);
    }
  }

  /**
   * Merges patch into the stored object: a JSON null in patch deletes that key, any other value
   * overwrites it, and keys not in patch are kept. For example, stored {a:1,b:2} patched with
   * {b:null,c:3} becomes {a:1,c:3}. A missing or unparsable stored value starts from an empty
   * object.
   */
  public void updateObject(@NonNull String key, @NonNull JSONObject patch) throws JSONException {
    JSONObject newObject = getJSONObject(key, new JSONObject());

    Iterator<String> patchKeys = patch.keys();

    while (patchKeys.hasNext()) {
      String patchKey = patchKeys.next();

      if (patch.isNull(patchKey)) {
        newObject.remove(patchKey);
      } else {
        newObject.put(patchKey, patch.get(patchKey));
      }
    }

    put(key, newObject);
  }

  public JSONObject getJSONObject(@NonNull String key) throws ItemNotFoundException, JSONException {
    String value = getString(key);
    return new JSONObject(value);
  }

  @Nullable
  public JSONObject getJSONObject(@NonNull String key, @Nullable JSONObject defaultValue) {
    try {
      return this.getJSONObject(key);
    } catch (ItemNotFoundException notFound) {
      return defaultValue;
    } catch (JSONException error) {
      return defaultValue;
    }
  }

  public JSONArray getJSONArray(@NonNull String key) throws ItemNotFoundException, JSONException {
    String value = getString(key);
    return new JSONArray(value);
  }

  @Nullable
  public JSONArray getJSONArray(@NonNull String key, @Nullable JSONArray defaultValue) {
    try {
      return this.getJSONArray(key);
    } catch (ItemNotFoundException notFound) {
      return defaultValue;
    } catch (JSONException error) {
      return defaultValue;
    }
  }

  /**
   * Reads the saved id and only creates and stores a random UUID when none exists, so later calls
   * return the same id.
   */
  public String getOrCreateUserId() {
    String userId = getString(USER_ID, null);

    if (userId == null) {
      userId = UUID.randomUUID().toString();
      put(USER_ID, userId);
    }

    return userId;
  }
}
