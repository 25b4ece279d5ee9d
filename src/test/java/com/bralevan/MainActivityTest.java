/*
 * Checks how MainActivity handles the "locly.link" extra and what it broadcasts on pause and
 * resume, driving the activity that AppTest set up and resumed. A link opens as an ACTION_VIEW
 * intent in the app's scheme, whether it comes on a new intent or at creation. The broadcasts go
 * through the support library's local broadcast manager, which AppTest resets after each test.
 */
package com.bralevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
  /**
   * Hands the running activity a new intent carrying the link and returns the activity it then
   * started, or null if it started none; each call takes one intent off Robolectric's started
   * queue, so calls don't see each other's results.
   */
  private Intent openedOnNewIntent(String link) {
    activity.newIntent(new Intent(app(), MainActivity.class).putExtra("locly.link", link));
    return shadowOf(activity.get()).getNextStartedActivity();
  }

  @Test
  public void opensANotificationsLinkInTheAppsScheme() {
    // A link already in the app's scheme is opened unchanged.
    Intent opened = openedOnNewIntent("bralevan://venue/42");
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("bralevan://venue/42", opened.getDataString());
    // A bare path gets the app's scheme put in front of it, while a link in another scheme opens
    // nothing.
    assertEquals("bralevan://venue/7", openedOnNewIntent("venue/7").getDataString());
    assertNull(openedOnNewIntent("https://example.com/venue/7"));

    // An activity built from a launch intent with the extra opens the link during create alone,
    // with no resume.
    Intent launch = new Intent(app(), MainActivity.class).putExtra("locly.link", "tour/1");
    MainActivity created = Robolectric.buildActivity(MainActivity.class, launch).create().get();
    assertEquals("bralevan://tour/1", shadowOf(created).getNextStartedActivity().getDataString());
  }

  @Test
  public void broadcastsResumeAndPause() {
    final List<String> actions = new ArrayList<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        actions.add(intent.getAction());
      }
    };
    // One receiver listens for both actions, so the list records the order in which they arrive.
    LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(Intents.MAIN_ACTIVITY_PAUSE));
    LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(Intents.MAIN_ACTIVITY_RESUME));
    // Setup left the activity resumed, so this pause gives the first broadcast and the expected
    // order is pause, then resume.
    activity.pause();
    // Local broadcasts are delivered on the main looper, so they reach the receiver only once it
    // runs.
    idle();
    assertFalse(MainActivity.isActivityVisible());
    activity.resume();
    idle();
    assertEquals(Arrays.asList(Intents.MAIN_ACTIVITY_PAUSE, Intents.MAIN_ACTIVITY_RESUME), actions);
  }
}
