package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client. The services live in the Play services app, which
 * can't run here: connect() connects at once and tells the connection callbacks.
 */
public class GoogleApiClient {
  /**
   * Told when the client connects or loses its connection.
   */
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  /**
   * Builds a client with the APIs it is to use and its callbacks.
   */
  public static class Builder {
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    public Builder(Context context) {
    }

    public Builder addApi(Object api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
      callbacks.add(listener);
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(callbacks);
    }
  }

  private final List<ConnectionCallbacks> callbacks;
  private boolean connected;

  private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
    this.callbacks = callbacks;
  }

  public void connect() {
    connected = true;
    for (ConnectionCallbacks callback : callbacks) {
      callback.onConnected(null);
    }
  }

  public boolean isConnected() {
    return connected;
  }
}
