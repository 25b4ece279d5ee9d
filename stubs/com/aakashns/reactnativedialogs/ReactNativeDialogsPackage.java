package com.aakashns.reactnativedialogs;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-dialogs' package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactNativeDialogsPackage implements ReactPackage {}
