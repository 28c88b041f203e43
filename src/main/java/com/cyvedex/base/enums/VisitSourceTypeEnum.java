/*
 * Names visited object types by the string kept in VisitableBean.sourceType.
 */
package com.cyvedex.base.enums;

/**
 * 浏览对象类型
 */
public enum VisitSourceTypeEnum {
    ACTIVITY("activity");

    private final String value;

    VisitSourceTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
