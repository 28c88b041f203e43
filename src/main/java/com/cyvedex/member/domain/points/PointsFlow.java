/*
 * One row of the points_flow ledger: a signed amount with its type and business link, plus a
 * running total of points refunded against a consume row.
 */
package com.cyvedex.member.domain.points;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 积分流水：收入为正，消耗和扣除为负
 */
@Getter
@Setter
@Table(name = "points_flow")
public class PointsFlow extends BaseDomain {
	private static final long serialVersionUID = 3196655301735482514L;

	private String userId; // 会员id
	private Integer amount; // 积分数
	private String detail; // 说明（活动标题）
	private String type; // PointsTypeEnum
	private String businessId; // 业务id
	private String businessType; // PointsBusinessTypeEnum
	private Integer refundAmount; // 消耗流水已退回的积分
}
