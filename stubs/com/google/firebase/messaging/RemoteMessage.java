package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: the notification and the data that a caller acting
 * for Firebase gives it.
 */
public class RemoteMessage {
  /**
   * The visible part of a push message.
   */
  public static class Notification {
    private final String title;
    private final String body;
    private final String sound;

    public Notification(String title, String body, String sound) {
      this.title = title;
      this.body = body;
      this.sound = sound;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }

    public String getSound() {
      return sound;
    }
  }

  private final Notification notification;
  private final Map<String, String> data;

  public RemoteMessage(Notification notification, Map<String, String> data) {
    this.notification = notification;
    this.data = data;
  }

  public Notification getNotification() {
    return notification;
  }

  public Map<String, String> getData() {
    return data;
  }
}
