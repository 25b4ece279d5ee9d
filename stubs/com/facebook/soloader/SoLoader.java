package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for SoLoader, which loads React Native's native libraries. The served SoLoader can't
 * start under Robolectric, which gives the app no native library folder, and no native library
 * runs here: init loads nothing.
 */
public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }
}
