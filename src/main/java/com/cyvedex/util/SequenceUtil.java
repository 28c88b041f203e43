/*
 * Produces a random UUID string without dashes, through GuidGenerator.
 */
package com.cyvedex.util;

import com.cyvedex.web.util.GuidGenerator;

public class SequenceUtil {

    public static String createUuid() {
        return GuidGenerator.generate();
    }
}
