/*
 * Checks that the push registration client is posted again after app start, a Firebase token
 * refresh, a notification language change and a virtual app id change. Each step reads the next
 * posted body and asserts on its client object, so the steps depend on one registration arriving
 * per trigger, in order. The user id must stay the same across registrations.
 */
package lanvevio;

import com.bralevan.AppTest;
import com.bralevan.Constants;
import com.bralevan.ValbeNorInstanceIDService;
import com.facebook.react.bridge.Arguments;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoclyNotificationTest extends AppTest {
  private JSONObject nextRegistration() throws Exception {
    // Parses the next body posted to the registration URL and returns its client object.
    return new JSONObject(server.next(Constants.NOTIFICATION_REGISTER_URL)).getJSONObject("client");
  }

  @Test
  public void registersOnStartTokenRefreshNewLanguageAndNewVirtualApp() throws Exception {
    JSONObject client = nextRegistration();
    String userId = client.getString("userId");
    assertEquals("bralevan", client.getString("appId"));
    assertEquals("", client.getString("virtualAppId"));
    assertEquals(0, client.getJSONArray("topics").length());
    assertEquals("firebase", client.getString("type"));
    // The first registration is sent at start, before any Firebase token exists, so it has no
    // token field.
    assertFalse(client.has("token"));

    FirebaseInstanceId.getInstance().issueToken("token-1");
    Robolectric.buildService(ValbeNorInstanceIDService.class).create().get().onTokenRefresh();
    idle();
    client = nextRegistration();
    assertEquals("token-1", client.getString("token"));
    assertEquals(userId, client.getString("userId"));

    LoclyNotification notification = module(LoclyNotification.class);
    notification.setNotificationLanguage("fr", Arguments.createArray());
    idle();
    assertEquals("lang:fr", nextRegistration().getJSONArray("topics").getString(0));

    // Setting the same language again along with a new virtual app id checks that the later
    // registration still carries the lang:fr topic.
    notification.setNotificationLanguage("fr", Arguments.createArray());
    notification.setVirtualAppId("museum");
    idle();
    client = nextRegistration();
    assertEquals("museum", client.getString("virtualAppId"));
    assertEquals("lang:fr", client.getJSONArray("topics").getString(0));
  }
}
