package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayItem;

/**
 * Replacement for Tray's TrayPreferences, which no registry serves: a persistent store per
 * module name on Android's SharedPreferences. As in Tray, every value is kept as text, so a long
 * or boolean that was put reads back through getString, and a number put as text reads back
 * through getLong.
 */
public class TrayPreferences {
  private final SharedPreferences store;

  /**
   * The version is for migrations between versions of a module, which this store has none of.
   */
  public TrayPreferences(Context context, String module, int version) {
    store = context.getSharedPreferences(module, Context.MODE_PRIVATE);
  }

  public boolean put(String key, String value) {
    return store.edit().putString(key, value).commit();
  }

  public boolean put(String key, long value) {
    return put(key, String.valueOf(value));
  }

  public boolean put(String key, boolean value) {
    return put(key, String.valueOf(value));
  }

  public String getString(String key) throws ItemNotFoundException {
    String value = store.getString(key, null);
    if (value == null) {
      throw new ItemNotFoundException("No item for key " + key);
    }
    return value;
  }

  public String getString(String key, String defaultValue) {
    return store.getString(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    String value = store.getString(key, null);
    return value == null ? defaultValue : Long.parseLong(value);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = store.getString(key, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public boolean remove(String key) {
    return store.edit().remove(key).commit();
  }

  public Collection<TrayItem> getAll() {
    Collection<TrayItem> items = new ArrayList<>();
    for (String key : store.getAll().keySet()) {
      items.add(new TrayItem(key));
    }
    return items;
  }
}
