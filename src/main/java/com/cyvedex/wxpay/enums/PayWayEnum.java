/*
 * Maps each payment way to the string stored in Pay.way.
 */
package com.cyvedex.wxpay.enums;

/**
 * 付款方式
 */
public enum PayWayEnum {
	/** 线上支付 */
	ONLINE("online"),
	/** 线下收款 */
	OFFLINE("offline");

	private final String value;

	PayWayEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
