/*
 * Message-first assertions that throw WegoException, through Checker.checkCondition, when the
 * stated bad case holds.
 */
package com.cyvedex.util;

import java.util.Collection;

public class Shift {

    /**
     * Throws when condition is true, so condition describes the invalid state.
     */
    public static void throwsIfInvalid(boolean condition, String message) {
        Checker.checkCondition(condition, message);
    }

    public static void throwsIfNull(Object value, String message) {
        Checker.checkCondition(value == null, message);
    }

    public static void throwsIfBlank(String value, String message) {
        Checker.checkCondition(StringUtil.isBlank(value), message);
    }

    public static void throwsIfEmpty(Collection<?> collection, String message) {
        // A null collection fails just like an empty one.
        Checker.checkCondition(collection == null || collection.isEmpty(), message);
    }
}
