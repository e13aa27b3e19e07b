/*
 * Parses the trimmed text, so " 42 " gives 42, while "4x", null or "3000000000" gives defValue.
 */
package com.zaltaren.common;

public class StringUtils {

	/**
	 * 字符串转整数，为空或不是数字时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		if (str == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
