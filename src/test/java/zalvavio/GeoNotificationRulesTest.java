/*
 * Checks which registered geo notification items fire when beacon regions are entered or left and
 * when beacons are ranged. In the foreground a firing item reaches JS as a showActiveNotification
 * event. In the background it is posted as a system notification, and the helpers read titles from
 * both. The tests cover language fallback, delayed exits, rate limits, active and inactive
 * filters, logic conditions, range distance and beacon exits.
 */
package zalvavio;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bralevan.AppTest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanvevio.LoclyNotification;

import org.altbeacon.beacon.MonitorNotifier;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeoNotificationRulesTest extends AppTest {
  /**
   * Shared start of an ibeacon enter item on UUID_A with limitSecs 0; callers append the rest and
   * close the brace.
   */
  private static final String REGION_A = "{type: 'ibeacon', event: 'enter', uuid: '" + UUID_A + "', limitSecs: 0, ";

  /**
   * The titles of the notifications sent to JS in the foreground.
   */
  private List<String> shown() {
    List<String> titles = new ArrayList<>();
    for (Object notification : events("showActiveNotification")) {
      titles.add(((ReadableMap) notification).getString("title"));
    }
    return titles;
  }

  /**
   * The titles of the system notifications posted in the background.
   */
  private List<String> posted() {
    List<String> titles = new ArrayList<>();
    NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
    }
    return titles;
  }

  private void enterRegion(String uuid) {
    // Reporting OUTSIDE first means every call ends with an OUTSIDE to INSIDE change, even when
    // the region was already entered.
    app().didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region(uuid));
    app().didDetermineStateForRegion(MonitorNotifier.INSIDE, region(uuid));
    idle();
  }

  private void exitRegion(String uuid) {
    app().didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region(uuid));
    idle();
  }

  private void range(int major, int minor, int rssi) {
    app().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID_A, major, minor, rssi)), region(UUID_A));
    idle();
  }

  private void setLanguage(String language) {
    WritableArray fallbacks = Arguments.createArray();
    // en is the only fallback, so an item without text in the chosen language uses its en text, as
    // the body Welcome shows under de.
    fallbacks.pushString("en");
    module(LoclyNotification.class).setNotificationLanguage(language, fallbacks);
    idle();
  }

  private void background() {
    // Pausing the activity is what switches firing from JS events to system notifications.
    activity.pause();
    idle();
  }

  @Test
  public void beaconsAndRegionsFireNotificationsInTheStoredLanguage() throws Exception {
    setLanguage("de");
    register("{id: 'beacon', type: 'ibeacon', event: 'enter', uuid: '" + UUID_A + "', major: 1, minor: 2,"
            + " title: {en: 'Hello', de: 'Hallo'}, body: {en: 'Welcome'}}",
        "{id: 'region', type: 'ibeacon', event: 'enter', uuid: '" + UUID_B + "', title: 'Region B'}",
        "{id: 'later', type: 'ibeacon', event: 'exit', uuid: '" + UUID_B + "', title: 'Later', afterSecs: 5}");
    enterRegion(UUID_B);
    assertEquals(Arrays.asList("Region B"), shown());

    background();
    range(1, 2, -15);
    assertEquals(Arrays.asList("Hallo"), posted());
    NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("Welcome", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

    exitRegion(UUID_B);
    assertEquals(1, posted().size());
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    // The exit item waits afterSecs 5 on a scheduled alarm, so Later is posted only when that
    // alarm fires. The JS events stay at the one from the region entry.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    idle();
    assertEquals(2, posted().size());
    assertTrue(posted().contains("Later"));
    assertEquals(1, shown().size());
  }

  @Test
  public void theRateLimitHoldsUntilLimitSecsOrANewChangedTime() throws Exception {
    register("{id: 'r', type: 'ibeacon', event: 'enter', uuid: '" + UUID_A + "', title: 'r', changedTime: 't1'}");
    enterRegion(UUID_A);
    enterRegion(UUID_A);
    // The rate limit holds back the second entry. Registering again with a new changedTime lets
    // the next entry fire, and limitSecs 0 lets one more fire with changedTime unchanged.
    assertEquals(1, shown().size());
    register("{id: 'r', type: 'ibeacon', event: 'enter', uuid: '" + UUID_A + "', title: 'r', changedTime: 't2'}");
    enterRegion(UUID_A);
    assertEquals(2, shown().size());
    register(REGION_A + "id: 'r', title: 'r', changedTime: 't2'}");
    enterRegion(UUID_A);
    assertEquals(3, shown().size());
  }

  @Test
  public void languagesAndActiveOrInactiveChooseWhatFires() throws Exception {
    setLanguage("en");
    register(REGION_A + "id: 'de', title: 'de', languages: ['de']}",
        REGION_A + "id: 'active', title: 'active', notifyWhenInactive: false}",
        REGION_A + "id: 'inactive', title: 'inactive', notifyWhenActive: false}");
    enterRegion(UUID_A);
    // Under en, the de-only item is skipped and the inactive-only item is held back in the
    // foreground.
    assertEquals(Arrays.asList("active"), shown());
    setLanguage("de");
    background();
    enterRegion(UUID_A);
    // In the background under de, active is not posted because its notifyWhenInactive is false.
    assertEquals(2, posted().size());
    assertTrue(posted().containsAll(Arrays.asList("de", "inactive")));
  }

  @Test
  public void logicConditionsReadTheValuesThatJSAndLogicItemsSet() throws Exception {
    register(REGION_A + "id: 'eq', title: 'eq', logic: [{key: 'k', type: 'equals', value: 'v'}]}",
        REGION_A + "id: 'ne', title: 'ne', logic: [{key: 'k', type: 'notequals', value: 'v'}]}",
        REGION_A + "id: 'lt', title: 'lt', logic: [{key: 't', type: 'timestamp_lt', value: 60000}]}",
        REGION_A + "id: 'gt', title: 'gt', logic: [{key: 't', type: 'timestamp_gt', value: 60000}]}",
        "{id: 'set', type: 'ibeacon_logic', event: 'enter', uuid: '" + UUID_B + "', key: 'visited', value: 'yes'}",
        "{id: 'get', type: 'ibeacon', event: 'exit', uuid: '" + UUID_B + "', title: 'get', limitSecs: 0,"
            + " logic: [{key: 'visited', type: 'equals', value: 'yes'}]}");
    enterRegion(UUID_A);
    // Before any value is stored, only notequals holds; equals and both timestamp conditions fail.
    assertEquals(Arrays.asList("ne"), shown());
    ZalvaVio zalvaVio = module(ZalvaVio.class);
    zalvaVio.setGeoNotificationLogicValue("k", "v");
    // Right after t is stamped, timestamp_lt 60000 holds and timestamp_gt 60000 does not.
    zalvaVio.setGeoNotificationLogicTimestamp("t");
    enterRegion(UUID_A);
    assertEquals(Arrays.asList("ne", "eq", "lt"), shown());

    exitRegion(UUID_B);
    assertEquals(3, shown().size());
    // The ibeacon_logic item sets visited to yes on entering UUID_B, so the exit that follows
    // fires get. The earlier exit, before that entry, fired nothing.
    enterRegion(UUID_B);
    exitRegion(UUID_B);
    assertEquals("get", shown().get(3));

    // After clearing, the next entry fires only ne, as before any value was set.
    module(LoclyNotification.class).clearFiredTimersAndLogic();
    enterRegion(UUID_A);
    assertEquals(Arrays.asList("ne"), shown().subList(4, shown().size()));
  }

  @Test
  public void rangeItemsFireForABeaconCloserThanTheirDistanceInTheForeground() throws Exception {
    register(REGION_A + "id: 'near', title: 'near', event: 'range', major: 1, minor: 2, closerThanMeters: 2}");
    // The beacon at RSSI -30 is not within closerThanMeters 2 and at -15 it is. In the background,
    // range items fire nothing, either to JS or as a notification.
    range(1, 2, -30);
    assertTrue(shown().isEmpty());
    range(1, 2, -15);
    assertEquals(Arrays.asList("near"), shown());
    background();
    range(1, 2, -15);
    assertEquals(1, shown().size());
    assertTrue(posted().isEmpty());
  }

  @Test
  public void aBeaconExitsWhenItsRegionIsLeftOrItIsNoLongerRanged() throws Exception {
    register(REGION_A + "id: 'gone', title: 'gone', event: 'exit', major: 1, minor: 2}");
    enterRegion(UUID_A);
    range(1, 2, -15);
    exitRegion(UUID_A);
    assertEquals(Arrays.asList("gone"), shown());

    range(1, 2, -15);
    // A beacon that is ranged and then no longer seen must exit on its own. The loop polls for up
    // to 15 seconds, sleeping and idling in turn, until the second gone arrives.
    long deadline = System.currentTimeMillis() + 15000;
    while (shown().size() < 2 && System.currentTimeMillis() < deadline) {
      Thread.sleep(200);
      idle();
    }
    assertEquals(Arrays.asList("gone", "gone"), shown());
  }
}
