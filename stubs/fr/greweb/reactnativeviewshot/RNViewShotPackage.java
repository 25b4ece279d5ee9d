package fr.greweb.reactnativeviewshot;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-view-shot's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNViewShotPackage implements ReactPackage {}
