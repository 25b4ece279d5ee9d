package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: JS finds a module by its name.
 */
public interface NativeModule {
  String getName();
}
