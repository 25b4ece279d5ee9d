package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Firebase Analytics, whose service can't be reached here. It keeps the last
 * screen that was set.
 */
public class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();
  private String screenName;
  private String screenClass;

  public static FirebaseAnalytics getInstance(Context context) {
    return instance;
  }

  public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
    this.screenName = screenName;
    this.screenClass = screenClass;
  }

  public String getScreenName() {
    return screenName;
  }

  public String getScreenClass() {
    return screenClass;
  }
}
