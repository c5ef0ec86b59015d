/*
 * Small file helpers: copying a stream into a file, and deleting a file by path, with DeleteFile
 * as an alias of deleteFile.
 */
package com.jallaren.file;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NQFileUtils {
    private NQFileUtils() {
    }

    /** Copies the stream to dest, replacing it, and closes the stream. */
    public static void copyFile(Context context, InputStream in, File dest) throws IOException {
        // Opening the file this way truncates any existing content.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when a read or write fails.
            out.close();
            in.close();
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false when the file is missing or cannot be removed.
        return new File(path).delete();
    }

    public static boolean DeleteFile(String path) {
        return deleteFile(path);
    }
}
