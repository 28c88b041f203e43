/*
 * Tests admin sign-up management: audit, cancel and batch cancel, refunds through WeChat Pay, the
 * list of charge channels, offline charges, and the pay notification, including points and
 * messages to members. payOnline copies a sign-up into a pay row and feeds that row to the pay
 * notify controller. Several effects, such as points, messages and refund rows, happen
 * asynchronously, so tests await them before asserting. The inviter test also waits for
 * asyncExecutor to go idle, so that a late deduction would be seen.
 */
package com.cyvedex.activity.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.cyvedex.activity.mobile.ActivityPayNotifyController;
import com.cyvedex.stubs.WechatPayStub;
import com.cyvedex.wxpay.service.PayService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/** 后台报名管理：审核、取消、退款、收款渠道、线下收款，支付通知，及其规则 */
class AdminSignTest extends SignTestBase {
    @Autowired
    private ActivityPayNotifyController payNotify;
    @Autowired
    private PayService payService;
    @Autowired
    private ThreadPoolTaskExecutor asyncExecutor;

    /** 如支付模块所为：先存下微信支付的交易记录，再发支付通知 */
    void payOnline(String signId, int amount) {
        // Copies app_id and member_id from the sign row into a WeChat trade pay row. It then
        // passes that row, the amount, and a wx- prefixed transaction number to
        // doAfterPayNotification.
        String p = id();
        jdbc.update("INSERT INTO pay(id,app_id,order_id,order_type,order_title,member_id,amount,currency,cash,channel,way,"
                + "scene,merchant_id,merchant_type,create_time) SELECT ?,app_id,id,1,'活动报名',member_id,?,1,1,'wechat',"
                + "'online','trade','1900000109',2,NOW() FROM sign WHERE id=?", p, amount, signId);
        payNotify.doAfterPayNotification(payService.selectById(p), amount, "wx-" + p);
    }

    int signNum(String activityId) {
        return jdbc.queryForObject("SELECT sign_num FROM activity_sign_setting WHERE activity_id=?", Integer.class, activityId);
    }

    @Test
    void auditPassesAndRejectsWithMessages() throws Exception {
        String m1 = id(), m2 = id(), a = activity(0, 0, "is_enable_audit=1, audit_after_pay=1");
        String s1 = signed(member(m1), a, ""), s2 = signed(member(m2), a, "");
        // sign_num stays 0 until an audit passes.
        assertEquals(0, signNum(a));
        // Audit status 2 passes, which turns the sign status to 6. Status 3 rejects, and the sign
        // status stays 3. Both rows record audit_by admin-app1, and only the passed one adds to
        // sign_num and gives 10 points.
        assertEquals("成功", adminJson("/api/admin/v1/activitySign/audit",
                "[{\"id\":\"" + s1 + "\",\"status\":2},{\"id\":\"" + s2 + "\",\"status\":3}]").getString("data"));
        assertEquals(6, status(s1));
        assertEquals(3, status(s2));
        assertEquals(2, count("sign WHERE source_id=? AND is_audit=1 AND audit_by='admin-app1'", a));
        assertEquals(1, signNum(a));
        await(() -> messages("oid-" + m1).contains("审核通过啦") && messages("oid-" + m2).contains("未通过") && points(m1) == 10);
        assertTrue(messages("oid-" + m1).contains("\"phrase3\":{\"value\":\"报名成功\"}"));
        assertTrue(messages("oid-" + m1).contains("审核通过啦"));
        assertTrue(messages("oid-" + m2).contains("\"phrase3\":{\"value\":\"审核不通过\"}"));
        assertTrue(messages("oid-" + m2).contains("未通过"));
        assertEquals(10, points(m1));
        assertEquals(0, points(m2));

        // 先付后审：付款后待审核，审核通过后报名成功
        String b = activity(100, 0, "is_enable_audit=1, pay_after_audit=1"), s3 = signed(member(id()), b, "");
        payOnline(s3, 100);
        // After payment the sign-up waits in status 1 for audit, and passing the audit moves it to
        // 6.
        assertEquals(1, status(s3));
        adminJson("/api/admin/v1/activitySign/audit", "[{\"id\":\"" + s3 + "\",\"status\":2}]");
        assertEquals(6, status(s3));
    }

    @Test
    void inviteRewardIsTakenBackOnceWhenRejectedThenCancelled() throws Exception {
        String sharer = id(), a = activity(0, 0, "audit_after_pay=1");
        member(sharer);
        String s = signed(member(id()), a, ",\"dstr\":\"" + sharer + "\"");
        // Signing up with the dstr sharer gives the sharer 3 points, and rejecting the sign-up
        // takes them back.
        await(() -> points(sharer) == 3);
        adminJson("/api/admin/v1/activitySign/audit", "[{\"id\":\"" + s + "\",\"status\":3}]");
        await(() -> points(sharer) == 0);
        assertEquals("取消成功", adm("POST", "/api/admin/v1/activitySign/cancel?id=" + s).getString("data"));
        // Waits until the executor has no running or queued work. The 0 below then shows that the
        // later cancel did not deduct a second time.
        await(() -> asyncExecutor.getActiveCount() == 0 && asyncExecutor.getThreadPoolExecutor().getQueue().isEmpty());
        assertEquals(0, points(sharer));
    }

    @Test
    void airborneCheckinWaitsForFullPayment() throws Exception {
        String a = activity(100, 0, "audit_after_pay=1"), setting = id();
        jdbc.update("INSERT INTO checkin_setting(id,app_id,source_id,source_type,checkin_start_time,checkin_late_time,checkin_end_time,"
                + "is_enable_airborne) VALUES(?,'app1',?,1,NOW() - INTERVAL 1 HOUR,NOW() + INTERVAL 1 HOUR,NOW() + INTERVAL 2 HOUR,1)", setting, a);
        String s = sign(member(id()), null, a, ",\"checkinSettingId\":\"" + setting + "\"", "").getString("data");
        // Half the price leaves the sign-up at status 4 with 50 still owed and no check-in. The
        // second 50 completes payment and creates the airborne check-in for this setting.
        payOnline(s, 50);
        assertEquals(1, count("sign WHERE id=? AND status=4 AND amount=50", s));
        assertEquals(0, count("checkin WHERE sign_id=?", s));
        payOnline(s, 50);
        assertEquals(1, count("checkin WHERE sign_id=? AND checkin_setting_id=?", s, setting));
    }

    @Test
    void batchCancelRefundsCouponAndPaymentAndTakesPointsBack() throws Exception {
        String m1 = id(), m2 = id(), coupon = id(), a = activity(100, 50, "audit_after_pay=1");
        String t1 = member(m1), t2 = member(m2);
        jdbc.update("INSERT INTO coupon(id,app_id,member_id,amount) VALUES(?,'app1',?,30)", coupon, m1);
        String s1 = signed(t1, a, ",\"couponId\":\"" + coupon + "\"");
        // With the 30 coupon, the row is expected to show pay_amount 30 and amount 70, which is
        // the sum then paid online.
        assertEquals(1, count("sign WHERE id=? AND status=4 AND pay_amount=30 AND amount=70", s1));
        payOnline(s1, 70);
        String s2 = signed(t2, a, "");
        // Gives member 2 50 points, which it then uses to pay for its sign-up.
        jdbc.update("INSERT INTO points_flow(id,app_id,user_id,amount,type,business_id,business_type,create_time) "
                + "VALUES(?,'app1',?,50,'income','gift','gift',NOW())", id(), m2);
        call(post("/api/v1/activity-sign/point-pay").param("signId", s2), t2);
        await(() -> points(m1) == 10 && points(m2) == 10 && count("distribute_sign_pay_record WHERE sign_id=?", s1) == 1);
        assertEquals(2, signNum(a));

        assertEquals("取消成功", adminJson("/api/admin/v1/activitySign/batchCancel",
                "[\"" + s1 + "\",\"" + s2 + "\"]").getString("data"));
        // Cancel restores the coupon, leaves s1 without a points payment row (currency 2), and
        // flags its distribution record as refunded.
        assertEquals(9, status(s1));
        assertEquals(9, status(s2));
        assertEquals(0, signNum(a));
        assertEquals(1, count("coupon WHERE id=? AND is_used=0", coupon));
        assertEquals(0, count("pay WHERE order_id=? AND currency=2", s1));
        assertEquals(1, count("distribute_sign_pay_record WHERE sign_id=? AND is_refunded=1", s1));
        // Member 1's reward is taken back. Member 2 ends at its original 50, once the points
        // payment is returned and the reward removed. s1 gets a 70 refund row.
        await(() -> points(m1) == 0 && points(m2) == 50 && count("pay WHERE order_id=? AND scene='refund'", s1) == 1);
        assertEquals(0, points(m1));
        assertEquals(50, points(m2));
        assertEquals(1, count("pay WHERE order_id=? AND scene='refund' AND amount=70", s1));
        assertEquals("不能重复取消", adm("POST", "/api/admin/v1/activitySign/cancel?id=" + s1).getString("message"));
    }

    @Test
    void refundOfCancelledPaidSignUpGoesThroughWechatPay() throws Exception {
        String s = signed(member(id()), activity(100, 0, "audit_after_pay=1"), "");
        payOnline(s, 100);
        assertEquals("该报名尚未取消", adm("POST", "/api/admin/v1/activitySign/refund?id=" + s).getString("message"));
        assertEquals("取消成功", adm("POST", "/api/admin/v1/activitySign/cancel?id=" + s).getString("data"));
        // The refund attempted by cancel fails, as the trailing comment says. The manual refund
        // then fails too, which gives two fail rows.
        await(() -> count("pay WHERE order_id=? AND scene='refund'", s) == 1); // 取消时的退款（替身答失败）
        assertTrue(adm("POST", "/api/admin/v1/activitySign/refund?id=" + s).getString("data").startsWith("退款失败"));
        assertEquals(2, count("pay WHERE order_id=? AND scene='refund' AND status='fail'", s));
        // Switched on only inside try, and reset in finally, so later tests keep the
        // failing-refund default.
        WechatPayStub.setRefundSucceeds(true);
        try {
            assertTrue(adm("POST", "/api/admin/v1/activitySign/refund?id=" + s).getString("data").startsWith("STUB"));
            assertEquals(1, count("pay WHERE order_id=? AND scene='refund' AND status='success' AND amount=100", s));
            // Once a refund has succeeded, further refunds are refused.
            assertEquals("该报名已经退过款了", adm("POST", "/api/admin/v1/activitySign/refund?id=" + s).getString("message"));
        } finally {
            WechatPayStub.setRefundSucceeds(false);
        }
    }

    @Test
    void chargeChannelList() throws Exception {
        JSONArray list = adm("GET", "/api/admin/v1/activitySign/charge_channel/list").getJSONArray("data");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            values.append(list.getJSONObject(i).getString("value")).append(',');
        }
        // The trailing comma comes from appending one after each value. The order of the six
        // channels is fixed.
        assertEquals("alipay,wechat,cash,pos,union_pay,other,", values.toString());
        assertEquals("现金", list.getJSONObject(2).getString("name"));
    }

    @Test
    void offlineChargeMakesTheSignUpPaid() throws Exception {
        String m = id(), s = signed(member(m), activity(100, 0, "audit_after_pay=1"), "");
        String charge = "/api/admin/v1/activitySign/charge?id=" + s + "&transactionNo=T-" + s + "&payChannel=";
        // An unknown channel is refused before anything is written.
        assertEquals("错误的支付渠道", adm("POST", charge + "bitcoin").getString("message"));
        assertEquals("收款记录添加成功", adm("POST", charge + "cash").getString("data"));
        // A cash charge marks the sign-up paid in full. It records an offline, successful trade
        // with the given transaction number as out_trade_no.
        assertEquals(1, count("sign WHERE id=? AND status=6 AND is_pay=1 AND pay_amount=100 AND amount=0", s));
        assertEquals(1, count("pay WHERE order_id=? AND currency=1 AND way='offline' AND channel='cash' AND out_trade_no=? "
                + "AND status='success' AND scene='trade'", s, "T-" + s));
        assertEquals("该报名记录已支付，不可重复支付", adm("POST", charge + "cash").getString("message"));
        await(() -> points(m) == 10 && messages("oid-" + m).contains("报名成功啦"));
        assertEquals(10, points(m));
    }

    @Test
    void payNotificationMakesTheSignUpPaid() throws Exception {
        String m = id(), s = signed(member(m), activity(100, 0, "audit_after_pay=1"), "");
        payOnline(s, 100);
        assertEquals(1, count("sign WHERE id=? AND status=6 AND is_pay=1 AND pay_amount=100 AND amount=0", s));
        assertEquals(1, count("pay WHERE order_id=? AND status='success' AND out_trade_no LIKE 'wx-%'", s));
        await(() -> count("distribute_sign_pay_record WHERE sign_id=?", s) == 1 && points(m) == 10
                && messages("oid-" + m).contains("\"phrase3\":{\"value\":\"报名成功\"}"));
        // The distribution record snapshots the paid amount together with commissions of 7 and 5.
        assertEquals(1, count("distribute_sign_pay_record WHERE sign_id=? AND pay_amount=100 AND activity_amount=100 "
                + "AND distributer_commission=7 AND sharer_commission=5 AND is_refunded=0", s));
        assertEquals(10, points(m));
    }
}
