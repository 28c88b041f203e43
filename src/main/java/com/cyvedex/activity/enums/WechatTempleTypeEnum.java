/*
 * Types of WeChat notification sent to users about an activity sign-up, each with an index from 1
 * to 9 and a Chinese status label.
 */
package com.cyvedex.activity.enums;

/**
 * 用户微信端通知模版类型
 */
public enum WechatTempleTypeEnum {

    SIGN_SUCCESS(1, "待审核"), // 活动报名待审核通知
    AUDIT_PASS(2, "审核通过"), // 活动报名审核通过通知
    AUDIT_NOT_PASS(3, "审核不通过"), // 活动报名审核不通过通知
    NOT_PAY(4, "待支付"), // 活动报名未支付通知
    PAY(5, "已支付"),
    SIGN(6, "已报名"),
    REFUND(7, "已退款"),
    CHECKIN(8, "已签到"),
    CANCEL(9, "已取消");

    private Integer index;

    private String name;

    WechatTempleTypeEnum(Integer index, String name) {
        this.name = name;
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Changes the shared constant itself, so every user of it sees the new value.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
