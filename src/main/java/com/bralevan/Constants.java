/*
 * Holds app-wide settings: the package name that other constants build on, the link scheme
 * MainActivity checks, push and analytics endpoints, and a background beacon range cap.
 */
package com.bralevan;

public class Constants {
  public static String PACKAGE_NAME = "com.bralevan";
  public static String APP_IDENTIFIER = "bralevan";
  public static String LOCLY_ANALYTICS_COLLECTION_URL = "https://app.beaconapp.example/app/analytics/collect";
  public static String NOTIFICATION_REGISTER_URL = "https://app.beaconapp.example/app/push/register/";
  public static String NOTIFICATION_GEOFENCE_PREFIX = "geonotification:";
  public static String URL_SCHEME = "bralevan";
  public static int MAX_BACKGROUND_BEACON_RANGES = 10;
}
