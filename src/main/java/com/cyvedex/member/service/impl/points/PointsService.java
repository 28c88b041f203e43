/*
 * Read-only facade that returns a member's points balance, the unlocked sum of ledger flows from
 * PointsFlowService.
 */
package com.cyvedex.member.service.impl.points;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会员积分
 */
@Service
public class PointsService {
	@Autowired
	private PointsFlowService pointsFlowService;

	/**
	 * 会员当前积分余额（流水之和）
	 */
	public int getAmount(String memberId) {
		return pointsFlowService.sumByUserId(memberId);
	}
}
