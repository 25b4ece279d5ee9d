/*
 * Drives the RNLocalCacheServer module the way JS would. It starts a CachedWebServer with a
 * "documents" storage location, a directory and a resolver that maps "/" to index.html, then
 * fetches files over HTTP from its loopback port. Files in the directory are served before the
 * bundle's assets. Calls keyed by the server's id report file info, copy bundle files into the
 * directory and stop the server, and an unknown id gives an error string as the first callback
 * argument.
 */
package com.galradex.rnlocalcacheserver;

import com.bralevan.AppTest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RNLocalCacheServerTest extends AppTest {
  private Object[] reply;

  /**
   * Runs one module call chosen by name and returns the callback's arguments: first an error,
   * which is null on success, then the result. This needs the callback to have run before the call
   * returns.
   */
  private Object[] call(String method, String id, String filename) {
    RNLocalCacheServer cache = module(RNLocalCacheServer.class);
    if (method.equals("stopServer")) {
      cache.stopServer(id, args -> reply = args);
    } else if (method.equals("localFileInfo")) {
      cache.localFileInfo(id, filename, args -> reply = args);
    } else {
      cache.copyFileFromBundleToDocuments(id, filename, args -> reply = args);
    }
    return reply;
  }

  /**
   * Starts a server and returns its info map; the assertion stops the test right here if the start
   * failed.
   */
  private ReadableMap start(String directory) {
    WritableMap args = Arguments.createMap();
    args.putString("storageLocation", "documents");
    args.putString("directory", directory);
    args.putString("bundle", "bundle");
    WritableMap resolver = Arguments.createMap();
    resolver.putString("/", "index.html");
    args.putMap("resolver", resolver);
    module(RNLocalCacheServer.class).startServer(args, reply -> this.reply = reply);
    assertNull(reply[0]);
    return (ReadableMap) reply[1];
  }

  /**
   * The content type and body of a GET.
   */
  private static String[] get(ReadableMap server, String path) throws IOException {
    // CachedWebServer binds port 0 so the system picks a free port, which is why the port is read
    // from the server's info.
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getInt("port") + path).openConnection();
    try (InputStream in = connection.getInputStream()) {
      // For a 404, getInputStream throws FileNotFoundException, and the error test relies on that.
      return new String[] {connection.getContentType(), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }
  }

  @Test
  public void servesDocumentsAndBundledFilesOverHttp() throws Exception {
    ReadableMap server = start("site");
    File root = new File(app().getFilesDir(), "site");
    assertEquals(root.getPath(), server.getString("rootCachePath"));
    root.mkdirs();
    // The document is written after the server starts and is still served, since serve looks for
    // it anew on each request.
    Files.write(new File(root, "notes.txt").toPath(), "A document".getBytes(StandardCharsets.UTF_8));

    assertEquals("text/plain", get(server, "/notes.txt")[0]);
    assertEquals("A document", get(server, "/notes.txt")[1]);
    // This file isn't among the documents, so it comes from the bundle asset at
    // bundle/data/app.css.
    assertEquals("text/css", get(server, "/data/app.css")[0]);
    assertEquals("h1 { color: navy; }\n", get(server, "/data/app.css")[1]);
    // The resolver turns "/" into index.html, which only the bundle holds.
    assertEquals("<h1>Bundled index</h1>\n", get(server, "/")[1]);
    assertEquals("text/html", get(server, "/")[0]);

    String id = server.getString("id");
    // Both paths are reported even for a file that doesn't exist; here only the bundle copy
    // exists.
    ReadableMap info = (ReadableMap) call("localFileInfo", id, "index.html")[1];
    assertEquals("bundle/index.html", info.getString("bundlePath"));
    assertTrue(info.getBoolean("bundlePathExists"));
    assertEquals(new File(root, "index.html").getPath(), info.getString("documentPath"));
    assertFalse(info.getBoolean("documentPathExists"));
    // The copy also creates the missing data folder under the root.
    assertNull(call("copyFileFromBundleToDocuments", id, "data/app.css")[0]);
    assertTrue(((ReadableMap) call("localFileInfo", id, "data/app.css")[1]).getBoolean("documentPathExists"));
    assertEquals("h1 { color: navy; }\n", new String(Files.readAllBytes(new File(root, "data/app.css").toPath()), StandardCharsets.UTF_8));

    assertNull(call("stopServer", id, null)[0]);
    // After stopServer nothing listens on the port, so the connection is refused and get throws.
    try {
      get(server, "/notes.txt");
      fail("the server still answers");
    } catch (IOException stopped) {
      // refused: nothing listens any more
    }
  }

  @Test
  public void unknownIdsAndMissingFilesGiveErrors() throws Exception {
    // An unknown id is rejected before any file is touched.
    assertEquals("Unknown Server Id", call("stopServer", "none", null)[0]);
    assertEquals("Unknown Server Id", call("localFileInfo", "none", "index.html")[0]);
    assertEquals("Unknown Server Id", call("copyFileFromBundleToDocuments", "none", "index.html")[0]);

    ReadableMap server = start("site");
    try {
      get(server, "/missing.html");
      fail("a missing file was served");
    } catch (FileNotFoundException notFound) {
      // 404
    }
    String id = server.getString("id");
    // The asset fails to open before the output file is created, so the copy fails with the
    // exception's name in its error and leaves no empty file behind.
    assertTrue(((String) call("copyFileFromBundleToDocuments", id, "missing.html")[0]).contains("FileNotFoundException"));
    assertFalse(new File(app().getFilesDir(), "site/missing.html").exists());

    // With no directory there is no rootCache, so documentPath is null and every file comes from
    // the bundle.
    ReadableMap withoutDirectory = start(null);
    assertNull(withoutDirectory.getString("rootCachePath"));
    ReadableMap info = (ReadableMap) call("localFileInfo", withoutDirectory.getString("id"), "index.html")[1];
    assertNull(info.getString("documentPath"));
    assertFalse(info.getBoolean("documentPathExists"));
    call("stopServer", id, null);
    call("stopServer", withoutDirectory.getString("id"), null);
  }

  @Test
  public void startingAServerDoesNotWaitForAKeyOnStandardInput() throws Exception {
    // Standard input becomes a pipe that never delivers data, so any read from it would block.
    System.setIn(new PipedInputStream(new PipedOutputStream()));
    reply = null;
    Thread starting = new Thread(() -> start("site"));
    // A daemon thread can't keep the JVM running if it stays stuck.
    starting.setDaemon(true);
    starting.start();
    // Waits at most five seconds; a thread still alive after that means startServer blocked on
    // standard input.
    starting.join(5000);
    assertFalse("startServer still waits on standard input", starting.isAlive());
    assertNull(reply[0]);
    call("stopServer", ((ReadableMap) reply[1]).getString("id"), null);
  }
}
