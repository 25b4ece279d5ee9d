package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence: a circle that the device enters or leaves.
 */
public class Geofence {
  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final int GEOFENCE_TRANSITION_EXIT = 2;
  public static final long NEVER_EXPIRE = -1L;

  /**
   * Builds one fence.
   */
  public static class Builder {
    private final Geofence geofence = new Geofence();

    public Builder setRequestId(String requestId) {
      geofence.requestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      geofence.latitude = latitude;
      geofence.longitude = longitude;
      geofence.radius = radius;
      return this;
    }

    /**
     * No fence expires here.
     */
    public Builder setExpirationDuration(long durationMillis) {
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      geofence.transitionTypes = transitionTypes;
      return this;
    }

    /**
     * Returns the one shared fence, unchecked, so setters called after build change fences already
     * built; Play services builds a new fence each call and throws when the id, region or
     * expiration is unset.
     */
    public Geofence build() {
      return geofence;
    }
  }

  private String requestId;
  private double latitude;
  private double longitude;
  private float radius;
  private int transitionTypes;

  public String getRequestId() {
    return requestId;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public float getRadius() {
    return radius;
  }

  public int getTransitionTypes() {
    return transitionTypes;
  }
}
