package com.cyvedex.activity.enums;

/**
 * 活动列表排序方式（配置项 activity_order_type 的值）
 */
public enum ActivityOderTypeEnum {

    /**
     * index is the value stored in activity_order_type, so renumbering a constant would change
     * what saved settings mean.
     */
    SORT(1, "按权重排序"), // 手动排序：seq_num DESC, create_time DESC
    DEFAULT(2, "按活动状态排序"), // 默认排序：status DESC, create_time DESC
    CREATE_TIME(3, "按最新发布排序"); // create_time DESC

    private Integer index;

    private String name;

    ActivityOderTypeEnum(Integer index, String name) {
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
