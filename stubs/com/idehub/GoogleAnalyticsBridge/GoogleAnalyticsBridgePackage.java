package com.idehub.GoogleAnalyticsBridge;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-google-analytics-bridge's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class GoogleAnalyticsBridgePackage implements ReactPackage {}
