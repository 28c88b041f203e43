/*
 * Reads an int request parameter. A missing or non-numeric value such as "abc" yields
 * defaultValue, while "12" yields 12.
 */
package com.cyvedex.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public class RequestUtil {

    public static int getIntegerParam(HttpServletRequest request, String name, int defaultValue) {
        return NumberUtils.toInt(request.getParameter(name), defaultValue);
    }
}
