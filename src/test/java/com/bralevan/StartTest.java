/*
 * Checks that the start done in AppTest leaves the activity visible and the React host holding the
 * module of each of the app's own packages, each found by its class and checked by the name JS
 * knows it by. It also checks that the host has exactly one view manager, the PDF viewer's.
 */
package com.bralevan;

import com.facebook.react.uimanager.ViewManager;
import com.galradex.rnlocalcacheserver.RNLocalCacheServer;
import com.galradex.rnpdfviewer.RNPDFViewerManager;
import com.galradex.rnplatformintegrationandroid.RNPlatformIntegrationAndroid;
import com.galradex.rnunzip.RNUnzip;

import java.util.List;

import lanvevio.LoclyNotification;
import midelio.MideLioRNBridge;
import tallelia.TalleLia;
import valbenor.ValbeNor;
import zalvavio.ZalvaVio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
  @Test
  public void theHostCreatesEveryModuleOfTheAppsOwnPackages() {
    assertTrue(MainActivity.isActivityVisible());
    assertEquals("ZalvaVio", module(ZalvaVio.class).getName());
    assertEquals("LoclyNotification", module(LoclyNotification.class).getName());
    // The name JS sees can differ from the class name, as "MideLio" shows for MideLioRNBridge.
    assertEquals("MideLio", module(MideLioRNBridge.class).getName());
    assertEquals("ValbeNor", module(ValbeNor.class).getName());
    assertEquals("TalleLia", module(TalleLia.class).getName());
    assertEquals("RNLocalCacheServer", module(RNLocalCacheServer.class).getName());
    assertEquals("RNPlatformIntegrationAndroid", module(RNPlatformIntegrationAndroid.class).getName());
    assertEquals("RNUnzip", module(RNUnzip.class).getName());
    List<ViewManager> viewManagers = app().getReactNativeHost().getReactInstanceManager().getViewManagers();
    // The module packages all return empty view manager lists, which leaves the PDF viewer's
    // manager as the only one.
    assertEquals(1, viewManagers.size());
    assertTrue(viewManagers.get(0) instanceof RNPDFViewerManager);
  }
}
