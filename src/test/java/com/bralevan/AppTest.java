package com.bralevan;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import appserver.AppServer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import util.RNJSON;

import zalvavio.ZalvaVio;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the README's start command does: the app's server, then MainApplication and
 * MainActivity created and resumed, the host creating the modules. Tests play JS through the
 * modules that the host created and read the events sent to JS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected static final String UUID_A = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
  protected static final String UUID_B = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

  protected AppServer server;
  protected ActivityController<MainActivity> activity;
  protected ReactContext react;
  private int configs;

  @Before
  public void startApp() throws Exception {
    FirebaseInstanceId.getInstance().issueToken(null);
    server = AppServer.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    react = app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    idle();
  }

  @After
  public void stopApp() throws Exception {
    server.stop();
    if (MainActivity.isActivityVisible()) {
      // A pause stops the beacon emitter's timer, which would outlive the test.
      activity.pause();
      idle();
    }
    // The support library's broadcast manager outlives Robolectric's application: the next
    // test's app gets a new one.
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  protected static MainApplication app() {
    return (MainApplication) RuntimeEnvironment.getApplication();
  }

  protected <T extends NativeModule> T module(Class<T> moduleClass) {
    return react.getNativeModule(moduleClass);
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A beacon as the radio reports it; its distance in metres is a tenth of -rssi.
   */
  protected static Beacon beacon(String uuid, int major, int minor, int rssi) {
    Beacon.setDistanceCalculator((txPower, measuredRssi) -> -measuredRssi / 10.0);
    return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
        .setRssi(rssi).setTxPower(-59).build();
  }

  /**
   * The region that the app monitors for a UUID.
   */
  protected static Region region(String uuid) {
    return new Region(uuid + "_locly_discover_beacon", Identifier.parse(uuid), null, null);
  }

  /**
   * Registers a geo notification config of the items, keyed by id, under a new id, as JS does.
   */
  protected void register(String... items) throws JSONException {
    JSONObject config = new JSONObject();
    for (String item : items) {
      JSONObject json = new JSONObject(item);
      config.put(json.getString("id"), json);
    }
    module(ZalvaVio.class).registerGeoNotifications("config" + (++configs), RNJSON.jsonToWritableMap(config));
    idle();
  }

  /**
   * The data of each event of that name that was sent to JS, in order.
   */
  protected List<Object> events(String name) {
    List<Object> data = new ArrayList<>();
    for (ReactContext.Event event : react.getEmittedEvents()) {
      if (event.name.equals(name)) {
        data.add(event.data);
      }
    }
    return data;
  }
}
