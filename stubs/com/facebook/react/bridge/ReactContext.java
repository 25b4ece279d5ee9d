package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's ReactContext, without a JS runtime. It holds the native modules
 * that the host created, passes the activity's resume and pause to its lifecycle listeners, and
 * keeps in order each event sent to JS, where a caller acting for JS reads them.
 */
public class ReactContext extends ContextWrapper {
  /**
   * One event sent through RCTDeviceEventEmitter.
   */
  public static class Event {
    public final String name;
    public final Object data;

    Event(String name, Object data) {
      this.name = name;
      this.data = data;
    }
  }

  private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final List<Event> emittedEvents = new CopyOnWriteArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getClass(), module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    return moduleClass.cast(nativeModules.get(moduleClass));
  }

  /**
   * The context exists only once the host has created it, so this is always true.
   */
  public boolean hasActiveCatalystInstance() {
    return true;
  }

  /**
   * Only RCTDeviceEventEmitter is served; each emit is kept as an Event.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
        (eventName, data) -> emittedEvents.add(new Event(eventName, data));
    return jsInterface.cast(emitter);
  }

  public List<Event> getEmittedEvents() {
    return emittedEvents;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }
}
