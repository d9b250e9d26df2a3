package com.iteam.android.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * String checks used by the forms.
 */
public class StringUtil {

	/**
	 * The number starts with 1, then a digit from 3 to 9, then nine more digits, making 11 in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern CHS = Pattern.compile("[\\u4e00-\\u9fa5]");
	private static final Pattern ALL_CHS = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** GB 11643 weights of the first 17 digits */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum mod 11. A sum of 189 gives 189 % 11 = 2, which selects 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * True when str is not null and holds a character other than whitespace.
	 */
	public static boolean hasText(String str) {
		// Null and the empty string both return false.
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The exception's message, or its class name when it has none.
	 */
	public static String getMessage(Exception e) {
		// toString starts with the class name, so the result is never null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * Mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobile) {
		// A null argument throws NullPointerException.
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * Checks a resident ID card number (15 or 18 digits): returns the error text, or "" when valid.
	 */
	public static String IDCardValidate(String idcard) {
		// The length is checked before any substring, so shorter input can't throw. A null
		// argument throws.
		if (idcard.length() != 15 && idcard.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		String body = idcard.length() == 18 ? idcard.substring(0, 17) : idcard;
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		// a 15-digit number gives a two-digit year of 19xx
		String birth = idcard.length() == 18 ? idcard.substring(6, 14) : "19" + idcard.substring(6, 12);
		int year = Integer.parseInt(birth.substring(0, 4));
		int month = Integer.parseInt(birth.substring(4, 6));
		int day = Integer.parseInt(birth.substring(6, 8));
		GregorianCalendar date = new GregorianCalendar();
		// A non-lenient calendar rejects dates like month 13 or February 30 instead of rolling
		// them over.
		date.setLenient(false);
		// Clears the time fields, so the birth date compares as midnight.
		date.clear();
		date.set(year, month - 1, day);
		try {
			// The non-lenient check runs only when a field is computed, which is why this call is
			// made.
			date.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return "身份证出生日期无效";
		}
		if (year < 1900 || date.after(Calendar.getInstance())) {
			return "身份证出生日期不在有效范围";
		}
		if (idcard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// A lower-case x is accepted as the check character.
			if (Character.toUpperCase(idcard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}

	/**
	 * True when every character of str is Chinese.
	 */
	public static boolean checkChs(String str) {
		// An empty string does not match, because the pattern needs at least one character.
		return ALL_CHS.matcher(str).matches();
	}

	/**
	 * True when str contains a Chinese character.
	 */
	public static boolean isCheckChs(String str) {
		// Unlike checkChs, this only needs one matching character anywhere in the string.
		return CHS.matcher(str).find();
	}

	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
