package com.brentvatne.react;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-video's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactVideoPackage implements ReactPackage {}
