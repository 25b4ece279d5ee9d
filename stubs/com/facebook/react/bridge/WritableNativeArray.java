package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's WritableNativeArray: a working array. Numbers are kept as
 * doubles, as JS has them.
 */
public class WritableNativeArray implements WritableArray {
  private final ArrayList<Object> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ReadableType getType(int index) {
    return ReadableType.of(values.get(index));
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) values.get(index);
  }

  @Override
  public double getDouble(int index) {
    return (Double) values.get(index);
  }

  @Override
  public String getString(int index) {
    return (String) values.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) values.get(index);
  }

  @Override
  public void pushNull() {
    values.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    values.add(value);
  }

  @Override
  public void pushDouble(double value) {
    values.add(value);
  }

  @Override
  public void pushInt(int value) {
    values.add((double) value);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public void pushMap(WritableMap value) {
    // The pushed map or array is kept by reference, so later puts on it still show here; React
    // Native consumes a pushed native map or array, and reusing it throws.
    values.add(value);
  }

  @Override
  public void pushArray(WritableArray value) {
    values.add(value);
  }
}
