/*
 * Lists the ways a check-in can be recorded, each with the integer stored in Checkin.checkWay.
 */
package com.cyvedex.base.enums;

/**
 * 签到方式
 */
public enum CheckWayEnum {
    MOBILE(1), // 手机号签到
    CODE(2), // 暗号签到
    AIRBORNE(3), // 空降嘉宾签到
    WRITE_OFF(4); // 后台核销

    private final Integer index;

    CheckWayEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
