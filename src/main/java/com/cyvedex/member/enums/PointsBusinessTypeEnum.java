/*
 * The business events a points flow can belong to; value() gives the lowercase string stored in
 * PointsFlow.businessType.
 */
package com.cyvedex.member.enums;

/**
 * 积分流水业务类型
 */
public enum PointsBusinessTypeEnum {
	ACTIVITY_SIGN("activity_sign"), // 活动报名
	INVITE_ACTIVITY_SIGN("invite_activity_sign"), // 邀请活动报名
	SHARE_ACTIVITY("share_activity"), // 分享活动
	ACTIVITY_SIGN_PAY("activity_sign_pay"), // 积分支付活动报名
	ACTIVITY_CHECKIN("activity_checkin"); // 活动签到

	private final String value;

	PointsBusinessTypeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
