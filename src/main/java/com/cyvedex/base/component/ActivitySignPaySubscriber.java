/*
 * Defines the callbacks that a module implements to react to an activity sign-up payment,
 * receiving the amounts, commissions and sign-up identifiers, and to a refund of a sign-up.
 */
package com.cyvedex.base.component;

/**
 * 活动报名支付/退款的订阅者，由分销等模块实现，InterfaceDispatcher 收集后逐个通知
 */
public interface ActivitySignPaySubscriber {

    void subscribeActivitySignPay(int payAmount, int activityAmount, Integer distributerCommission,
                                  Integer sharerCommission, Integer sharerScore, Boolean commissionNeedAudit,
                                  String activityTitle, String activityImage, String memberId, String signId, String appId);

    void subscribeActivitySignRefund(String signId, String refundId, String memberId, String appId);
}
