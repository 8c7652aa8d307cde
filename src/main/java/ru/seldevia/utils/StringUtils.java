package ru.seldevia.utils;

import com.documentum.fc.common.DfException;

public class StringUtils {

	/**
	 * The text after the last '.', or null when there is none.
	 */
	public static String getSubstringAfterLastPoint(String value) {
		int index = value.lastIndexOf('.');
		return index < 0 ? null : value.substring(index + 1);
	}

	public static String escapeForDQLString(String value) {
		return Utils.makeStringLiteral(value);
	}

	/**
	 * Cuts the string to at most maxBytes bytes of UTF-8.
	 */
	public static String utf8Trim(String value, int maxBytes) {
		try {
			return AttributeUtils.checkStringLength(value, maxBytes);
		} catch (DfException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
