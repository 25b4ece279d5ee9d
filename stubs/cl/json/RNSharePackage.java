package cl.json;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-share's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class RNSharePackage implements ReactPackage {}
