package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-vector-icons' package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class VectorIconsPackage implements ReactPackage {}
