/*
 * Maps each outcome of a pay or refund to its stored string.
 */
package com.cyvedex.wxpay.enums;

/**
 * 支付 / 退款状态
 */
public enum PayStatusEnum {
	SUCCESS("success"),
	FAIL("fail");

	private final String value;

	PayStatusEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
