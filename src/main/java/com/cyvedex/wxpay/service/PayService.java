/*
 * Builds pay records for coupon and cash trades and records WeChat payment notifications. The two
 * create methods share build for the id, times and trade scene, and they only return the record,
 * leaving saving to the caller. updateWechatPay writes straight through PayMapper.
 */
package com.cyvedex.wxpay.service;

import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.EnvironmentUtil;
import com.cyvedex.web.util.GuidGenerator;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.enums.PayCurrencyEnum;
import com.cyvedex.wxpay.enums.PaySceneEnum;
import com.cyvedex.wxpay.enums.PayStatusEnum;
import com.cyvedex.wxpay.persistence.PayMapper;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class PayService extends BaseService<Pay> {
	@Autowired
	private PayMapper payMapper;
	@Autowired
	private Environment env;

	@Override
	public CrudMapper<Pay> getMapper() {
		return payMapper;
	}

	/**
	 * 优惠券抵扣的支付记录（未保存，状态为成功）
	 */
	public Pay createByCoupon(int couponAmount, String couponId, String orderId, int orderType, String orderTitle,
			String appId, String memberId, String merchantId) {
		// A coupon record is marked successful at once, keeps the coupon id in currencyMessage,
		// and leaves way, channel and merchantType unset.
		Pay pay = build(couponAmount, orderId, orderType, orderTitle, appId, memberId);
		pay.setCurrency(PayCurrencyEnum.TKT.value());
		pay.setCurrencyMessage(couponId);
		pay.setCash(false);
		pay.setMerchantId(merchantId);
		pay.setStatus(PayStatusEnum.SUCCESS.value());
		return pay;
	}

	/**
	 * 人民币交易的支付记录（未保存，状态由调用方设置）
	 *
	 * @param way     付款方式（PayWayEnum 的值，积分支付为 point）
	 * @param mchType 商户类型
	 */
	public Pay createByCashTrade(int amount, String orderId, int orderType, String orderTitle, String appId,
			String memberId, String way, int mchType) {
		Pay pay = build(amount, orderId, orderType, orderTitle, appId, memberId);
		pay.setCurrency(PayCurrencyEnum.CNY.value());
		pay.setCash(true);
		pay.setWay(way);
		// The merchant id comes from the environment settings rather than an argument, while
		// mchType comes from the caller; status stays null until the caller sets it.
		pay.setMerchantId(EnvironmentUtil.getPayMerchantId(env));
		pay.setMerchantType(mchType);
		return pay;
	}

	/**
	 * 微信支付成功通知后：记下交易号，支付记录置为成功
	 */
	public void updateWechatPay(String outTradeNumber, String payId) {
		// The fresh Pay carries only the id and the changed fields, so this update passes no
		// amount, order or member values.
		Pay pay = new Pay();
		pay.setId(payId);
		pay.setOutTradeNo(outTradeNumber);
		pay.setOutNotifyTime(new Date());
		pay.setStatus(PayStatusEnum.SUCCESS.value());
		pay.setUpdateTime(new Date());
		payMapper.updateSelective(pay);
	}

	/** 记录可能经 PayMapper.insertBatch 直接保存，基础字段在此填好 */
	private Pay build(int amount, String orderId, int orderType, String orderTitle, String appId, String memberId) {
		Date now = new Date();
		Pay pay = new Pay();
		// Each record gets a new GUID and a single now for both createTime and updateTime, so a
		// fresh record shows equal times.
		pay.setId(GuidGenerator.generate());
		pay.setAppId(appId);
		pay.setCreateTime(now);
		pay.setUpdateTime(now);
		pay.setIsDeleted(false);
		pay.setOrderId(orderId);
		pay.setOrderType(orderType);
		pay.setOrderTitle(orderTitle);
		pay.setMemberId(memberId);
		pay.setAmount(amount);
		// Every record from build starts in the TRADE scene; build leaves status unset, and of the
		// two create methods only createByCoupon fills it.
		pay.setScene(PaySceneEnum.TRADE.value());
		return pay;
	}
}
