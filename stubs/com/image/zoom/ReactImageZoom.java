package com.image.zoom;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-image-zoom's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactImageZoom implements ReactPackage {}
