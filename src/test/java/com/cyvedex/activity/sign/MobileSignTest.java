package com.cyvedex.activity.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** 手机端报名：报名、报名名单、取消、我的报名、积分支付，及其规则 */
class MobileSignTest extends SignTestBase {

    @Test
    void signUpChecksCodeAndSubscriptionThenRecordsChannelSharerPointsAndNotifies() throws Exception {
        // A free activity whose sign setting needs both an SMS code and a followed official
        // account; the steps below satisfy these one at a time to see each refusal.
        String a = activity(0, 0, "is_enable_sms_verify=1, is_need_subscribe=1");
        // With the sharer commission cleared, the commission record checked later is expected to
        // hold 0 rather than the 5 that activity() sets.
        jdbc.update("UPDATE activity_fee SET sharer_commission=NULL WHERE activity_id=?", a);
        // The channel code is built from the channel-code id, "C" plus its first eight characters,
        // so it differs per run.
        String m = id(), sharer = id(), ch = id(), cc = id(), dist = id(), code = "C" + cc.substring(0, 8);
        String token = member(m);
        member(sharer);
        jdbc.update("INSERT INTO sharer(id,app_id,name) VALUES(?,'app1','分享者')", sharer);
        // Links the member's openId to the sharer's openId as its upper openId in the share chain.
        jdbc.update("INSERT INTO share_open_id_chain(id,app_id,open_id,upper_open_id,create_time) VALUES(?,'app1',?,?,NOW())",
                id(), "oid-" + m, "oid-" + sharer);
        jdbc.update("INSERT INTO channel(id,app_id,channel_name) VALUES(?,'app1','线下渠道')", ch);
        jdbc.update("INSERT INTO channel_code(id,app_id,channel_id,code,name) VALUES(?,'app1',?,?,'海报A')", cc, ch, code);
        // The signing member is also an audited distributer, so the expected distributer_id is
        // this member's own distributer row.
        jdbc.update("INSERT INTO distributer(id,app_id,member_id,status) VALUES(?,'app1',?,'audited')", dist, m);
        String mobile = jdbc.queryForObject("SELECT mobile_phone_number FROM member WHERE id=?", String.class, m);
        // Extra SignParam members: chc carries the channel code, and dstr and shareMemberId both
        // name the sharer.
        String extra = ",\"chc\":\"" + code + "\",\"dstr\":\"" + sharer + "\",\"shareMemberId\":\"" + sharer + "\"";

        // No code parameter is sent here, and the endpoint answers with code 2011.
        assertEquals(2011, sign(token, a, extra).getIntValue("code"));
        // The endpoint compares the code against the value stored in Redis under activity_sign_
        // plus the member's mobile.
        redis.opsForValue().set("activity_sign_" + mobile, "123456");
        assertEquals("验证码错误", sign(token, "000000", a, extra).getString("message"));
        assertEquals("请先关注公众号后再报名", sign(token, "123456", a, extra).getString("message"));
        stub(WECHAT_PORT, "POST", "/stub/follow?openid=oid-" + m);
        String s = sign(token, "123456", a, extra).getString("data");
        // A repeat sign-up by the same member is refused even with a valid code.
        assertEquals("您已经报过名了", sign(token, "123456", a, extra).getString("message"));
        redis.delete("activity_sign_" + mobile);

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sign WHERE id=?", s);
        // 6 is the status a free activity without audit reaches, as the status test also shows.
        assertEquals(6, row.get("status"));
        // The six columns are compared as one joined string, e.g.
        // 线下渠道|海报A|<code>|<sharer>|<sharer>|<dist>. The first two come from the channel and code
        // rows, share_code from chc, and the two sharer columns from dstr and shareMemberId. The
        // last comes from the member's distributer row.
        assertEquals("线下渠道|海报A|" + code + "|" + sharer + "|" + sharer + "|" + dist, row.get("channel") + "|"
                + row.get("sub_channel") + "|" + row.get("share_code") + "|" + row.get("share_member_id") + "|"
                + row.get("sharer_id") + "|" + row.get("distributer_id"));
        // The activity's sign counter goes from 0 to 1.
        assertEquals(1, jdbc.queryForObject("SELECT sign_num FROM activity_sign_setting WHERE activity_id=?", Integer.class, a));
        // Waits until every later effect is present: 10 sign points for the member and 3 invite
        // points for the sharer. It also needs two experience rows and one commission record for
        // this sign, plus both WeChat messages.
        await(() -> points(m) == 10 && points(sharer) == 3 && count("level_experience WHERE from_id=?", s) == 2
                && count("distribute_sign_pay_record WHERE sign_id=?", s) == 1
                && messages("oid-" + m).contains("报名成功啦") && messages("openid-manager1").contains(a));
        assertEquals(10, points(m));
        assertEquals(3, points(sharer));
        assertEquals(2, count("level_experience WHERE from_id=?", s));
        // The commission is 0 because the sharer commission was set to NULL above.
        assertEquals(1, count("distribute_sign_pay_record WHERE sign_id=? AND sharer_commission=0", s));
        // The member's template message carries the result in phrase3, and the sign_msg from the
        // sign setting also reaches the member.
        assertTrue(messages("oid-" + m).contains("\"phrase3\":{\"value\":\"报名成功\"}"));
        assertTrue(messages("oid-" + m).contains("报名成功啦"));
        // The manager's text names the activity by its title, which activity() sets to the
        // activity id.
        assertTrue(messages("openid-manager1").contains("有用户报名了活动「" + a + "」"));
    }

    @Test
    void statusFollowsAuditAndPaySettingsAndCoupons() throws Exception {
        String m = id(), other = id(), coupon = id(), foreign = id();
        String token = member(m);
        member(other);
        // A free activity without audit gives 6; a paid one gives 4.
        assertEquals(6, status(signed(token, activity(0, 0, null), "")));
        assertEquals(4, status(signed(token, activity(100, 0, null), "")));
        // With audit enabled, a free activity stops at 1, while a paid one with pay_after_audit
        // still stops at 4.
        assertEquals(1, status(signed(token, activity(0, 0, "is_enable_audit=1, audit_after_pay=1"), "")));
        assertEquals(4, status(signed(token, activity(100, 0, "is_enable_audit=1, pay_after_audit=1"), "")));

        // Two 100 coupons: one owned by this member, and one owned by the other member that this
        // member must not be able to use.
        jdbc.update("INSERT INTO coupon(id,app_id,member_id,amount) VALUES(?,'app1',?,100),(?,'app1',?,100)", coupon, m, foreign, other);
        String a = activity(100, 0, null);
        assertEquals("选择的优惠券无效，请重新选择", sign(token, a, ",\"couponId\":\"" + foreign + "\"").getString("message"));
        // The own 100 coupon covers the whole 100 price, so the sign is paid at once. This gives
        // status 6, amount 0 left to pay, and a success pay row in currency 2 whose message is the
        // coupon id.
        String s = signed(token, a, ",\"couponId\":\"" + coupon + "\"");
        assertEquals(6, status(s));
        assertEquals(1, count("sign WHERE id=? AND is_pay=1 AND pay_amount=100 AND amount=0", s));
        assertEquals(1, count("coupon WHERE id=? AND is_used=1", coupon));
        assertEquals(1, count("pay WHERE order_id=? AND currency=2 AND currency_message=? AND status='success'", s, coupon));
        // 20 is 10 each for the two sign-ups in this test that reached status 6; those left at 1
        // or 4 add nothing, as the test expects.
        await(() -> points(m) == 20);
        assertEquals(20, points(m));

        // 一人报两人，优惠券只抵一人的费用：未付清
        String many = activity(100, 0, null), half = id();
        jdbc.update("UPDATE activity SET is_one_sign_many=1, one_sign_many_max_num=3 WHERE id=?", many);
        jdbc.update("INSERT INTO coupon(id,app_id,member_id,amount) VALUES(?,'app1',?,100)", half, m);
        // Two people at 100 each make 200, and the 100 coupon leaves amount = 200 − 100 = 100, so
        // the sign stays at 4 and unpaid.
        String two = sign(token, null, many, ",\"oneSignManyNum\":2", ",\"couponId\":\"" + half + "\"").getString("data");
        assertEquals(1, count("sign WHERE id=? AND status=4 AND is_pay=0 AND pay_amount=100 AND amount=100", two));
    }

    @Test
    void oneCouponPaysForOnlyOneOfConcurrentSignUps() throws Exception {
        String m = id(), coupon = id(), token = member(m);
        jdbc.update("INSERT INTO coupon(id,app_id,member_id,amount) VALUES(?,'app1',?,100)", coupon, m);
        List<Callable<JSONObject>> calls = new ArrayList<>();
        // Each call targets a different paid activity, so only the coupon is shared and the
        // duplicate sign-up rule cannot be what stops the others.
        for (int i = 0; i < 4; i++) {
            String a = activity(100, 0, null);
            calls.add(() -> sign(token, a, ",\"couponId\":\"" + coupon + "\""));
        }
        // The other three answer with a non-200 code rather than an unpaid sign-up, and the coupon
        // backs exactly one pay row.
        assertEquals(1, succeeded(calls));
        assertEquals(1, count("pay WHERE currency=2 AND currency_message=?", coupon));
    }

    @Test
    void signUpTimesMaxNumberAndTheLock() throws Exception {
        String t1 = member(id()), t2 = member(id()), t3 = member(id());
        assertEquals("报名未开始", sign(t1, activity(0, 0, "sign_start_time='2098-01-01'"), "").getString("message"));
        assertEquals("报名已结束", sign(t1, activity(0, 0, "sign_end_time='2021-01-01'"), "").getString("message"));
        // With max_num=1 the first sign-up fills the activity and the second member is refused.
        String full = activity(0, 0, "max_num=1");
        String s = signed(t1, full, "");
        assertEquals("超过最大报名人数", sign(t2, full, "").getString("message"));
        call(post("/api/v1/activitySign/cancel").param("id", s), t1);
        signed(t2, full, ""); // 取消后名额空出

        String a = activity(0, 0, null);
        List<Callable<JSONObject>> calls = new ArrayList<>();
        // Four parallel sign-ups by one member for one activity: one succeeds and only one sign
        // row exists.
        for (int i = 0; i < 4; i++) {
            calls.add(() -> sign(t3, a, ""));
        }
        assertEquals(1, succeeded(calls));
        assertEquals(1, count("sign WHERE source_id=?", a));
    }

    @Test
    void signMembersMasksMobileAndName() throws Exception {
        String a = activity(0, 0, null);
        for (String mobile : new String[] {"13711112222", "13733334444"}) {
            // Setting ids are built the way activity() builds them, so both values land on its
            // name and mobile fields.
            signed(member(id()), a, ",\"signDataList\":[{\"settingId\":\"n" + a.substring(1) + "\",\"value\":\"赵六一\"},"
                    + "{\"settingId\":\"m" + a.substring(1) + "\",\"value\":\"" + mobile + "\"}]");
        }
        // The list is read by a third member who has not signed up.
        JSONObject r = call(get("/api/v1/activitySign/signMembers").param("sourceId", a), member(id()));
        String list = r.getJSONObject("data").getJSONArray("list").toJSONString();
        assertEquals(2, r.getJSONObject("data").getJSONArray("list").size());
        // Mobiles keep their first three and last four digits (13711112222 gives 137****2222).
        // Names keep the first character followed by two asterisks (赵六一 gives 赵**).
        assertTrue(list.contains("137****2222") && list.contains("137****4444") && list.contains("赵**"));
        assertFalse(list.contains("13711112222") || list.contains("赵六一"));
    }

    @Test
    void memberCancelsWithinAllowedTime() throws Exception {
        String m = id();
        String token = member(m), a = activity(0, 0, null), s = signed(token, a, "");
        // Waiting for the 10 sign points first means the later drop to 0 comes from the cancel.
        await(() -> points(m) == 10);
        JSONObject r = call(post("/api/v1/activitySign/cancel").param("id", s), token);
        assertEquals("取消成功", r.getString("data"));
        // A cancelled sign has status 9, and the sign counter returns to 0.
        assertEquals(9, status(s));
        assertEquals(0, jdbc.queryForObject("SELECT sign_num FROM activity_sign_setting WHERE activity_id=?", Integer.class, a));
        await(() -> points(m) == 0);
        assertEquals(0, points(m));

        // 不可取消：未开启取消、已过取消时间、已签到
        for (String[] c : new String[][] {{"is_enable_unsign=0", null}, {"unsign_end_time='2021-01-01'", null},
                {null, "2029-01-01"}}) {
            String other = id();
            // Rows are inserted directly with status 6. c[0] changes the new activity's sign
            // setting, and c[1] becomes first_checkin_time, with null meaning not checked in.
            jdbc.update("INSERT INTO sign(id,app_id,member_id,source_id,source_type,status,first_checkin_time) "
                    + "VALUES(?,'app1',?,?,1,6,?)", other, m, activity(0, 0, c[0]), c[1]);
            // Each case is refused and leaves the status at 6.
            assertEquals("取消失败", call(post("/api/v1/activitySign/cancel").param("id", other), token).getString("message"));
            assertEquals(6, status(other));
        }
    }

    @Test
    void getByMemberIdGivesTheMembersSignUp() throws Exception {
        String token = member(id()), a = activity(0, 0, null), s = signed(token, a, "");
        assertEquals(s, call(get("/api/v1/activitySign/getByMemberId").param("activityId", a), token)
                .getJSONObject("data").getString("id"));
        // A member without a sign-up for the activity gets null data.
        assertNull(call(get("/api/v1/activitySign/getByMemberId").param("activityId", a), member(id())).get("data"));
    }

    @Test
    void pointPayPaysTheFeeWithPoints() throws Exception {
        String m = id();
        String token = member(m), s = signed(token, activity(100, 50, "audit_after_pay=1"), "");
        // 30 points is less than the 50-point price.
        jdbc.update("INSERT INTO points_flow(id,app_id,user_id,amount,type,business_id,business_type,create_time) "
                + "VALUES(?,'app1',?,30,'income','gift','gift',NOW())", id(), m);
        assertEquals("您的积分不足，无法支付活动报名费用。",
                call(post("/api/v1/activity-sign/point-pay").param("signId", s), token).getString("message"));
        // Sets the user's flows to 80, enough for the 50-point price.
        jdbc.update("UPDATE points_flow SET amount=80 WHERE user_id=?", m);
        assertEquals("ok", call(post("/api/v1/activity-sign/point-pay").param("signId", s), token).getString("message"));
        // Paying with points completes the sign. It gives status 6 and pay_point 50, a −50 consume
        // flow tied to the sign, and a success pay row in currency 3.
        assertEquals(6, status(s));
        assertEquals(1, count("sign WHERE id=? AND is_pay=1 AND pay_point=50", s));
        assertEquals(1, count("points_flow WHERE business_id=? AND type='consume' AND amount=-50 AND business_type='activity_sign_pay'", s));
        assertEquals(1, count("pay WHERE order_id=? AND currency=3 AND amount=50 AND status='success'", s));
        // 40 = 80 − 50 + the 10 sign points that follow once the sign is paid.
        await(() -> points(m) == 40);
        assertEquals(40, points(m));
        assertEquals("该报名已支付", call(post("/api/v1/activity-sign/point-pay").param("signId", s), token).getString("message"));
    }

    @Test
    void concurrentPointPaysKeepTheBalance() throws Exception {
        String m = id();
        String token = member(m), s1 = signed(token, activity(100, 50, null), ""), s2 = signed(token, activity(100, 50, null), "");
        jdbc.update("INSERT INTO points_flow(id,app_id,user_id,amount,type,business_id,business_type,create_time) "
                + "VALUES(?,'app1',?,80,'income','gift','gift',NOW())", id(), m);
        // 余额只够付一个
        assertEquals(1, succeeded(List.of(() -> call(post("/api/v1/activity-sign/point-pay").param("signId", s1), token),
                () -> call(post("/api/v1/activity-sign/point-pay").param("signId", s2), token))));
        // A second consume row would take 80 − 50 − 50 below zero, to −20.
        assertEquals(1, count("points_flow WHERE user_id=? AND type='consume'", m));
    }
}
