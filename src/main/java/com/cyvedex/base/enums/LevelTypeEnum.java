/*
 * Lists the kinds of experience, each with the index stored in LevelExperience.type.
 */
package com.cyvedex.base.enums;

/**
 * 经验值类型
 */
public enum LevelTypeEnum {
    STUDY(1), // 研习值
    INFLUENCE(2); // 影响力

    private final Integer index;

    LevelTypeEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
