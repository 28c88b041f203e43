/*
 * Points ledger service. build creates an unsaved flow. consume stores a flow as a negative amount
 * after a locked balance check. refund raises the consumed flow's refundAmount and then writes a
 * positive income flow. Both write methods run in one transaction, so the row lock from
 * sumAmountForUpdate and the guarded addRefundAmount hold until the insert commits. sumByUserId
 * gives PointsService an unlocked balance.
 */
package com.cyvedex.member.service.impl.points;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.exception.WegoException;
import com.cyvedex.member.domain.points.PointsFlow;
import com.cyvedex.member.enums.PointsTypeEnum;
import com.cyvedex.member.persistence.points.PointsFlowMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 积分账本：points_flow 记录，收入为正，消耗和扣除为负，会员余额为其流水之和
 */
@Service
public class PointsFlowService extends BaseService<PointsFlow> {
	@Autowired
	private PointsFlowMapper pointsFlowMapper;

	@Override
	public CrudMapper<PointsFlow> getMapper() {
		return pointsFlowMapper;
	}

	/**
	 * 构建积分流水（不保存）
	 */
	public PointsFlow build(String userId, int amount, String detail, String type, String businessId,
			String businessType, String appId) {
		PointsFlow flow = new PointsFlow();
		flow.setUserId(userId);
		flow.setAmount(amount);
		flow.setDetail(detail);
		flow.setType(type);
		flow.setBusinessId(businessId);
		flow.setBusinessType(businessType);
		flow.setAppId(appId);
		// Starts at 0 so that refund can accumulate returned points against this flow.
		flow.setRefundAmount(0);
		return flow;
	}

	/**
	 * 记入消耗/扣除流水（负数）；消耗时先锁住会员行再检查余额，同一会员的消耗依次进行
	 */
	@Transactional(rollbackFor = Exception.class)
	public void consume(PointsFlow flow) {
		// The sign of the input is ignored: an amount of 30 or -30 both give points 30, which is
		// stored as -30.
		int points = Math.abs(flow.getAmount());
		// Only CONSUME checks the balance; DEDUCT is written even if the balance goes below zero.
		// With a balance of 20, consuming 30 throws.
		if (StringUtil.equals(flow.getType(), PointsTypeEnum.CONSUME.value()) && lockedSumByUserId(flow.getUserId()) < points) {
			throw new WegoException("积分不足");
		}
		flow.setAmount(-points);
		insert(flow);
	}

	/**
	 * 退回一条消耗流水的积分：记一条同业务的收入流水，并累计到原流水的已退回积分
	 */
	@Transactional(rollbackFor = Exception.class)
	public void refund(String pointsFlowId, int points) {
		PointsFlow consumed = pointsFlowMapper.selectById(pointsFlowId);
		if (consumed == null || !StringUtil.equals(consumed.getType(), PointsTypeEnum.CONSUME.value())) {
			throw new WegoException("积分消耗记录不存在");
		}
		// 累计到原流水的已退回积分，不超过消耗的积分时才改（并发退回也如此）
		if (points <= 0 || pointsFlowMapper.addRefundAmount(consumed.getId(), points) == 0) {
			throw new WegoException("退回积分超过已消耗积分");
		}

		// The income row copies the original business id, business type and app id, so the refund
		// stays linked to the same business record.
		PointsFlow refundFlow = build(consumed.getUserId(), points, consumed.getDetail() + "-积分退回", PointsTypeEnum.INCOME.value(),
				consumed.getBusinessId(), consumed.getBusinessType(), consumed.getAppId());
		insert(refundFlow);
	}

	private int lockedSumByUserId(String userId) {
		Integer sum = pointsFlowMapper.sumAmountForUpdate(userId);
		return sum == null ? 0 : sum;
	}

	/** 会员积分余额（流水之和） */
	int sumByUserId(String userId) {
		// Sums all of the member's flows without a lock; a member with no rows gets null, which
		// becomes 0.
		Integer sum = select(JpaCriteria.builder().eq("userId", userId).select("SUM(amount)"), Integer.class);
		return sum == null ? 0 : sum;
	}
}
