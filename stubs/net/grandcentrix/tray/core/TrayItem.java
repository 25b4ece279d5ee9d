package net.grandcentrix.tray.core;

/**
 * Replacement for Tray's TrayItem: one stored item, of which the app reads only the key.
 */
public class TrayItem {
  private final String key;

  public TrayItem(String key) {
    this.key = key;
  }

  public String key() {
    return key;
  }
}
