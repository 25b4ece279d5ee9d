package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id, whose push service can't be reached here. It has no
 * token until a caller acting for Firebase issues one.
 */
public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();
  private volatile String token;

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  public String getToken() {
    return token;
  }

  /**
   * What Firebase does when it gives the app a new token; null takes it back.
   */
  public void issueToken(String token) {
    this.token = token;
  }
}
