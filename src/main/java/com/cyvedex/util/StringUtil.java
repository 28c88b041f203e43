/*
 * Null-safe wrappers over commons-lang StringUtils, plus a sanitizer for file names.
 */
package com.cyvedex.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean contains(String text, String search) {
        return StringUtils.contains(text, search);
    }

    /** 去掉文件名中不允许的字符 */
    public static String asFileName(String value) {
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and whitespace with underscores. For example, "a/b c" becomes "a_b_c", and null
        // becomes "".
        return value == null ? "" : value.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }
}
