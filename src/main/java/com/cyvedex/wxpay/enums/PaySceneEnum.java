/*
 * Maps each pay record scene to the string stored in Pay.scene.
 */
package com.cyvedex.wxpay.enums;

/**
 * 支付记录场景
 */
public enum PaySceneEnum {
	/** 交易 */
	TRADE("trade"),
	/** 退款 */
	REFUND("refund");

	private final String value;

	PaySceneEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
