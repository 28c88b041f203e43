/*
 * Lists sign-up statuses with the integers stored in Sign.status; the indexes skip 5, 7 and 8.
 */
package com.cyvedex.base.enums;

/**
 * 报名状态（与 WechatTempleTypeEnum 的编号一致）
 */
public enum SignStatusEnum {
    NOT_AUDIT(1, "待审核"),
    AUDIT_PASS(2, "审核通过"),
    AUDIT_NOT_PASS(3, "审核不通过"),
    NOT_PAY(4, "待支付"),
    SIGN(6, "已报名"),
    CANCEL(9, "已取消");

    private final Integer index;
    private final String name;

    SignStatusEnum(Integer index, String name) {
        this.index = index;
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Checks all six constants and returns the matching label, or null when no index matches,
     * including for a null argument.
     */
    public static String getNameByIndex(Integer index) {
        for (SignStatusEnum e : values()) {
            if (e.index.equals(index)) {
                return e.name;
            }
        }
        return null;
    }
}
