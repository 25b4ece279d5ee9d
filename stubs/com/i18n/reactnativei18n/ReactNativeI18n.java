package com.i18n.reactnativei18n;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-i18n's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactNativeI18n implements ReactPackage {}
