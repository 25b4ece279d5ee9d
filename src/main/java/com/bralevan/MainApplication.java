/*
 * Application entry point that builds the React Native host. It installs MultiDex before anything
 * else loads, supplies the file provider authority used by the share module, and lists the native
 * packages whose modules JavaScript can call. In onCreate, the MainBeaconApplication superclass's
 * startup runs first, then SoLoader is initialized for native libraries. The host is created once
 * per application instance and handed out through getReactNativeHost.
 */
package com.bralevan;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import cl.json.RNSharePackage;
import cl.json.ShareApplication;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.aakashns.reactnativedialogs.ReactNativeDialogsPackage;
import com.agontuk.RNFusedLocation.RNFusedLocationPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.galradex.rnibookswidgets.RNIBooksWidgetsPackage;
import com.galradex.rnlocalcacheserver.RNLocalCacheServerPackage;
import com.galradex.rnpdfviewer.RNPDFViewerPackage;
import com.galradex.rnplatformintegrationandroid.RNPlatformIntegrationAndroidPackage;
import com.galradex.rnunzip.RNUnzipPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.i18n.reactnativei18n.ReactNativeI18n;
import com.idehub.GoogleAnalyticsBridge.GoogleAnalyticsBridgePackage;
import com.image.zoom.ReactImageZoom;
import com.joshblour.reactnativeheading.ReactNativeHeadingPackage;
import com.marcshilling.idletimer.IdleTimerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.rnfs.RNFSPackage;
import com.rnimmersive.RNImmersivePackage;
import com.viromedia.bridge.ReactViroPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import midelio.MideLioRNBridgePackage;

import loclyapp.LoclyAppPackage;

import valbenor.ValbeNorPackage;

import zalvavio.ZalvaVioPackage;

import lanvevio.LoclyNotificationPackage;

import tallelia.TalleLiaPackage;

import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends MainBeaconApplication implements ReactApplication, ShareApplication {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can be
    // loaded once app code starts.
    MultiDex.install(this);
  }

  @Override
  public String getFileProviderAuthority() {
    // Resolves to "com.bralevan.provider".
    return Constants.PACKAGE_NAME + ".provider";
  }

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Returning false turns off developer support, so the JavaScript bundle is loaded from
          // the app itself rather than a development server, and the dev menu is unavailable.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list, and the
          // conditional add below would otherwise throw UnsupportedOperationException.
          // MainReactPackage supplies React Native's core modules.
          List<ReactPackage> packages = new ArrayList<>(
            Arrays.asList(
              new MainReactPackage(),
              new VectorIconsPackage(),
              new RNIBooksWidgetsPackage(),
              new RNCameraPackage(),
              new MapsPackage(),
              new RNFSPackage(),
              new RNLocalCacheServerPackage(),
              new ZalvaVioPackage(),
              new RNUnzipPackage(),
              new RNPlatformIntegrationAndroidPackage(),
              new ReactNativeDialogsPackage(),
              new ReactVideoPackage(),
              new IdleTimerPackage(),
              new ReactImageZoom(),
              new OrientationPackage(),
              new LoclyNotificationPackage(),
              new TalleLiaPackage(),
              new LoclyAppPackage(),
              new ValbeNorPackage(),
              new GoogleAnalyticsBridgePackage(),
              new RNViewShotPackage(),
              new RNSharePackage(),
              new RNPDFViewerPackage(),
              new ReactNativeHeadingPackage(),
              new MideLioRNBridgePackage(),
              new ReactNativeI18n(),
              new RNImmersivePackage(),
              new LinearGradientPackage(),
              new RNFetchBlobPackage(),
              new RNFusedLocationPackage()

            )
          );

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Viro package is added only on API 23 or newer, so on older devices its modules
            // are absent from JavaScript.
            packages.add(new ReactViroPackage(ReactViroPackage.ViroPlatform.GVR));
          }

          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // Names "index" as the bundle's entry module that the host runs.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before React Native loads its native libraries; false means no exopackage native
    // libraries are expected.
    SoLoader.init(this, /* native exopackage */ false);
  }
}
