package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.Coupon;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface CouponMapper extends CrudMapper<Coupon> {

}
