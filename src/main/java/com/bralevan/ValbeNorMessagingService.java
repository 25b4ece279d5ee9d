/*
 * Turns each incoming Firebase message into a JSON string and broadcasts it locally under
 * SHOW_FOREGROUND_NOTIFICATION, leaving display to whichever receiver listens. Title, body and a
 * sound flag come from the notification part. Link and timing values come from "locly." data keys.
 */
package com.bralevan;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValbeNorMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage message) {
    sendNotification(message);
  }

  private void sendNotification(RemoteMessage message) {
    RemoteMessage.Notification notification = message.getNotification();
    Map<String, String> data = message.getData();
    JSONObject notificationJson = new JSONObject();

    try {
      // A data-only message has no notification part, and then only its data keys are sent.
      if (notification != null) {
        notificationJson.put("title", notification.getTitle());
        notificationJson.put("body", notification.getBody());
        // Only whether a sound was named is kept, as a boolean.
        notificationJson.put("sound", notification.getSound() != null);
      }

      if (data.get("locly.link") != null) { notificationJson.put("link", data.get("locly.link")); }
      // Timing values arrive as strings and are stored as integers, so "5" becomes 5.
      if (data.get("locly.autoCloseSecs") != null) { notificationJson.put("autoCloseSecs", Integer.parseInt(data.get("locly.autoCloseSecs"))); }
      if (data.get("locly.autoNavigateSecs") != null) { notificationJson.put("autoNavigateSecs", Integer.parseInt(data.get("locly.autoNavigateSecs"))); }
    } catch (JSONException error) {
      // If building the JSON fails, no broadcast is sent.
      return;
    }

    Intent intent = new Intent();
    intent.setAction(Intents.SHOW_FOREGROUND_NOTIFICATION);
    intent.putExtra("notificationJson", notificationJson.toString());
    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
  }
}
