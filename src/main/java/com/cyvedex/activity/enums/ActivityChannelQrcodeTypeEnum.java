/*
 * Two kinds of channel code, a mini-program code and a plain link, each holding a lowercase value
 * string and a display description. The static block indexes every constant by its value into two
 * maps, which isValid and get then read to resolve strings from outside.
 */
package com.cyvedex.activity.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取小程序码管理类型的枚举类
 */
public enum ActivityChannelQrcodeTypeEnum {
    MINI_PROGRAM("mini_program", "小程序码"),
    LINK("link", "链接");

    private String value;

    private String description;

    private final static Map<String, String> valueMapping = new ConcurrentHashMap<>();

    private final static Map<String, ActivityChannelQrcodeTypeEnum> objectMapping = new HashMap<>();

    ActivityChannelQrcodeTypeEnum(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    /**
     * Exact, case-sensitive match: isValid("link") is true, isValid("LINK") is false; a null
     * argument throws NullPointerException because the backing map is a ConcurrentHashMap.
     */
    public static boolean isValid(String value) {
        return valueMapping.containsKey(value);
    }

    public static ActivityChannelQrcodeTypeEnum get(String key) {
        return objectMapping.get(key);
    }

    public static void main(String[] args) {
        for (ActivityChannelQrcodeTypeEnum e : ActivityChannelQrcodeTypeEnum.values()) {
            System.out.print(e.value + "=" + e.description + "，");
        }
    }

    static {
        // Runs after the constants and both maps exist, since static initializers run in textual
        // order.
        for (ActivityChannelQrcodeTypeEnum item : ActivityChannelQrcodeTypeEnum.values()) {
            valueMapping.put(item.value(), item.description());
            objectMapping.put(item.value(), item);
        }
    }
}
