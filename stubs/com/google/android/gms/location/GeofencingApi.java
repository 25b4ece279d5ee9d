package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing. It keeps the fences that are added, each with
 * the PendingIntent it was added with, until they are removed; a caller acting for the device
 * crosses a kept fence, which sends that PendingIntent.
 */
public class GeofencingApi {
  private final Map<String, Geofence> geofences = new LinkedHashMap<>();
  private final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();

  public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
    for (Geofence geofence : request.getGeofences()) {
      geofences.put(geofence.getRequestId(), geofence);
      pendingIntents.put(geofence.getRequestId(), pendingIntent);
    }
  }

  public void removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
    for (String requestId : geofenceRequestIds) {
      geofences.remove(requestId);
      pendingIntents.remove(requestId);
    }
  }

  /**
   * The kept fences by request id.
   */
  public Map<String, Geofence> getGeofences() {
    return geofences;
  }

  /**
   * The device crosses a kept fence: its PendingIntent is sent with the transition and the
   * fence, as GeofencingEvent.fromIntent reads them.
   */
  public void cross(Context context, String requestId, int transition) throws PendingIntent.CanceledException {
    ArrayList<String> requestIds = new ArrayList<>();
    requestIds.add(requestId);
    Intent event = new Intent()
        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
    pendingIntents.get(requestId).send(context, 0, event);
  }
}
