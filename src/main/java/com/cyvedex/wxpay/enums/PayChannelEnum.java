/*
 * Lists payment channels by the code stored in Pay.channel, each with a display name, and finds a
 * channel from its code.
 */
package com.cyvedex.wxpay.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付渠道
 */
public enum PayChannelEnum {
	ALIPAY("alipay", "支付宝"),
	WECHAT("wechat", "微信"),
	CASH("cash", "现金"),
	POS("pos", "POS机"),
	UNION_PAY("union_pay", "银联"),
	OTHER("other", "其他");

	private final String value;

	private final String description;

	/**
	 * Filled once by the static block below, after all constants exist and keyed by value, so a
	 * lookup is a single hash get.
	 */
	private static final Map<String, PayChannelEnum> objectMapping = new HashMap<>();

	PayChannelEnum(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String value() {
		return value;
	}

	public String description() {
		return description;
	}

	/**
	 * 未知的值返回 null
	 */
	public static PayChannelEnum get(String value) {
		return objectMapping.get(value);
	}

	static {
		for (PayChannelEnum item : PayChannelEnum.values()) {
			objectMapping.put(item.value(), item);
		}
	}
}
