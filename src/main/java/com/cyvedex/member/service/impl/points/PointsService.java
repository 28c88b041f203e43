package com.cyvedex.member.service.impl.points;

import com.simple.mybatis.JpaCriteria;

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
		Integer sum = pointsFlowService.select(JpaCriteria.builder().eq("userId", memberId).select("SUM(amount)"),
				Integer.class);
		return sum == null ? 0 : sum;
	}
}
