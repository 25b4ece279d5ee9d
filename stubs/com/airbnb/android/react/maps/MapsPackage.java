package com.airbnb.android.react.maps;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-maps' package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class MapsPackage implements ReactPackage {}
