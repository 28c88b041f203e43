/*
 * Payment policy for an activity's combos, either all of them or one of them. The static block
 * fills two maps keyed by each value string, so get("one") returns ONE, and unknown or differently
 * cased strings give null from get and false from isValid.
 */
package com.cyvedex.activity.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取活动套餐支付策略的枚举
 */
public enum ActivityComboPayPolicyEnum {
    ALL("all", "所有"),
    ONE("one", "其中之一");

    private String value;

    private String description;

    private final static Map<String, String> valueMapping = new ConcurrentHashMap<>();

    private final static Map<String, ActivityComboPayPolicyEnum> objectMapping = new HashMap<>();

    ActivityComboPayPolicyEnum(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    public static boolean isValid(String value) {
        return valueMapping.containsKey(value);
    }

    /**
     * get(null) just returns null, because objectMapping is a HashMap, whereas isValid(null)
     * throws.
     */
    public static ActivityComboPayPolicyEnum get(String key) {
        return objectMapping.get(key);
    }

    /**
     * Prints "all=所有，one=其中之一，".
     */
    public static void main(String[] args) {
        for (ActivityComboPayPolicyEnum e : ActivityComboPayPolicyEnum.values()) {
            System.out.print(e.value + "=" + e.description + "，");
        }
    }

    static {
        for (ActivityComboPayPolicyEnum item : ActivityComboPayPolicyEnum.values()) {
            valueMapping.put(item.value(), item.description());
            objectMapping.put(item.value(), item);
        }
    }
}
