/*
 * Reads a raw request parameter: null when absent, and the first value when repeated.
 */
package com.cyvedex.web.util;

import javax.servlet.http.HttpServletRequest;

public class ParamUtils {

    public static String getString(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }
}
