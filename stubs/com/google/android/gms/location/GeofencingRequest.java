package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingRequest: the fences to add.
 */
public class GeofencingRequest {
  public static final int INITIAL_TRIGGER_DWELL = 4;

  /**
   * Builds a request; the initial trigger is not kept, as no fence is crossed at once here.
   */
  public static class Builder {
    private final List<Geofence> geofences = new ArrayList<>();

    public Builder setInitialTrigger(int initialTrigger) {
      return this;
    }

    public Builder addGeofences(List<Geofence> geofences) {
      this.geofences.addAll(geofences);
      return this;
    }

    public GeofencingRequest build() {
      return new GeofencingRequest(geofences);
    }
  }

  private final List<Geofence> geofences;

  private GeofencingRequest(List<Geofence> geofences) {
    this.geofences = geofences;
  }

  public List<Geofence> getGeofences() {
    return geofences;
  }
}
