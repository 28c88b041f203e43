/*
 * Payment gateway codes; JOIN, the only constant, has its own name as its description.
 */
package com.cyvedex.wxpay.enums;

/**
 * 支付网关
 */
public enum PayGateWayCodeEnum {
	JOIN("JOIN");

	private final String description;

	PayGateWayCodeEnum(String description) {
		this.description = description;
	}

	public String description() {
		return description;
	}
}
