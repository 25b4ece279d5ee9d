package com.agontuk.RNFusedLocation;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-geolocation-service's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNFusedLocationPackage implements ReactPackage {}
