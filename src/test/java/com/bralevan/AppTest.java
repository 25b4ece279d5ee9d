package com.bralevan;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import appserver.AppServer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
  protected AppServer server;
  protected ActivityController<MainActivity> activity;
  protected ReactContext react;

  @Before
  public void startApp() throws Exception {
    // ServerRunner reads standard input once, which is empty on Android.
    System.setIn(new ByteArrayInputStream(new byte[0]));
    server = AppServer.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    react = app().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    idle();
  }

  @After
  public void stopApp() throws Exception {
    server.stop();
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
