/*
 * Provides a buffered stream over a keystore file kept in the app's private files directory. On
 * first use, the file is copied out of the zip archive at a given path. openBksStream checks for
 * the file, extracts the META-INF/nsky.bks entry if the file is missing, then opens it. Failures
 * while opening or extracting are logged and surface as a null stream rather than an exception.
 */
package com.obvivex.seccom;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BksFileLoader {
    private static final String TAG = BksFileLoader.class.getSimpleName();

    public static InputStream openBksStream(Context context, String zipPath) {
        // Only existence is checked; an existing file is opened without re-extraction, whatever
        // its content.
        File bksFile = new File(context.getFilesDir(), "nsky.bks");
        if (!bksFile.exists()) {
            SdkLog.log(TAG, "nqsky.bks file not exists,start writeFile");
            extractBksFromZip(context, zipPath);
        }
        String bksPath = context.getFilesDir() + "/nsky.bks";
        return openFileStream(bksPath);
    }


    /**
     * Returns null when the file cannot be opened. Otherwise the caller owns the returned stream
     * and must close it.
     */
    public static InputStream openFileStream(String filePath) {
        BufferedInputStream inputStream = null;
        try {
            SdkLog.log(TAG, "start read file:" + filePath);
            FileInputStream fileStream = new FileInputStream(filePath);
            inputStream = new BufferedInputStream(fileStream);
            SdkLog.log(TAG, "end read file:" + filePath);
        } catch (Exception e) {
            SdkLog.log(TAG, "readFile error:" + e);
        }

        return inputStream;
    }

    /**
     * Walks every entry and copies only the one named exactly META-INF/nsky.bks, through a 1 MiB
     * buffer. If the archive lacks that entry, nothing is written and the later open in
     * openBksStream returns null.
     */
    public static void extractBksFromZip(Context context, String zipPath) {
        // read from the zip and write to inner storage
        try {
            SdkLog.log(TAG, "writeFileInfoFromZip,zipPath:" + zipPath);
            // A null stream here makes the zip handling throw, and the outer catch logs it.
            InputStream inputStream = openFileStream(zipPath);
            ZipInputStream zipIn = new ZipInputStream(inputStream);
            ZipEntry entry = zipIn.getNextEntry();
            FileOutputStream out = null;
            byte[] buff = new byte[1024 * 1024];
            int len;

            while (entry != null) {
                if (entry.getName().equals("META-INF/nsky.bks")) {
                    SdkLog.log(TAG, "start writing file to inner storage");
                    try {
                        // MODE_PRIVATE overwrites any existing file of that name rather than
                        // appending to it.
                        out = context.openFileOutput("nsky.bks", Context.MODE_PRIVATE);
                        // read returns -1 at the end of the current entry, which ends the copy
                        // before the next getNextEntry.
                        while ((len = zipIn.read(buff)) > 0) {
                            out.write(buff, 0, len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                entry = zipIn.getNextEntry();
            }

            zipIn.close();
        } catch (Exception e) {
            SdkLog.log(TAG, "writeFileInfoFromZip error :" + e);
        }
    }
}
