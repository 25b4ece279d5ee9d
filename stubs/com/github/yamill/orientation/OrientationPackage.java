package com.github.yamill.orientation;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-orientation's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class OrientationPackage implements ReactPackage {}
