/*
 * Flow kinds whose value() strings are stored in PointsFlow.type and compared by the points
 * services.
 */
package com.cyvedex.member.enums;

/**
 * 积分流水类型
 */
public enum PointsTypeEnum {
	INCOME("income"), // 收入
	DEDUCT("deduct"), // 扣除
	CONSUME("consume"); // 消耗

	private final String value;

	PointsTypeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
