package com.joshblour.reactnativeheading;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-heading's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactNativeHeadingPackage implements ReactPackage {}
