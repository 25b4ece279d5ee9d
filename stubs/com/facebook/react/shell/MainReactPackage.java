package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for React Native's MainReactPackage. React Native's own modules need its JS runtime,
 * so this registers none.
 */
public class MainReactPackage implements ReactPackage {}
