/*
 * Lists check-in outcomes by integer index; AsyncTask turns each outcome into the text sent to the
 * member.
 */
package com.cyvedex.base.enums;

/**
 * 签到结果
 */
public enum CheckinStatusEnum {
    SUCCESS(1),
    FAIL(2), // 未报名且未开启突击签到
    REPEAT(3), // 重复签到
    NOT_SIGN(4); // 突击签到，未报名

    private final Integer index;

    CheckinStatusEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
