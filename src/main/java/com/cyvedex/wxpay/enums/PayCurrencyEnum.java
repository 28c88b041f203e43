/*
 * Maps each payment currency to the integer stored in Pay.currency.
 */
package com.cyvedex.wxpay.enums;

/**
 * 支付币种
 */
public enum PayCurrencyEnum {
	/** 人民币 */
	CNY(1),
	/** 优惠券 */
	TKT(2),
	/** 积分 */
	SCR(3);

	private final Integer value;

	PayCurrencyEnum(Integer value) {
		this.value = value;
	}

	public Integer value() {
		return value;
	}
}
