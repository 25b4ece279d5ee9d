package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableType: the kinds of value a bridge map or array holds.
 */
public enum ReadableType {
  Null, Boolean, Number, String, Map, Array;

  static ReadableType of(Object value) {
    if (value == null) {
      return Null;
    } else if (value instanceof java.lang.Boolean) {
      return Boolean;
    } else if (value instanceof java.lang.Number) {
      return Number;
    } else if (value instanceof java.lang.String) {
      return String;
    }
    return value instanceof ReadableMap ? Map : Array;
  }
}
