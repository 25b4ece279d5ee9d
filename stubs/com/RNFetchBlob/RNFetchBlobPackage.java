package com.RNFetchBlob;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-fetch-blob's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNFetchBlobPackage implements ReactPackage {}
