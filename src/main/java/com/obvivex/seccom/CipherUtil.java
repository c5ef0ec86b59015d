package com.obvivex.seccom;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * AES 加密工具.
 */
public class CipherUtil {

    /**
     * AES/CBC of data; the key is SHA-256 of key, the IV MD5 of digit. Returns Base64 on one line.
     */
    @SneakyThrows
    public static String encrypt(String key, String digit, String data) {
        SecretKeySpec keySpec = new SecretKeySpec(
                MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
        IvParameterSpec iv = new IvParameterSpec(
                MessageDigest.getInstance("MD5").digest(digit.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
