package com.cyvedex.wxpay.interfaces;

import com.cyvedex.wxpay.model.response.RefundResponse;

/**
 * 支付渠道的退款
 */
public interface IPayAndRefund {

	/**
	 * @param p12file  商户证书文件（JOIN 渠道为其退款接口地址）
	 * @param payId    原支付记录id
	 * @param refundId 退款单号
	 * @param totalFee 原支付金额（分）
	 * @param refundFee 退款金额（分）
	 */
	RefundResponse refund(String wechatAppId, String merchantId, String merchantKey, String p12file, String payId,
			String refundId, int totalFee, int refundFee);
}
