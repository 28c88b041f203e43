/*
 * Names source object types; activities use index 1 in the sourceType columns.
 */
package com.cyvedex.base.enums;

/**
 * 报名、签到、日程等所属的对象类型
 */
public enum SourceTypeEnum {
    ACTIVITY(1);

    private final Integer index;

    SourceTypeEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
