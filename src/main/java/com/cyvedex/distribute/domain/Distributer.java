/*
 * Distributor entity in the distributer table linking a member to a status string;
 * DistributerService finds it by memberId.
 */
package com.cyvedex.distribute.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 分销员
 */
@Getter
@Setter
@Table(name = "distributer")
public class Distributer extends BaseDomain {
	private static final long serialVersionUID = -3400271870622361402L;

	private String memberId; // 会员id
	private String status; // DistributerStatusEnum
}
