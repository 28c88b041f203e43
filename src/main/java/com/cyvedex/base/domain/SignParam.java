/*
 * Carries a sign-up request: the sign-up record, its form data, an optional coupon, and the
 * sharer, promoter and channel codes.
 */
package com.cyvedex.base.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 报名请求
 */
@Getter
@Setter
public class SignParam {
	private Sign sign;
	private List<SignData> signDataList;
	private String couponId;
	private String dstr; // 推广者会员id
	private String shareMemberId;
	private String channelCodeId;
	private String chc; // 渠道码
}
