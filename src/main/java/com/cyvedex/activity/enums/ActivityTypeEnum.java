/*
 * Enumerates how an activity was created; its one constant, ADMIN with index 1, marks activities
 * created in the back office.
 */
package com.cyvedex.activity.enums;

/**
 * 活动类型
 */
public enum ActivityTypeEnum {

    ADMIN(1, "后台创建");

    private Integer index;

    private String name;

    ActivityTypeEnum(Integer index, String name) {
        this.index = index;
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
