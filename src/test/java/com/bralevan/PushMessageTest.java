/*
 * Feeds Firebase messages to ValbeNorMessagingService and checks the map it sends to JS as a
 * "showActiveNotification" event. The title, body and sound come from the notification part, and
 * the link and timer seconds from the data part. The token is then read back through the ValbeNor
 * module's callback.
 */
package com.bralevan;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import valbenor.ValbeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PushMessageTest extends AppTest {
  /**
   * A new service is built for each message, and only the last event of that name is returned, so
   * events from earlier messages don't get in the way.
   */
  private ReadableMap received(RemoteMessage.Notification notification, Map<String, String> data) {
    ValbeNorMessagingService service = Robolectric.buildService(ValbeNorMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage(notification, data));
    idle();
    return (ReadableMap) events("showActiveNotification").get(events("showActiveNotification").size() - 1);
  }

  private Object firebaseInstanceId() {
    // The outer array lets the lambda store the callback's arguments, and the read afterwards
    // needs the callback to have run before the call returns.
    Object[][] reply = new Object[1][];
    module(ValbeNor.class).firebaseInstanceId(args -> reply[0] = args);
    return reply[0][0];
  }

  @Test
  public void aPushMessageReachesJSAndValbeNorGivesTheToken() {
    Map<String, String> data = new HashMap<>();
    data.put("locly.link", "venue/1");
    data.put("locly.autoCloseSecs", "5");
    data.put("locly.autoNavigateSecs", "3");
    ReadableMap shown = received(new RemoteMessage.Notification("Title", "Body", "default"), data);
    assertEquals("Title", shown.getString("title"));
    assertEquals("Body", shown.getString("body"));
    // A sound name such as "default" gives sound true, and the next message, which has none, gives
    // false.
    assertTrue(shown.getBoolean("sound"));
    assertEquals("venue/1", shown.getString("link"));
    // The data strings "5" and "3" reach JS as numbers, not strings.
    assertEquals(ReadableType.Number, shown.getType("autoCloseSecs"));
    assertEquals(5, shown.getInt("autoCloseSecs"));
    assertEquals(3, shown.getInt("autoNavigateSecs"));
    shown = received(new RemoteMessage.Notification("Title", "Body", null), new HashMap<String, String>());
    assertFalse(shown.getBoolean("sound"));
    assertFalse(shown.hasKey("link"));
    // A data-only message has no notification part.
    shown = received(null, data);
    assertEquals("venue/1", shown.getString("link"));
    assertFalse(shown.hasKey("title"));

    // Setup issued a null token, which reaches JS as the empty string.
    assertEquals("", firebaseInstanceId());
    // A token issued later shows up on the next call, so the token is read on each call.
    FirebaseInstanceId.getInstance().issueToken("token-2");
    assertEquals("token-2", firebaseInstanceId());
  }
}
