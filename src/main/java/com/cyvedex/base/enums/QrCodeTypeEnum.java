/*
 * Names QR code purposes; index 1 marks an activity check-in code.
 */
package com.cyvedex.base.enums;

/**
 * 微信二维码用途
 */
public enum QrCodeTypeEnum {
    ACTIVITY_CHECKIN(1);

    private final Integer index;

    QrCodeTypeEnum(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
