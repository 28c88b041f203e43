/*
 * Builds ids from a random UUID with its four dashes removed.
 */
package com.cyvedex.web.util;

import java.util.UUID;

public class GuidGenerator {

    /** 32 位十六进制 */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
