/*
 * Receives activity sign-up payment and refund callbacks through ActivitySignPaySubscriber and
 * stores one DistributeSignPayRecord per payment call. A payment inserts a new record with a
 * generated id, equal create and update times and isRefunded false. A refund finds that member's
 * unrefunded records for the sign-up and flags each one, so it only affects records the payment
 * callback wrote with the same signId and memberId. The refundId argument is not stored.
 */
package com.cyvedex.distribute.component;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.base.component.ActivitySignPaySubscriber;
import com.cyvedex.distribute.domain.DistributeSignPayRecord;
import com.cyvedex.distribute.persistence.DistributeSignPayRecordMapper;
import com.cyvedex.web.util.GuidGenerator;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 记录发布的活动报名支付，退款时标记为已退款
 */
@Component
public class DistributeActivitySignPaySubscriber implements ActivitySignPaySubscriber {
	@Autowired
	private DistributeSignPayRecordMapper distributeSignPayRecordMapper;

	@Override
	public void subscribeActivitySignPay(int payAmount, int activityAmount, Integer distributerCommission,
			Integer sharerCommission, Integer sharerScore, Boolean commissionNeedAudit, String activityTitle,
			String activityImage, String memberId, String signId, String appId) {
		// One timestamp is used for both times so they are equal on a new row.
		Date now = new Date();
		DistributeSignPayRecord record = new DistributeSignPayRecord();
		record.setId(GuidGenerator.generate());
		record.setAppId(appId);
		record.setCreateTime(now);
		record.setUpdateTime(now);
		record.setIsDeleted(false);
		record.setSignId(signId);
		record.setMemberId(memberId);
		record.setPayAmount(payAmount);
		record.setActivityAmount(activityAmount);
		record.setDistributerCommission(distributerCommission);
		record.setSharerCommission(sharerCommission);
		record.setSharerScore(sharerScore);
		record.setCommissionNeedAudit(commissionNeedAudit);
		record.setActivityTitle(activityTitle);
		record.setActivityImage(activityImage);
		// Writing false explicitly is what lets the refund lookup, which filters on isRefunded =
		// false, find this row.
		record.setIsRefunded(false);
		distributeSignPayRecordMapper.insert(record);
	}

	@Override
	public void subscribeActivitySignRefund(String signId, String refundId, String memberId, String appId) {
		List<DistributeSignPayRecord> records = distributeSignPayRecordMapper
				.selectList(JpaCriteria.builder().eq("signId", signId).eq("memberId", memberId).eq("isRefunded", false));
		// A null list ends the refund with no change; an empty list likewise changes nothing.
		if (records == null) {
			return;
		}
		Date now = new Date();
		for (DistributeSignPayRecord record : records) {
			// A fresh object holding only the id and the three refund fields is passed to
			// updateSelective, leaving the other fields null.
			DistributeSignPayRecord update = new DistributeSignPayRecord();
			update.setId(record.getId());
			update.setIsRefunded(true);
			update.setRefundTime(now);
			update.setUpdateTime(now);
			distributeSignPayRecordMapper.updateSelective(update);
		}
	}
}
