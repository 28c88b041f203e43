/*
 * Member account entity in member_account; a member may have one row per account type, each tied
 * back by memberId.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员账号：每种账号一行，username 为该账号的 openId
 */
@Getter
@Setter
@Table(name = "member_account")
public class MemberAccount extends BaseDomain {
	private static final long serialVersionUID = -4317020868316214373L;

	private String memberId; // 会员id
	private String username; // openId
	private Integer serviceType; // 账号类型：1 公众号，2 小程序（ServiceTypeEnum）
}
