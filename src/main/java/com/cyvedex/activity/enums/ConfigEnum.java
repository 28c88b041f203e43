/*
 * Keys of general activity settings; its single constant names the authentication-to-sign switch.
 */
package com.cyvedex.activity.enums;

/**
 * 活动通用配置
 */
public enum ConfigEnum {

    AUTHENTICATION_SIGN; // 是否需要认证用户才可以报名

}
