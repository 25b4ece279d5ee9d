package org.reactnative.camera;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-camera's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNCameraPackage implements ReactPackage {}
