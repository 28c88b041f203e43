/*
 * Coupon mapper that adds useIfUnused, a conditional update whose row count lets CouponService
 * detect a coupon another caller used first.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.Coupon;
import com.cyvedex.persistence.CrudMapper;

import org.apache.ibatis.annotations.Param;

@MyBatisJpaMapper
public interface CouponMapper extends CrudMapper<Coupon> {

	/** 未使用时标为已使用，返回改动的行数（0 为已被使用） */
	int useIfUnused(@Param("id") String id);
}
