/*
 * Exposes a React Native module that starts and tracks local CachedWebServer instances, each keyed
 * by a random UUID string handed back to JavaScript. startServer resolves a storage root from its
 * arguments, builds and starts a server, and only then stores it in serverInstances. The other
 * methods look up that id and report "Unknown Server Id" when it is absent. Every method answers
 * through one callback, error first and result map second. Calls that take an id therefore only
 * succeed after a successful startServer and before the matching stopServer, which removes the id.
 */
package com.galradex.rnlocalcacheserver;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RNLocalCacheServer extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    /**
     * Live servers by id; an entry exists only between a successful start and the stopServer call
     * for that id.
     */
    public HashMap<String, CachedWebServer> serverInstances = new HashMap<>();

    public RNLocalCacheServer(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNLocalCacheServer";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        // Each storage name maps to itself, so JavaScript can pass these values straight back as
        // storageLocation in startServer.
        Map<String, Object> storage = new HashMap<>();
        storage.put("caches", "caches");
        storage.put("documents", "documents");
        storage.put("temp", "temp");
        constants.put("storageLocations", storage);

        return constants;
    }

    @ReactMethod
    public void startServer(ReadableMap args, final Callback callback) {
        //parse arguments
        String storageLocation = args.getString("storageLocation");
        String directory = args.getString("directory");
        String bundle = args.getString("bundle");
        ReadableMap resolver = args.getMap("resolver");

        // Only "documents" selects the files directory; "caches", "temp" and any other value all
        // resolve to the cache directory.
        File rootCache;

        //find file system directory
        if (storageLocation.equals("caches"))
            rootCache = getReactApplicationContext().getCacheDir();
        else if (storageLocation.equals("documents"))
            rootCache = getReactApplicationContext().getFilesDir();
        else if (storageLocation.equals("temp"))
            rootCache = getReactApplicationContext().getCacheDir();
        else
            rootCache = getReactApplicationContext().getCacheDir();

        // apply cache sub-directory if one is provided
        if (directory != null)
            rootCache = new File(rootCache, directory);
        else
            rootCache = null;

        // A null directory leaves rootCache null, so the server gets no root and rootCachePath
        // comes back null; otherwise the root is a subfolder, e.g. new File(cacheDir, "images").
        // Each start gets a fresh UUID, so repeated starts with the same arguments create separate
        // entries.
        String id = String.valueOf(UUID.randomUUID());

        CachedWebServer currentInstance = new CachedWebServer(reactContext.getAssets(), rootCache, bundle, resolver);

        // If start fails, the callback gets an error string and the instance is never stored, so
        // JavaScript receives no id for it.
        try {
            currentInstance.start();
        } catch (IOException e) {
            callback.invoke("Error Starting Server (IOException)", null);
            return;
        }

        this.serverInstances.put(id, currentInstance);

        WritableMap response = Arguments.createMap();
        response.putString("id", id);

        String path = null;
        if (rootCache != null)
            path = rootCache.getPath();

        response.putString("rootCachePath", path);
        // The port comes from the started instance rather than from the caller's arguments.
        response.putInt("port", currentInstance.getListeningPort());
        callback.invoke(null, response);
    }

    @ReactMethod
    public void stopServer(String id, final Callback callback) {
        if( serverInstances.containsKey(id) ) {
            CachedWebServer currentInstance = serverInstances.get(id);
            // The server is stopped before its entry is removed; success is reported as an empty
            // map.
            currentInstance.stop();
            serverInstances.remove(id);
            callback.invoke(null, Arguments.createMap());
        }
        else {
            callback.invoke("Unknown Server Id", null);
        }
    }

    @ReactMethod
    public void localFileInfo(String id, String filename, final Callback callback) {
        if(  serverInstances.containsKey(id) ) {
            CachedWebServer currentInstance = serverInstances.get(id);
            // The server computes the two paths and their existence flags; the four keys are
            // copied one by one into a WritableMap for the callback.
            HashMap<String, Object> fileInfo = currentInstance.localFileInfo(filename);

            WritableMap response = Arguments.createMap();
            response.putString("bundlePath", (String)fileInfo.get("bundlePath"));
            response.putBoolean("bundlePathExists", (Boolean)fileInfo.get("bundlePathExists"));
            response.putString("documentPath", (String)fileInfo.get("documentPath"));
            response.putBoolean("documentPathExists", (Boolean)fileInfo.get("documentPathExists"));
            callback.invoke(null, response);
        }
        else {
            callback.invoke("Unknown Server Id", null);
        }
    }

    @ReactMethod
    public void copyFileFromBundleToDocuments(String id, String filename, final Callback callback) {
        if( serverInstances.containsKey(id) ) {
            CachedWebServer currentInstance = serverInstances.get(id);
            // The exception is kept and the callback is invoked once after the try, with the
            // exception's toString() as the error on failure.
            IOException excep = null;
            try {
                currentInstance.copyFileFromBundleToDocuments(filename);
            } catch (IOException e) {
                excep = e;
            }
            if (excep == null)
                callback.invoke(null, Arguments.createMap());
            else
                callback.invoke(excep.toString(), null);
        }
        else {
            callback.invoke("Unknown Server Id", null);
        }
    }
}
