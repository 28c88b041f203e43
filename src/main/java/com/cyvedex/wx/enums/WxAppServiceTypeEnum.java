/*
 * Holds the same two WeChat app kinds as ServiceTypeEnum, but exposes the stored value as a boxed
 * Integer instead of int.
 */
package com.cyvedex.wx.enums;

/**
 * 微信应用类型，与 ServiceTypeEnum 同值
 */
public enum WxAppServiceTypeEnum {
	/** 公众号 */
	SERVICE(1),
	/** 小程序 */
	MINI_PROGRAM(2);

	private final Integer value;

	WxAppServiceTypeEnum(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}
}
