/*
 * Extracts a zip archive into a destination directory for JavaScript, streaming each entry through
 * a 1024-byte buffer. For each entry it resolves the target path and rejects any whose canonical
 * path leaves the destination. It then creates missing parent directories and writes the entry's
 * bytes to a file. The callback gets null and destinationPath on success, or an "Error - " message
 * on the first IOException, which stops extraction; files written before that point stay on disk.
 */
package com.galradex.rnunzip;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RNUnzip extends ReactContextBaseJavaModule {

	ReactApplicationContext mReactContext;

	public RNUnzip(ReactApplicationContext reactContext) {
		super(reactContext);
		mReactContext = reactContext;
	}

	@Override
	public String getName() {
		return "RNUnzip";
	}

    @ReactMethod
    public void unzip(String zipPath, String destinationPath, final Callback callback) {

        InputStream is;
        ZipInputStream zis = null;
        try  {
            String filename;
            is = new FileInputStream(zipPath);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                File file = new File(new File(destinationPath), filename);

                // reject entries that would be written outside the destination directory
                String destinationRoot = new File(destinationPath).getCanonicalPath();
                String entryPath = file.getCanonicalPath();
                // Canonical paths resolve ".." and links: with destination /data/out, the entry
                // "../x" becomes /data/x and fails the prefix test. Appending the separator stops
                // a sibling such as /data/outside from matching /data/out.
                if (!entryPath.equals(destinationRoot) && !entryPath.startsWith(destinationRoot + File.separator))
                    throw new IOException("Zip entry outside of destination: " + filename);

                // A file entry can come before its folder's entry, or have none, so parent
                // directories are created here as needed.
                if (!file.getParentFile().exists())
                	file.getParentFile().mkdirs();
	            if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileOutputStream fos = new FileOutputStream(file);

                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                    // closeEntry finishes the current entry before the loop asks getNextEntry for
                    // the next one.
                    zis.closeEntry();
                }
            }

            zis.close();
            is.close();

        } catch(IOException e) {
	        // Closing zis closes the archive file under it too.
	        if (zis != null) try { zis.close(); } catch (IOException ignored) {}
	        e.printStackTrace();
	        callback.invoke("Error - " + e.toString(), null);
	        return;
	    }

        callback.invoke(null, destinationPath);

    }
}
