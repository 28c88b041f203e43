/*
 * Names sign-up field types that need special handling; only the attachment type, with index 7, is
 * listed.
 */
package com.cyvedex.base.enums;

/**
 * 报名字段类型
 */
public enum SignDataSettingTypeEnum {
    FILE(7); // 附件

    private final Integer index;

    SignDataSettingTypeEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
