/*
 * Checks whether a member's coupon fits an activity, marks it used through a conditional update,
 * and restores it on refund. selectAvailableCouponForActivity applies its checks in order:
 * existence and not deleted, then owner and unused, then amount within price, then scope. A blank
 * scope or all fits any activity. activity or category fits only when scopeId equals the given id.
 */
package com.cyvedex.member.service.impl;

import com.cyvedex.exception.WegoException;
import com.cyvedex.member.domain.Coupon;
import com.cyvedex.member.persistence.CouponMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponService extends BaseService<Coupon> {
	private static final String SCOPE_ALL = "all";
	private static final String SCOPE_ACTIVITY = "activity";
	private static final String SCOPE_CATEGORY = "category";

	@Autowired
	private CouponMapper couponMapper;

	@Override
	public CrudMapper<Coupon> getMapper() {
		return couponMapper;
	}

	/**
	 * 查询会员可用于该活动的优惠券：属于该会员、未使用、金额不超过价格、适用范围包含该活动；不可用返回 null
	 */
	public Coupon selectAvailableCouponForActivity(String couponId, String memberId, Integer price, String activityId,
			String categoryId) {
		if (StringUtil.isBlank(couponId)) {
			return null;
		}
		Coupon coupon = couponMapper.selectById(couponId);
		if (coupon == null || Boolean.TRUE.equals(coupon.getIsDeleted())) {
			return null;
		}
		if (!StringUtil.equals(coupon.getMemberId(), memberId) || Boolean.TRUE.equals(coupon.getIsUsed())) {
			return null;
		}
		// The coupon amount must not exceed the price. An amount of 50 is rejected at price 30 and
		// passes at price 50. A missing amount or a missing price also rejects the coupon.
		if (coupon.getAmount() == null || price == null || coupon.getAmount() > price) {
			return null;
		}
		String scope = coupon.getScope();
		if (StringUtil.isBlank(scope) || StringUtil.equals(scope, SCOPE_ALL)) {
			return coupon;
		}
		if (StringUtil.equals(scope, SCOPE_ACTIVITY) && StringUtil.isNotBlank(activityId)
				&& StringUtil.equals(coupon.getScopeId(), activityId)) {
			return coupon;
		}
		if (StringUtil.equals(scope, SCOPE_CATEGORY) && StringUtil.isNotBlank(categoryId)
				&& StringUtil.equals(coupon.getScopeId(), categoryId)) {
			return coupon;
		}
		return null;
	}

	/**
	 * 使用优惠券
	 */
	public void useCoupon(String couponId) {
		Coupon coupon = couponMapper.selectById(couponId);
		if (coupon == null) {
			throw new WegoException("优惠券不存在");
		}
		// The isUsed check on the row already read fails fast. useIfUnused returns 0 when another
		// caller marked the coupon between the read and the update, so only one use succeeds.
		if (Boolean.TRUE.equals(coupon.getIsUsed()) || couponMapper.useIfUnused(couponId) == 0) {
			throw new WegoException("优惠券已使用");
		}
	}

	/**
	 * 退回优惠券（恢复为未使用）
	 */
	public void refundCoupon(String couponId) {
		Coupon coupon = couponMapper.selectById(couponId);
		if (coupon == null) {
			return;
		}
		// Goes to the mapper's updateSelective, so only isUsed and updateTime change. A coupon id
		// with no row is ignored without error.
		updateUsed(couponId, false);
	}

	private void updateUsed(String couponId, boolean used) {
		Coupon update = new Coupon();
		update.setId(couponId);
		update.setIsUsed(used);
		update.setUpdateTime(new Date());
		couponMapper.updateSelective(update);
	}
}
