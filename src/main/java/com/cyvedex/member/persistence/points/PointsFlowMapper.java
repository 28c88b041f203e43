/*
 * Points ledger mapper that adds a locking balance sum and a guarded refund counter to the
 * generated CRUD. PointsFlowService calls both inside transactions so that concurrent changes to
 * one member's points run one after another.
 */
package com.cyvedex.member.persistence.points;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.points.PointsFlow;
import com.cyvedex.persistence.CrudMapper;

import org.apache.ibatis.annotations.Param;

@MyBatisJpaMapper
public interface PointsFlowMapper extends CrudMapper<PointsFlow> {

	/** 锁住会员行直到事务结束，返回其积分余额 */
	Integer sumAmountForUpdate(@Param("userId") String userId);

	/** 累计已退回积分，不超过消耗的积分时才改，返回改动的行数 */
	int addRefundAmount(@Param("id") String id, @Param("points") int points);
}
