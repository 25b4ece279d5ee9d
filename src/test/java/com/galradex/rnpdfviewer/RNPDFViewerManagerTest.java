/*
 * Checks that RNPDFViewerManager's filePath prop loads that file into a PDFView, and that a null
 * filePath keeps the file that was loaded before. The manager is taken from the host, where it is
 * the only view manager.
 */
package com.galradex.rnpdfviewer;

import com.bralevan.AppTest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RNPDFViewerManagerTest extends AppTest {
  @Test
  public void theFilePathPropLoadsThatFile() {
    RNPDFViewerManager manager = (RNPDFViewerManager) app().getReactNativeHost().getReactInstanceManager().getViewManagers().get(0);
    // The view is created with a themed context built from React's context and the running
    // activity.
    PDFView view = manager.createView(new ThemedReactContext((ReactApplicationContext) react, activity.get()));
    WritableMap props = Arguments.createMap();
    props.putString("filePath", "/sdcard/guides/museum.pdf");
    manager.updateProperties(view, props);
    assertEquals(new File("/sdcard/guides/museum.pdf"), view.getDocument());

    // The same map is reused, so the null replaces the path, and the view keeps its earlier
    // document.
    props.putNull("filePath");
    manager.updateProperties(view, props);
    assertEquals(new File("/sdcard/guides/museum.pdf"), view.getDocument());
  }
}
