/*
 * React Native module registered under the name TalleLia that offers JavaScript one constant,
 * USER_ID, taken from preferences.getOrCreateUserId() on a LoclyPreferences built from the base
 * context.
 */
package tallelia;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.bralevan.LoclyPreferences;

import java.util.HashMap;
import java.util.Map;

public class TalleLia extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    private final LoclyPreferences preferences;

    public TalleLia(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        preferences = new LoclyPreferences(reactContext.getBaseContext());
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> dic = new HashMap<>();

        dic.put("USER_ID", preferences.getOrCreateUserId());

        return dic;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so changing it breaks callers.
        return "TalleLia";
    }
}
