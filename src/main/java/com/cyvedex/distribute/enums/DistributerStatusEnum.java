/*
 * Distributor status values whose lowercase value() string is what the status field holds.
 */
package com.cyvedex.distribute.enums;

/**
 * 分销员状态
 */
public enum DistributerStatusEnum {
	AUDITED("audited"); // 已审核通过

	private final String value;

	DistributerStatusEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
