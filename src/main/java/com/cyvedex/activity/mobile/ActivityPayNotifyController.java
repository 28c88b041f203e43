/*
 * Receives payment-completed callbacks as a PayNotifyHandler and passes only ACTIVITY-type orders,
 * with paid amount and trade number, to ActivityPayNotifyService.update; other order types are
 * ignored.
 */
package com.cyvedex.activity.mobile;

import com.cyvedex.activity.service.ActivityPayNotifyService;
import com.cyvedex.base.enums.OrderTypeEnum;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.handler.PayNotifyHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class ActivityPayNotifyController implements PayNotifyHandler{

	@Autowired
	private ActivityPayNotifyService activityPayNotifyService;

	@Override
	public void doAfterPayNotification(Pay pay, int payAmount, String outTradeNumber) {
		if(pay.getOrderType() == OrderTypeEnum.ACTIVITY.value()) {
			activityPayNotifyService.update(pay, payAmount, outTradeNumber);
		}
	}

}
