package com.marcshilling.idletimer;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for react-native-idle-timer's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class IdleTimerPackage implements ReactPackage {}
