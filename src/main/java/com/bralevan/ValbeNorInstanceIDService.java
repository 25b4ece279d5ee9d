package com.bralevan;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class ValbeNorInstanceIDService extends FirebaseInstanceIdService {
  /**
   * Called when a new token for the default Firebase project is generated.
   */
  @Override
  public void onTokenRefresh() {
    // The broadcast carries no token, so REFRESH_FIREBASE_TOKEN receivers must read the current
    // token themselves.
    Intent intent = new Intent();
    intent.setAction(Intents.REFRESH_FIREBASE_TOKEN);
    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
  }
}
