/*
 * Maps each WeChat app kind to the integer id stored in wx_app.service_type.
 */
package com.cyvedex.wx.enums;

/**
 * 微信应用类型（wx_app.service_type）
 */
public enum ServiceTypeEnum {
	/** 公众号 */
	SERVICE(1),
	/** 小程序 */
	PROGRAM(2);

	private final int id;

	ServiceTypeEnum(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}
}
