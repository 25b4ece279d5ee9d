/*
 * Hosts the React Native component "BraleVan", keeps its visibility in a static flag, and
 * broadcasts resume and pause actions locally. Notification taps arrive as intents with a
 * "locly.link" extra, either at creation or when the running activity gets a new intent. Such
 * links are normalized to the app's URL scheme and reopened as ACTION_VIEW intents.
 */
package com.bralevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  /**
   * Static so it can be read without an activity reference; it reflects the last resume or pause
   * of any MainActivity instance.
   */
  private static boolean activityVisible;

  private static void activityResumed() {
    activityVisible = true;
  }

  private static void activityPaused() {
    activityVisible = false;
  }

  public static boolean isActivityVisible() {
    return activityVisible;
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "BraleVan";
  }

  @Override
  public void onNewIntent (Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent rather than the launching
    // one.
    setIntent(intent);
    handleNotificationIntent(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleNotificationIntent(getIntent());
  }

  public void onResume() {
    super.onResume();
    activityResumed();

    Intent intent = new Intent();
    intent.setAction(Intents.MAIN_ACTIVITY_RESUME);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  public void onPause() {
    super.onPause();
    activityPaused();

    Intent intent = new Intent();
    intent.setAction(Intents.MAIN_ACTIVITY_PAUSE);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void handleNotificationIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    String link = intent.getStringExtra("locly.link");
    if (link == null) { return; }

    // Force the link to have the scheme included. Otherwise, Uri.parse fails.
    if (!link.contains("://")) {
      link = Constants.URL_SCHEME + "://" + link;
    }

    // Ensure the link matches our URL scheme.
    if (!link.startsWith(Constants.URL_SCHEME + "://")) { return; }

    Intent startAppIntent = new Intent();
    startAppIntent.setAction(Intent.ACTION_VIEW);
    startAppIntent.setData(Uri.parse(link));
    startActivity(startAppIntent);
  }
}
