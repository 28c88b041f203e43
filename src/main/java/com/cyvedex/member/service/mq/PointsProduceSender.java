/*
 * Writes a points flow into the ledger in process. Income flows are forced positive and inserted
 * directly; every other type goes through consume, which negates the amount and checks the balance
 * for CONSUME.
 */
package com.cyvedex.member.service.mq;

import com.cyvedex.member.domain.points.PointsFlow;
import com.cyvedex.member.enums.PointsTypeEnum;
import com.cyvedex.member.service.impl.points.PointsFlowService;
import com.cyvedex.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 积分流水投递：进程内直接记入积分账本（无消息中间件）；收入记正数，其他交给消耗处理
 */
@Component
public class PointsProduceSender {
	@Autowired
	private PointsFlowService pointsFlowService;

	public void doSend(PointsFlow flow) {
		if (StringUtil.equals(flow.getType(), PointsTypeEnum.INCOME.value())) {
			flow.setAmount(Math.abs(flow.getAmount()));
			pointsFlowService.insert(flow);
		} else {
			// If a CONSUME flow exceeds the balance, consume throws, so the caller sees the
			// failure directly.
			pointsFlowService.consume(flow);
		}
	}
}
