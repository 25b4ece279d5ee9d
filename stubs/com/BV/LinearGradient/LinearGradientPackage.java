package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-linear-gradient's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class LinearGradientPackage implements ReactPackage {}
