/*
 * Extra profile entity in member_data; it shares the member's id instead of holding a memberId
 * field.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员资料，id 与会员 id 相同
 */
@Getter
@Setter
@Table(name = "member_data")
public class MemberData extends BaseDomain {
	private static final long serialVersionUID = 5018244410951722473L;

	private String company; // 公司
	private String position; // 职位
}
