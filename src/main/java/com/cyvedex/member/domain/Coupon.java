/*
 * Member coupon in the coupon table; scopeId applies only when scope names an activity or
 * category, and isUsed marks the coupon as spent.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员优惠券
 */
@Getter
@Setter
@Table(name = "coupon")
public class Coupon extends BaseDomain {
	private static final long serialVersionUID = -1897612094337126017L;

	private String memberId; // 持有者
	private Integer amount; // 抵扣金额（分）
	private String scope; // 适用范围：all 全部，activity 指定活动，category 指定分类
	private String scopeId; // 适用的活动id或分类id
	private Boolean isUsed; // 是否已使用
}
