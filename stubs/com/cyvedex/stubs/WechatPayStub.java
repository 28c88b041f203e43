package com.cyvedex.stubs;

/*
 * Stand-in for WeChat Pay refunds (billing is not rebuilt in this module).
 * The Spring bean "wechatPayHelper" (IPayAndRefund) that PayUtil hands out for every pay channel.
 * Every refund answers failed, unless a test switched refunds on with WechatPayStub.setRefundSucceeds(true);
 * nothing in src/main or the start script sets it.
 */

import com.cyvedex.wxpay.enums.PayStatusEnum;
import com.cyvedex.wxpay.interfaces.IPayAndRefund;
import com.cyvedex.wxpay.model.response.RefundResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("wechatPayHelper")
public class WechatPayStub implements IPayAndRefund {
	private static final Logger logger = LoggerFactory.getLogger(WechatPayStub.class);

	private static volatile boolean refundSucceeds = false;

	/** For tests only. */
	public static void setRefundSucceeds(boolean succeeds) {
		refundSucceeds = succeeds;
	}

	@Override
	public RefundResponse refund(String wechatAppId, String merchantId, String merchantKey, String p12file,
			String payId, String refundId, int totalFee, int refundFee) {
		logger.info("WeChat Pay stand-in refund: payId={}, refundId={}, totalFee={}, refundFee={}, succeeds={}",
				payId, refundId, totalFee, refundFee, refundSucceeds);
		// Arguments only get logged; no WeChat Pay request is sent; refundSucceeds alone sets
		// status.
		RefundResponse response = new RefundResponse();
		if (refundSucceeds) {
			response.setRefundStatus(PayStatusEnum.SUCCESS.value());
			response.setMessage("STUB" + refundId);
		} else {
			response.setRefundStatus(PayStatusEnum.FAIL.value());
			response.setMessage("退款失败：微信支付未接入（替身）");
		}
		return response;
	}
}
