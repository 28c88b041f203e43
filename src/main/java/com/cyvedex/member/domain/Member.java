/*
 * Member entity in the member table, adding name, nickname, mobile number and avatar to the fields
 * inherited from BaseDomain.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员
 */
@Getter
@Setter
@Table(name = "member")
public class Member extends BaseDomain {
	private static final long serialVersionUID = 2867391556409176921L;

	private String name; // 姓名
	private String appellation; // 称呼（昵称）
	private String mobilePhoneNumber; // 手机号
	private String headImage; // 头像
}
