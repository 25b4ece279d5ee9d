package com.rnfs;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-fs' package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNFSPackage implements ReactPackage {}
