/*
 * Turns bytes into compressed text and back. ecrypt deflates into zlib format and Base64-encodes
 * with the URL-safe alphabet, no line breaks and no '=' padding; decryptDecompress decodes with
 * the same flags and inflates. Both loops drain through a 4096-byte buffer into a growing output.
 */
package com.jallaren.crypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 报文编码: zlib 压缩后转为 URL 安全的 Base64 文本 (无换行、无填充), 云端请求/应答与网址检查共用.
 */
public final class Zlib {
    /**
     * Both directions must use the same flags; without URL_SAFE on decode, the '-' and '_'
     * characters would not decode.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private Zlib() {
    }

    /** 压缩并编码 */
    public static byte[] ecrypt(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // finish() above marks the end of input, so finished() turns true once every compressed
        // byte has been drained.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return Base64.encode(out.toByteArray(), FLAGS);
    }

    /** 解码并解压, ecrypt 的逆过程 */
    public static byte[] decryptDecompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.decode(data, FLAGS));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Zero output while the inflater wants more input means the data ended before the
                // zlib end marker, so it is reported as a format error instead of looping forever.
                if (n == 0 && inflater.needsInput()) {
                    throw new DataFormatException("truncated");
                }
                out.write(buf, 0, n);
            }
        } finally {
            // Frees the inflater's native memory on success and on a thrown error alike.
            inflater.end();
        }
        return out.toByteArray();
    }
}
