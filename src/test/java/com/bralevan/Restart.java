package com.bralevan;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app again in the same test, as after a new start of its process: a new
 * MainApplication on the same stored data.
 */
public class Restart {
  public static MainApplication app() {
    MainApplication restarted = new MainApplication();
    restarted.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
    restarted.onCreate();
    return restarted;
  }
}
