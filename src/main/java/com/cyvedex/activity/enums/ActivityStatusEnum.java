/*
 * Lists activity statuses with indexes chosen so that sorting by status DESC gives sign-up open
 * (6), not started (5), sign-up ended (4), in progress (3), ended (2), then preview (1).
 */
package com.cyvedex.activity.enums;

/**
 * 活动状态
 * 数值按“status DESC”排序时的先后取值：报名中、未开始、报名结束、进行中、已结束，未发布的预告最小
 */
public enum ActivityStatusEnum {

    PREVIEW(1, "预告"),
    NOT_START(5, "未开始"),
    SIGN_ING(6, "报名中"),
    SIGN_END(4, "报名结束"),
    ING(3, "进行中"),
    END(2, "已结束");

    private Integer index;

    private String name;

    ActivityStatusEnum(Integer index, String name) {
        this.index = index;
        this.name = name;
    }

    public Integer getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Checks all six constants in turn; returns null for an unknown index and also for null,
     * because equals on a non-null Integer is false for null.
     */
    public static String getNameByIndex(Integer index) {
        for (ActivityStatusEnum item : ActivityStatusEnum.values()) {
            if (item.index.equals(index)) {
                return item.name;
            }
        }
        return null;
    }
}
