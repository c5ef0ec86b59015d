/*
 * Robolectric tests that fix, through sample inputs, what EmailUtils' static validators accept and
 * reject.
 */
package com.jallaren.email;

import static com.jallaren.email.EmailUtils.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailUtilsTest {

    @Test
    public void acceptsWellFormedInput() {
        assertTrue(isValidEmail("john.doe_1@mail.example.com"));
        assertTrue(isValidName("user_1"));
        // Two phone layouts pass: area code in parentheses, and dashed groups ending in five
        // digits.
        assertTrue(isPhoneNumberValid("(123) 4567-8901"));
        assertTrue(isPhoneNumberValid("123-456-78901"));
    }

    @Test
    public void patternsRejectMalformedInput() {
        assertFalse(isValidEmail("@a.com"));
        assertFalse(isValidEmail("_a@b.com"));
        assertFalse(isValidEmail("a@b.info"));
        assertFalse(isValidName("12345"));
        assertFalse(isValidLetterAndNumber("a-b"));
        // Dashed groups ending in four digits are rejected, unlike the five-digit form above.
        assertFalse(isPhoneNumberValid("123-456-7890"));
        assertTrue(isSameLetters("aaa"));
        assertFalse(isSameLetters("aab"));
        // An empty string does not count as all the same letter.
        assertFalse(isSameLetters(""));
    }
}
