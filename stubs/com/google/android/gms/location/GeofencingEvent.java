package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent: reads the crossing that GeofencingApi
 * sent. An intent without a transition is an error.
 */
public class GeofencingEvent {
  static final String EXTRA_TRANSITION = "geofenceTransition";
  static final String EXTRA_REQUEST_IDS = "geofenceRequestIds";

  private final int transition;
  private final List<Geofence> triggeringGeofences = new ArrayList<>();

  private GeofencingEvent(Intent intent) {
    transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
    ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
    if (requestIds != null) {
      for (String requestId : requestIds) {
        // Each triggering fence carries only its request id, with zero coordinates and radius;
        // Play services hands back fences that keep their region.
        triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
      }
    }
  }

  public static GeofencingEvent fromIntent(Intent intent) {
    return new GeofencingEvent(intent);
  }

  public boolean hasError() {
    return transition == -1;
  }

  public int getGeofenceTransition() {
    return transition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return triggeringGeofences;
  }
}
