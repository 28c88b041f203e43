/*
 * Static argument checks that throw WegoException with a message built from a field label, plus
 * null-safe tests for an empty list.
 */
package com.cyvedex.util;

import com.cyvedex.exception.WegoException;

import java.util.Arrays;
import java.util.List;

/**
 * 参数检查，不通过时抛出 WegoException
 */
public class Checker {

    /**
     * Throws when condition is true, so callers pass the failure case, not the success case.
     */
    public static void checkCondition(boolean condition, String message) {
        if (condition) {
            throw new WegoException(message);
        }
    }

    public static void checkBlank(String value, String fieldLabel) {
        checkCondition(StringUtil.isBlank(value), fieldLabel + "不能为空");
    }

    public static void checkBlankAndLength(String value, String fieldLabel, int maxLength) {
        // The blank check runs first, so value is known to be non-null before length() is called.
        checkBlank(value, fieldLabel);
        checkCondition(value.length() > maxLength, fieldLabel + "长度不能超过" + maxLength);
    }

    public static void checkNull(Object value, String fieldLabel) {
        checkCondition(value == null, fieldLabel + "不能为空");
    }

    public static <E> void checkInRange(E value, E[] allowed, String message) {
        // A null value fails. Membership uses equals, so boxed numbers and enums compare by value.
        checkCondition(value == null || !Arrays.asList(allowed).contains(value), message);
    }

    public static void checkMobilePhoneNumber(String mobile) {
        // The whole string must be 1 followed by ten digits. For example, 12345678901 passes,
        // while a value with a leading +86 or spaces fails.
        checkCondition(mobile == null || !mobile.matches("1\\d{10}"), "手机号码格式不正确");
    }

    public static boolean listIsEmpty(List<?> list) {
        // Null counts as empty.
        return list == null || list.isEmpty();
    }

    public static boolean listNotEmpty(List<?> list) {
        return !listIsEmpty(list);
    }
}
