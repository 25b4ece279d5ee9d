package net.grandcentrix.tray.core;

/**
 * Replacement for Tray's ItemNotFoundException: no item is stored under the key read.
 */
public class ItemNotFoundException extends Exception {
  public ItemNotFoundException(String message) {
    super(message);
  }
}
