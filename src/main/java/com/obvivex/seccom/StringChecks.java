/*
 * True for null or zero-length text; whitespace counts as content.
 */
package com.obvivex.seccom;

/**
 * Checks for strings.
 *
 */
public class StringChecks {

    public static boolean isEmpty(CharSequence text) {
        return (text == null || text.length() == 0);
    }
}
