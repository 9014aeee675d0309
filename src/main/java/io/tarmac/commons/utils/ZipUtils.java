/*
 * Extracts a zip archive, given either a file path or an open stream, into a target directory,
 * creating directories as needed and copying each file entry in 1024-byte chunks. The path variant
 * opens the file and hands the stream to the stream variant. Entries that resolve outside the
 * target are skipped. Any exception stops extraction, is logged and yields false; files already
 * written stay in place.
 */
package io.tarmac.commons.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private final static String TAG = ZipUtils.class.getSimpleName();

    public static boolean unzip(String zipPath, String targetPath) {
        try {
            FileInputStream inputStream = new FileInputStream(zipPath);
            return unzip(inputStream, targetPath);
        } catch (FileNotFoundException e) {
            // A missing archive is logged only at debug level and reported as false, without
            // reaching the stream variant.
            Log.d(TAG, "Zip file not found", e);
            return false;
        }
    }

    public static boolean unzip(InputStream inputStream, String targetPath) {

        // The streams are closed also when extraction fails; closing zipIn closes inputStream.
        try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {

                // Skip entries whose path would resolve outside the target directory
                if (!isInsideDirectory(targetPath, new File(targetPath, entry.getName()))) {
                    continue;
                }

                if (entry.isDirectory()) {
                    checkDirectory(new File(targetPath, entry.getName()).getAbsolutePath());
                    continue;
                } else {
                    File fmd = new File(targetPath, entry.getName());
                    if (entry.isDirectory()) {
                        fmd = new File(fmd.getAbsolutePath());
                    } else {
                        // Creates the entry's parent directory first, so that a nested name such
                        // as a/b.txt can be opened for writing.
                        fmd = new File(fmd.getParentFile().getAbsolutePath());
                    }
                    checkDirectory(fmd.getAbsolutePath());

                    try (FileOutputStream fos = new FileOutputStream(new File(targetPath, entry.getName()));
                         BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                        int n;
                        byte[] buf = new byte[1024];
                        while ((n = zipIn.read(buf)) != -1) {
                            bos.write(buf, 0, n);
                        }
                        zipIn.closeEntry();
                    }
                }

            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Unzipping failed", e);
        }
        return false;
    }

    private static boolean isInsideDirectory(String dirPath, File file) throws IOException {
        // Canonical paths resolve ".." segments before the prefix test. The appended separator
        // stops a sibling such as /data/out2 from matching a target of /data/out.
        String canonicalDir = new File(dirPath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(canonicalDir);
    }

    private static void checkDirectory(String path) {
        File fmd = new File(path);
        if (!fmd.isDirectory()) {
            // The result of mkdirs is not checked; if it fails, opening the output file throws and
            // the whole unzip returns false.
            fmd.mkdirs();
        }
    }
}
