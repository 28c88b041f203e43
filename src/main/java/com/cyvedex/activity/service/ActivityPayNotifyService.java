/*
 * Applies a sign-up payment to its sign record. It loads the sign named by the payment's orderId,
 * updates its payment data through ActivitySignService, and then publishes a sign-payment event
 * asynchronously.
 */
package com.cyvedex.activity.service;

import com.cyvedex.activity.task.ActivitySignPayPublisher;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.service.SignService;
import com.cyvedex.wxpay.domain.Pay;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityPayNotifyService {

    @Autowired
    private SignService signService;

    @Autowired
    private ActivitySignService activitySignService;

    @Autowired
    private ActivitySignPayPublisher activitySignPayPublisher;

    /**
     * The sign update runs before publishing, so the published event follows the updated sign;
     * this method itself does no null check on the sign it loads.
     */
    @Transactional
    public void update(Pay pay, int payAmount, String outTradeNumber) {
        Sign sign = signService.selectById(pay.getOrderId());

        activitySignService.updateSignPay(sign, pay, outTradeNumber, payAmount);

        activitySignPayPublisher.publishActivitySignPaymentAsync(sign, pay);
    }

}
