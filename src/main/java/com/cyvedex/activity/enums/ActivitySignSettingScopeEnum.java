/*
 * Who may sign up under an activity's sign setting: everyone, or only authenticated users. The
 * static block, run once the constants and both maps exist, keys each constant by its value
 * string, so isValid and get turn a stored string such as "auth" back into AUTH.
 */
package com.cyvedex.activity.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ActivitySignSettingScopeEnum {
    ALL("all","所有人"),
    AUTH("auth","认证用户");

    private String value;

    private String description;

    private final static Map<String, String> valueMapping = new ConcurrentHashMap<>();

    private final static Map<String, ActivitySignSettingScopeEnum> objectMapping = new HashMap<>();

    ActivitySignSettingScopeEnum(String value, String description){
        this.value = value;
        this.description = description;
    }

    public String value(){
        return value;
    }

    public String description(){
        return description;
    }

    /**
     * Exact match only; null throws from the ConcurrentHashMap.
     */
    public static boolean isValid(String value){
        return valueMapping.containsKey(value);
    }

    public static ActivitySignSettingScopeEnum get(String key){
        return objectMapping.get(key);
    }

    static {
        for(ActivitySignSettingScopeEnum item: ActivitySignSettingScopeEnum.values()){
            valueMapping.put(item.value(), item.description());
            objectMapping.put(item.value(), item);
        }
    }
}
