package com.rnimmersive;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-immersive's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNImmersivePackage implements ReactPackage {}
