/*
 * Reads one entry of a zip archive fully into memory: the first non-directory entry whose name
 * ends with the given suffix. Any failure to open or read the archive is printed and gives a null
 * result, the same as finding no match.
 */
package com.jallaren.crypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip 文件读取.
 */
public final class Zip {
    private Zip() {
    }

    /**
     * 读出第一个名称以 ext 结尾的条目 (如 APK 的 META-INF/CERT.RSA), 没有或读取失败返回 null.
     */
    public static byte[] extractFromZipFileMatchExtension(String zipPath, String ext) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Both sides are upper-cased, so ".rsa" also matches "CERT.RSA". Entries are tried
                // in the order the archive lists them, and the loop returns at the first hit.
                if (!entry.isDirectory() && entry.getName().toUpperCase().endsWith(ext.toUpperCase())) {
                    InputStream in = zip.getInputStream(entry);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    return out.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return with the bytes, so the archive is
            // closed after a hit, a miss or an error; a failure while closing is dropped.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return null;
    }
}
