/*
 * Gives JavaScript the current Firebase instance-id token through a callback, as
 * NativeModules.ValbeNor.firebaseInstanceId.
 */
package valbenor;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.iid.FirebaseInstanceId;

public class ValbeNor extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public ValbeNor(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @ReactMethod
    public void firebaseInstanceId(Callback callback) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A null token, for example when none has been issued yet, is passed to the callback as an
        // empty string, so JS always gets a string.
        callback.invoke(token == null ? "" : token);
    }

    @Override
    public String getName() {
        return "ValbeNor";
    }
}
