/*
 * Checks the analytics events posted to the collection URL and the Firebase screen set through
 * MideLioRNBridge. The first test traces a geolocation event and a closest-beacon event and the
 * fields they share. The second checks that nothing is posted while analytics is off or no id is
 * set, and that an unchanged closest beacon is not posted twice. Bodies are read back in posting
 * order, so each assertion relies on the earlier bodies having been consumed.
 */
package midelio;

import com.bralevan.AppTest;
import com.bralevan.Constants;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import lanvevio.LoclyNotification;

import org.json.JSONObject;
import org.junit.Test;

import tallelia.TalleLia;

import static org.junit.Assert.assertEquals;

public class MideLioTest extends AppTest {
  private JSONObject nextAnalytics() throws Exception {
    return new JSONObject(server.next(Constants.LOCLY_ANALYTICS_COLLECTION_URL));
  }

  private void rangeClosest(String uuid, int... minors) {
    // Ranges two beacons with major 5: the first minor at RSSI -30 and the second at -15. The
    // tests expect the second, stronger one to count as closest, so minors 1 and 2 give a hash
    // ending in :5:2.
    app().didRangeBeaconsInRegion(Arrays.asList(beacon(uuid, 5, minors[0], -30), beacon(uuid, 5, minors[1], -15)), region(uuid));
  }

  @Test
  public void tracksGeolocationTheClosestBeaconAndTheScreen() throws Exception {
    MideLioRNBridge mideLio = module(MideLioRNBridge.class);
    mideLio.setAnalyticsEnabled(true);
    mideLio.setGoogleAnalyticsId("UA-1");
    module(LoclyNotification.class).setVirtualAppId("museum");
    mideLio.trackGeolocation("u4pruyd", 52.5f, 13.4f);
    JSONObject geolocation = nextAnalytics();
    assertEquals("geolocation", geolocation.getString("type"));
    assertEquals("u4pruyd:0:0", geolocation.getString("locationHash"));
    assertEquals("bralevan", geolocation.getString("appId"));
    assertEquals("museum", geolocation.getString("virtualAppId"));
    assertEquals("", geolocation.getString("language"));
    Object userId = module(TalleLia.class).getConstants().get("USER_ID");
    assertEquals(userId, geolocation.getString("userId"));
    assertEquals(userId, module(TalleLia.class).getConstants().get("USER_ID"));

    rangeClosest(UUID_A, 1, 2);
    JSONObject closest = nextAnalytics();
    assertEquals("ibeaconClosest", closest.getString("type"));
    assertEquals(UUID_A.toUpperCase() + ":5:2", closest.getString("beaconHash"));

    mideLio.trackFirebaseViewItem("venue", "Café Bar", "42");
    idle();
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app());
    // In Café Bar, both the é and the space become underscores. The screen class is the
    // upper-cased item type, a dash and the id.
    assertEquals("Caf__Bar", analytics.getScreenName());
    assertEquals("VENUE-42", analytics.getScreenClass());
  }

  @Test
  public void postsNothingWhileOffOrWithoutAnIdAndNoRepeatedClosestBeacon() throws Exception {
    MideLioRNBridge mideLio = module(MideLioRNBridge.class);
    mideLio.setGoogleAnalyticsId("UA-1");
    mideLio.trackGeolocation("off", 0, 0);
    mideLio.setAnalyticsEnabled(true);
    mideLio.setGoogleAnalyticsId(null);
    mideLio.trackGeolocation("noId", 0, 0);
    mideLio.setGoogleAnalyticsId("UA-1");
    rangeClosest(UUID_B, 1, 2);
    rangeClosest(UUID_B, 1, 2);
    rangeClosest(UUID_B, 2, 3);
    mideLio.trackGeolocation("on", 0, 0);
    // The first geolocation came while analytics was off and the second with no id, so neither was
    // posted. The repeated identical ranging was skipped too, which leaves two beacon hashes and
    // then the on location.
    assertEquals(UUID_B.toUpperCase() + ":5:2", nextAnalytics().getString("beaconHash"));
    assertEquals(UUID_B.toUpperCase() + ":5:3", nextAnalytics().getString("beaconHash"));
    assertEquals("on:0:0", nextAnalytics().getString("locationHash"));

    mideLio.trackFirebaseViewItem("venue", "Shown", "1");
    idle();
    // The screen name staying Shown shows that a bridge built on a new context does not change it.
    new MideLioRNBridge(new ReactApplicationContext(app())).trackFirebaseViewItem("venue", "Hidden", "2");
    idle();
    assertEquals("Shown", FirebaseAnalytics.getInstance(app()).getScreenName());
  }
}
