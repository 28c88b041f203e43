/*
 * Chooses the refund implementation for a payment channel.
 */
package com.cyvedex.wxpay.util;

import com.cyvedex.wxpay.interfaces.IPayAndRefund;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class PayUtil {
	@Autowired
	@Qualifier("wechatPayHelper")
	private IPayAndRefund wechatPayHelper;

	/**
	 * 支付渠道对应的退款实现：各渠道都经由微信支付退款
	 */
	public IPayAndRefund determineRefundHelperByCode(String channel) {
		// Returns the bean qualified as wechatPayHelper whatever channel is passed, including
		// null.
		return wechatPayHelper;
	}
}
