package com.galradex.rnlocalcacheserver;

import android.content.res.AssetManager;

import com.facebook.react.bridge.ReadableMap;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Web server of cached files on the loopback address and a free port. A file is served from the
 * documents under rootCache when it is there, else from the bundle, a folder of the app's assets.
 * With no rootCache no file is a document.
 */
public class CachedWebServer extends NanoHTTPD {

    private final AssetManager assets;
    private final File rootCache;
    private final String bundle;
    private final ReadableMap resolver;

    public CachedWebServer(AssetManager assets, File rootCache, String bundle, ReadableMap resolver) {
        super("127.0.0.1", 0);
        this.assets = assets;
        this.rootCache = rootCache;
        this.bundle = bundle;
        this.resolver = resolver;
    }

    /**
     * The resolver maps a request path to the file name to serve, e.g. "/" to "index.html"; a
     * path that it doesn't name is served as itself. A file found nowhere gives 404.
     */
    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        String filename = resolver != null && resolver.hasKey(path)
                ? resolver.getString(path)
                : path.replaceFirst("^/", "");
        String mimeType = getMimeTypeForFile(filename);
        File document = documentFile(filename);
        try {
            if (document != null && document.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(document), document.length());
            }
            return newChunkedResponse(Response.Status.OK, mimeType, assets.open(bundlePath(filename)));
        } catch (IOException notFound) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    /**
     * Both paths of a file and whether each exists; documentPath is null without a rootCache.
     */
    public HashMap<String, Object> localFileInfo(String filename) {
        File document = documentFile(filename);
        HashMap<String, Object> fileInfo = new HashMap<>();
        fileInfo.put("bundlePath", bundlePath(filename));
        fileInfo.put("bundlePathExists", bundleFileExists(filename));
        fileInfo.put("documentPath", document == null ? null : document.getPath());
        fileInfo.put("documentPathExists", document != null && document.exists());
        return fileInfo;
    }

    /**
     * Copies the bundle's file to the same name under rootCache, making its folders.
     */
    public void copyFileFromBundleToDocuments(String filename) throws IOException {
        File document = documentFile(filename);
        if (document == null) {
            throw new IOException("No documents directory");
        }
        document.getParentFile().mkdirs();
        try (InputStream in = assets.open(bundlePath(filename));
             OutputStream out = new FileOutputStream(document)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    private String bundlePath(String filename) {
        return bundle + "/" + filename;
    }

    private File documentFile(String filename) {
        return rootCache == null ? null : new File(rootCache, filename);
    }

    private boolean bundleFileExists(String filename) {
        try (InputStream in = assets.open(bundlePath(filename))) {
            return true;
        } catch (IOException notFound) {
            return false;
        }
    }
}
