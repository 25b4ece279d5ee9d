package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location entry points.
 */
public class LocationServices {
  public static final Object API = new Object();
  public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
