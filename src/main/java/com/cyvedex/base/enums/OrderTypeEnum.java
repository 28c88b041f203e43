/*
 * Names payment order types; activity orders use value 1.
 */
package com.cyvedex.base.enums;

/**
 * 支付订单类型
 */
public enum OrderTypeEnum {
    ACTIVITY(1);

    private final int value;

    OrderTypeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
