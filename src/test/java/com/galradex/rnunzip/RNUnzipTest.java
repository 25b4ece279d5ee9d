/*
 * Checks RNUnzip's unzip call on archives built by the test. Entries, folders included, are
 * extracted under the destination. An entry whose path leads out of the destination fails the call
 * with an "Error - " message and no path. The callback's arguments are an error, then the
 * destination path.
 */
package com.galradex.rnunzip;

import com.bralevan.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RNUnzipTest extends AppTest {
  private Object[] reply;

  /**
   * Builds a zip in the cache folder in which each file entry holds its own name as content, so a
   * test can check what landed where; names that end in "/" become empty folder entries.
   */
  private File zip(String... entries) throws IOException {
    File archive = File.createTempFile("archive", ".zip", app().getCacheDir());
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
      for (String entry : entries) {
        out.putNextEntry(new ZipEntry(entry));
        if (!entry.endsWith("/")) {
          out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        out.closeEntry();
      }
    }
    return archive;
  }

  private void unzip(File archive, File destination) {
    module(RNUnzip.class).unzip(archive.getPath(), destination.getPath(), args -> reply = args);
  }

  @Test
  public void extractsAFolderAndFilesUnderTheDestination() throws Exception {
    File destination = new File(app().getFilesDir(), "out");
    // The destination doesn't exist yet, so unzip must create it as well as the guide folder.
    unzip(zip("guide/", "guide/a.txt", "b.txt"), destination);
    assertArrayEquals(new Object[] {null, destination.getPath()}, reply);
    assertTrue(new File(destination, "guide").isDirectory());
    assertEquals("guide/a.txt", new String(Files.readAllBytes(new File(destination, "guide/a.txt").toPath()), StandardCharsets.UTF_8));
    assertEquals("b.txt", new String(Files.readAllBytes(new File(destination, "b.txt").toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void refusesAnEntryThatClimbsOutOfTheDestination() throws Exception {
    File destination = new File(app().getFilesDir(), "out");
    // The entry's ".." would put the file beside the destination, in the files folder itself, and
    // the last check confirms nothing was written there.
    unzip(zip("../x.txt"), destination);
    assertTrue(((String) reply[0]).startsWith("Error - "));
    assertNull(reply[1]);
    assertFalse(new File(app().getFilesDir(), "x.txt").exists());
  }
}
