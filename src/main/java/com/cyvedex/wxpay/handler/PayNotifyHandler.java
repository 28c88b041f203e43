/*
 * Callback that business code implements to act on a confirmed payment.
 */
package com.cyvedex.wxpay.handler;

import com.cyvedex.wxpay.domain.Pay;

/**
 * 支付模块收到支付成功通知后回调各业务的处理者
 */
public interface PayNotifyHandler {

	void doAfterPayNotification(Pay pay, int payAmount, String outTradeNumber);
}
