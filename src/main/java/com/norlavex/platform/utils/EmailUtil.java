package com.norlavex.platform.utils;

import java.util.regex.Pattern;

/**
 * Checks of typed accounts (e-mail address, mobile number) and their split at blanks; callers
 * join the pieces back, so blanks typed inside an account drop out.
 */
public final class EmailUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Optional leading +, then 6 to 15 digits, e.g. "123456" passes and "12345" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");

	public static boolean isEmail(String input) {
		// Blanks are removed before matching, so "a @b.co" counts as an e-mail.
		return input != null && EMAIL.matcher(input.replaceAll("\\s", "")).matches();
	}

	public static boolean isMobile(String input) {
		return input != null && MOBILE.matcher(input.replaceAll("\\s", "")).matches();
	}

	/**
	 * Splits at blanks, e.g. " ab c" gives "", "ab" and "c"; an input without blanks is one piece.
	 */
	public static String[] split(String input) {
		// Input must not be null. Limit -1 keeps a trailing empty piece, e.g. "ab " gives "ab" and
		// "".
		return input.split("\\s+", -1);
	}

	public static boolean isValidEmail(String input) {
		return isEmail(input);
	}

	public static boolean isMobileNumber(String input) {
		return isMobile(input);
	}

	public static String[] splitInput(String input) {
		return split(input);
	}

	public static String[] splitAccount(String input) {
		return split(input);
	}

	public static String[] splitEmail(String input) {
		return split(input);
	}

	public static String[] splitMatches(String input) {
		return split(input);
	}
}
