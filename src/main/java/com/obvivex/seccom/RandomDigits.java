/*
 * Produces a six-character string of decimal digits drawn from SecureRandom. Leading zeros are
 * kept, so 000123 is a possible result.
 */
package com.obvivex.seccom;

import java.security.SecureRandom;

public class RandomDigits {
    /**
     * 产生6位随机数
     */
    public static String generateRandomDigits(){
        SecureRandom rand = new SecureRandom();
        char[] data = new char[6];

        for (int i = data.length; i > 0; i--) {
            data[i - 1] = (char) (rand.nextInt(10) + '0');
        }

        return new String(data);
    }
}
