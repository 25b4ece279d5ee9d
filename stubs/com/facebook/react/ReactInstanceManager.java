package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager, the host's part without a JS runtime: it
 * creates one ReactApplicationContext on the application with every native module and view
 * manager of every package, and passes the activity's resume and pause on to that context.
 */
public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final List<ViewManager> viewManagers = new ArrayList<>();
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /**
   * Creates the context and the packages' modules once; later calls do nothing. It runs at
   * once on the caller's thread.
   */
  public void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    currentReactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(currentReactContext)) {
        currentReactContext.addNativeModule(module);
      }
      viewManagers.addAll(reactPackage.createViewManagers(currentReactContext));
    }
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public List<ViewManager> getViewManagers() {
    return viewManagers;
  }

  public void onHostResume(Activity activity) {
    currentReactContext.onHostResume(activity);
  }

  public void onHostPause() {
    currentReactContext.onHostPause();
  }
}
