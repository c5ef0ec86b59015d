/*
 * Static, stateless string checks: phone number formats, a string made of one repeated character,
 * a name@domain email split, and two letter/digit/underscore tests, one of which also rejects
 * all-digit names.
 */
package com.jallaren.email;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description：Email utils
 */
public class EmailUtils {
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Both patterns allow an optional parenthesised three-digit prefix and single dash or
		// space separators; "123-4567-8901" fails p1 but matches p2.
		String strP1 = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String strP2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		
		// eliminate invalid phone numbers by checking their formats (XXX-XXX-XXXXX or XXX-XXXX-XXXX, where the xs are the actual digits)
		Pattern p1 = Pattern.compile(strP1);
		Pattern p2 = Pattern.compile(strP2);
		
		Matcher m1 = p1.matcher(phoneNumber);
		Matcher m2 = p2.matcher(phoneNumber);
		
		if (m1.matches() || m2.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isSameLetters(String text) {
		// Null or empty gives false, and a single character falls through to true; "aaa" is true
		// and "aab" is false.
		if (TextUtils.isEmpty(text))
			return false;
		else if (text.length() > 1) {
			char c = text.charAt(0);
			for (int i = 1; i < text.length(); ++i) {
				char d = text.charAt(i);
				if (c != d) {
					return false;
				}
			}
			return true;
		}

		return true;
	}

	public static boolean isValidEmail(String email){
		boolean bReturn = false;
		if (!TextUtils.isEmpty(email)) {
			int index = email.indexOf('@');
			// Index must be above zero so the name part is not empty. Only the first '@' splits,
			// so any later '@' lands in the domain part, which the domain pattern cannot match.
			if (index > 0) {
				String strNamePart = email.substring(0, index);//name
				String strDomainPart = email.substring(index + 1);//domain
				Pattern namePattern = Pattern
						.compile("^[a-zA-Z0-9]+([a-zA-Z0-9_|\\.]*)");

				Pattern domainPattern = Pattern
						.compile("([a-zA-Z0-9]+[_|\\.])*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$");
				Matcher matcher = namePattern.matcher(strNamePart);
				if (matcher.matches()) {
					matcher = domainPattern.matcher(strDomainPart);
					if (matcher.matches())
						bReturn = true;
				}
			}
		}

		return bReturn;
	}

	/**
	 * Check is valid letter and number
	 *
	 * @param text
	 * @return
	 */
	public static boolean isValidLetterAndNumber(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		return Pattern.compile("[A-Za-z0-9_]+$").matcher(text)
				.matches();
	}

	/**
	 * Check is valid user name
	 * @param strName
	 * @return
	 */
	public static boolean isValidName(String strName) {
		boolean bReturn = false;
		if (!TextUtils.isEmpty(strName)) {
			// All-digit names such as "12345" are rejected before the character check, while
			// "user_1" passes.
			if (!Pattern.compile("^[0-9]+$").matcher(strName).matches()) {
				if (Pattern.compile("^[A-Za-z0-9_]+$").matcher(strName)
						.matches())
					bReturn = true;
			}
		}

		return bReturn;
	}

}
