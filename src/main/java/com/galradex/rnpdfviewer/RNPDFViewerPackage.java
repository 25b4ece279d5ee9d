/*
 * Registers the PDF viewer with React Native: it adds no native modules and one view manager, a
 * new RNPDFViewerManager built on each createViewManagers call.
 */
package com.galradex.rnpdfviewer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNPDFViewerPackage implements ReactPackage {


	@Override
	public List<NativeModule> createNativeModules( ReactApplicationContext reactContext) {
		return new ArrayList<>();
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Arrays.<ViewManager>asList(
				new RNPDFViewerManager()
		);
	}
}
