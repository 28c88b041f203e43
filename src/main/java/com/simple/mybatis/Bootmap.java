/*
 * Plain string-keyed HashMap that the query criteria classes build on.
 */
package com.simple.mybatis;

import java.util.HashMap;

public class Bootmap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
