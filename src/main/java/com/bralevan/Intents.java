/*
 * Defines the action strings for local broadcasts. Each one prefixes the package name from
 * Constants, so every action sits in the app's own namespace. For example, LANGUAGE_CHANGED is
 * "com.bralevan.languageChanged".
 */
package com.bralevan;

public class Intents {
  /**
   * MainActivity broadcasts these two on every resume and pause, so a receiver can track whether
   * the activity is in the foreground.
   */
  public static String MAIN_ACTIVITY_RESUME = Constants.PACKAGE_NAME + ".MainActivity.onResume";
  public static String MAIN_ACTIVITY_PAUSE = Constants.PACKAGE_NAME + ".MainActivity.onPause";

  public static String BEACON_BACKGROUND_MODE = Constants.PACKAGE_NAME + ".beaconBackgroundMode";
  public static String RANGE_BEACONS_IN_REGION = Constants.PACKAGE_NAME + ".didRangeBeaconsInRegion";
  /**
   * ValbeNorInstanceIDService sends this when Firebase issues a new token.
   */
  public static String REFRESH_FIREBASE_TOKEN = Constants.PACKAGE_NAME + ".RefreshFirebaseNotifications";
  /**
   * ValbeNorMessagingService sends this with a "notificationJson" extra for each incoming message.
   */
  public static String SHOW_FOREGROUND_NOTIFICATION = Constants.PACKAGE_NAME + ".showActiveNotification";
  public static String SHOW_BACKGROUND_NOTIFICATION = Constants.PACKAGE_NAME + ".showInActiveNotification";
  public static String VIRTUAL_APP_CHANGED = Constants.PACKAGE_NAME + ".virtualAppChanged";
  public static String LANGUAGE_CHANGED = Constants.PACKAGE_NAME + ".languageChanged";
  public static String GEO_NOTIFICATIONS_CHANGED = Constants.PACKAGE_NAME + ".geoNotificationsChanged";
}
