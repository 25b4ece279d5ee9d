/*
 * Exposes MideLio's settings and two tracking calls to JavaScript, and publishes the three
 * dimension keys as nested constants. Each ReactMethod passes the module's preferences and the
 * base context to the singleton and drops MideLio's boolean results, so JS gets no feedback.
 */
package midelio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.bralevan.LoclyPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * React Native module that forwards JS calls to the MideLio singleton. It uses its own
 * LoclyPreferences built on the app's base context.
 */
public class MideLioRNBridge extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    private final LoclyPreferences preferences;

    public MideLioRNBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        // Created once per module instance and reused by every call, so settings stored here are
        // the ones the tracking calls read.
        this.preferences = new LoclyPreferences(reactContext.getBaseContext());
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Map<String, Object> googleAnalytics = new HashMap<>();
        Map<String, Object> customDimensions = new HashMap<>();

        customDimensions.put("MODEL_TYPE", MideLio.GA_DIMENSION_MODEL_TYPE_KEY);
        customDimensions.put("MODEL_ID", MideLio.GA_DIMENSION_MODEL_ID_KEY);
        customDimensions.put("FIREBASE", MideLio.GA_DIMENSION_MODEL_FIREBASE_KEY);

        googleAnalytics.put("CUSTOM_DIMENSIONS", customDimensions);
        constants.put("GOOGLE_ANALYTICS", googleAnalytics);

        return constants;
    }

    @ReactMethod
    public void setGoogleAnalyticsId(String googleAnalyticsId) {
        MideLio.getInstance().setGoogleAnalyticsId(this.preferences, googleAnalyticsId);
    }

    @ReactMethod
    public void setAnalyticsEnabled(boolean enabled) {
        MideLio.getInstance().setAnalyticsEnabled(this.preferences, enabled);
    }

    @ReactMethod
    public void trackFirebaseViewItem(String type, String name, String pid) {
        // getCurrentActivity can be null when no activity is in front; MideLio then returns
        // without tracking.
        MideLio.getInstance().trackFirebaseViewItem(reactContext.getBaseContext(), this.preferences, getCurrentActivity(), type, name, pid);
    }

    @ReactMethod
    public void trackGeolocation(String locationHash, float latitude, float longitude) {
        // The coordinates are forwarded, but MideLio does not put them in the posted payload.
        MideLio.getInstance().trackGeolocation(reactContext.getBaseContext(), this.preferences, locationHash, latitude, longitude);
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.MideLio.
        return "MideLio";
    }
}
