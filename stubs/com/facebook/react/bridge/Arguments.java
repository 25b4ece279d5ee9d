package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments: makes the maps and arrays handed to JS.
 */
public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }
}
