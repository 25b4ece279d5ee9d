package com.viromedia.bridge;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for ViroReact's package.
 * It can't be built against the stand-in host, so it registers nothing.
 */
public class ReactViroPackage implements ReactPackage {
  /**
   * The platforms that the package can render for.
   */
  public enum ViroPlatform {
    GVR
  }

  public ReactViroPackage(ViroPlatform platform) {
  }
}
