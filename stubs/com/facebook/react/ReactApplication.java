package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication: the application that hands its host to
 * ReactActivity.
 */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
