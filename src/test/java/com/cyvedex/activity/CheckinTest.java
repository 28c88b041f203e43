/*
 * Drives the mobile check-in endpoints and the admin QR code endpoints against fixtures from
 * CheckinSignFixtures. Each test builds a fresh activity, signs and check-in settings, then calls
 * checkin with a member token. It checks the reply, the checkin and sign rows, the points and the
 * WeChat stub's messages. Points and messages can arrive after the reply, so those checks poll
 * with await before asserting. Tests that change shared state, such as a Redis key or the message
 * template, restore it in finally.
 */
package com.cyvedex.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** 移动端签到与管理端签到小程序码 */
class CheckinTest extends CheckinSignFixtures {

    private JSONObject checkin(String token, String settingId, int way, String msg, String code) throws Exception {
        // In these tests, checkinWay 2 sends the check-in code in msg, and checkinWay 1 sends a
        // mobile number in msg; code carries the SMS code.
        return call(post("/api/v1/activityCheckin/checkin").param("checkinSettingId", settingId)
                .param("checkinWay", String.valueOf(way)).param("msg", msg).param("code", code), token);
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    void checkinByCodeGivesPointsAndMessageRefusesWrongCodeAndRepeat() throws Exception {
        String activityId = activity();
        String signId = sign(activityId, "member1", 6, "张三", "13800138000", "");
        // late has its late time 10 minutes past, and onTime has it 30 minutes ahead; both require
        // the code abc.
        String late = checkinSetting(activityId, -10, "abc", false, false, false);
        String onTime = checkinSetting(activityId, 30, "abc", false, false, false);
        String member1 = member("app1", "member1", "openid-member1");

        // A wrong code is refused and writes no row.
        assertEquals("暗号不正确", checkin(member1, late, 2, "xyz", null).getString("message"));
        assertEquals(0, count("SELECT COUNT(*) FROM checkin WHERE checkin_setting_id = ?", late));

        assertEquals("签到成功", checkin(member1, late, 2, "abc", null).getString("data"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM checkin WHERE checkin_setting_id = ?", late);
        assertEquals(true, row.get("is_late"));
        assertEquals(signId, row.get("sign_id"));
        assertEquals("member1", row.get("member_id"));
        // A check-in also stamps first_checkin_time on the member's sign.
        assertEquals(1, count("SELECT COUNT(*) FROM sign WHERE id = ? AND first_checkin_time IS NOT NULL", signId));
        // 5 is the checkin_point that the fixture sets for the activity.
        String sql = "SELECT COUNT(*) FROM points_flow WHERE business_id = ? AND user_id = 'member1' AND amount = 5 AND business_type = 'activity_checkin'";
        // The points entry is keyed by the checkin row id and may land after the reply.
        await(() -> count(sql, row.get("id")) == 1);
        assertEquals(1, count(sql, row.get("id")));

        JSONObject repeat = checkin(member1, late, 2, "abc", null);
        // A repeat check-in gets 400 and leaves a single row.
        assertEquals(400, repeat.getIntValue("code"));
        assertEquals(1, count("SELECT COUNT(*) FROM checkin WHERE checkin_setting_id = ?", late));
        // Either order of the success and repeat messages is accepted, since their arrival order
        // is not fixed.
        String both = ".*签到成功;.*您已签到.*|.*您已签到.*签到成功;.*";
        await(() -> messages(activityId).matches(both));
        assertTrue(messages(activityId).matches(both), messages(activityId));

        checkin(member1, onTime, 2, "abc", null);
        // With the late time 30 minutes ahead, this check-in is on time.
        assertEquals(false, jdbc.queryForObject("SELECT is_late FROM checkin WHERE checkin_setting_id = ?", Boolean.class, onTime));
    }

    @Test
    void checkinByMobileSelfProxyAndSmsVerify() throws Exception {
        String activityId = activity();
        String signId = sign(activityId, "member1", 6, "张三", "13800138000", "");
        // A cancelled sign (status 9) with no member owns 13700137000.
        sign(activityId, null, 9, "王五", "13700137000", "");
        String other = newMember("13911112222");
        String otherToken = member("app1", other, "openid-" + other);
        String self = checkinSetting(activityId, 30, null, false, false, true);
        String proxy = checkinSetting(activityId, 30, null, false, false, false);
        String sms = checkinSetting(activityId, 30, null, true, false, false);

        // The self-only setting refuses another member checking in with member1's mobile.
        assertEquals("需要报名本人签到", checkin(otherToken, self, 1, "13800138000", null).getString("message"));
        // 手机号只属于已取消的报名
        assertEquals("您未报名，不能签到", checkin(otherToken, proxy, 1, "13700137000", null).getString("message"));

        // In a proxy check-in, the row names member1 as the member and the caller as the proxy,
        // and it links member1's sign.
        assertEquals(200, checkin(otherToken, proxy, 1, "13800138000", null).getIntValue("code"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM checkin WHERE checkin_setting_id = ?", proxy);
        assertEquals("member1", row.get("member_id"));
        assertEquals(other, row.get("proxy_member_id"));
        assertEquals(signId, row.get("sign_id"));
        // The same mobile cannot check in twice on one setting.
        assertEquals("该手机号已签到，请勿重复签到", checkin(otherToken, proxy, 1, "13800138000", null).getString("message"));
        // 代签人看到代签的签到与报名表
        JSONObject data = call(get("/api/v1/activityCheckin/getCheckData").param("checkinSettingId", proxy), otherToken)
                .getJSONObject("data");
        assertEquals(1, data.getIntValue("checkin"));
        assertEquals("张三", data.getJSONArray("signDataList").getJSONObject(0).getString("value"));

        String member1 = member("app1", "member1", "openid-member1");
        // Without a code, the SMS setting replies with code 2011.
        assertEquals(2011, checkin(member1, sms, 1, "13800138000", null).getIntValue("code"));
        // The expected SMS code is read from Redis under activity_sign_ plus the mobile; the key
        // is deleted afterwards so it does not reach other tests.
        redis.opsForValue().set("activity_sign_13800138000", "4321");
        try {
            assertEquals("验证码错误", checkin(member1, sms, 1, "13800138000", "1111").getString("message"));
            assertEquals(200, checkin(member1, sms, 1, "13800138000", "4321").getIntValue("code"));
        } finally {
            redis.delete("activity_sign_13800138000");
        }
    }

    @Test
    void suddenCheckinWithoutSignUpOnlyWhenEnabled() throws Exception {
        String activityId = activity();
        // This member has no sign and no mobile, so only a sudden setting admits it.
        String other = newMember(null); // 没有手机号的会员
        String token = member("app1", other, "openid-" + other);
        String closed = checkinSetting(activityId, 30, "abc", false, false, false);
        String sudden = checkinSetting(activityId, 30, "abc", false, true, false);

        // 订阅消息模板配置了字段时，发送这些字段并填入各值
        String template = "UPDATE wx_msg_template SET data = ? WHERE template_id = 'stub_tpl_activity_remind'";
        // thing4 puts {thing1} inside fixed text, so the sent message must contain the filled-in
        // title.
        jdbc.update(template, "{\"thing1\":\"{thing1}\",\"thing2\":\"{thing2}\",\"thing4\":\"凭{thing1}签到码入场\"}");
        try {
            assertEquals("您未报名，不能签到", checkin(token, closed, 2, "abc", null).getString("message"));
            assertEquals(200, checkin(token, sudden, 2, "abc", null).getIntValue("code"));
            assertEquals(0, count("SELECT COUNT(*) FROM checkin WHERE checkin_setting_id = ?", closed));
            // A sudden check-in has no sign, so sign_id stays NULL.
            assertEquals(1, count("SELECT COUNT(*) FROM checkin WHERE checkin_setting_id = ? AND member_id = ? AND sign_id IS NULL",
                    sudden, other));
            // Matches the refusal and success texts in either order.
            String both = ".*签到(失败，您未报名该活动;.*签到成功|成功，您未报名该活动;.*签到失败).*";
            await(() -> messages(activityId).matches(both));
            assertTrue(messages(activityId).matches(both), messages(activityId));
            // thing1 takes the activity title, built as in the fixture.
            assertTrue(wechatMessages().toJSONString().contains("凭活动" + activityId.substring(0, 6) + "签到码入场"));
        } finally {
            // Puts back an empty template data so later tests send no template fields.
            jdbc.update(template, "{}");
        }
        // The message to managers is awaited after the template has been restored.
        String toManagers = "活动「活动" + activityId.substring(0, 6) + "」有用户签到";
        await(() -> wechatMessages().toJSONString().contains(toManagers));
        assertTrue(wechatMessages().toJSONString().contains(toManagers));
    }

    @Test
    void checkinQueries() throws Exception {
        String activityId = activity();
        sign(activityId, "member1", 6, "张三", "13800138000", "/att/a.pdf");
        String settingId = checkinSetting(activityId, 30, "abc", false, false, false);
        String member1 = member("app1", "member1", "openid-member1");
        JSONObject before = call(get("/api/v1/activityCheckin/getCheckData").param("checkinSettingId", settingId), member1);
        // The checkin count is 0 before the member's check-in and 1 after it.
        assertEquals(0, before.getJSONObject("data").getIntValue("checkin"));
        checkin(member1, settingId, 2, "abc", null);

        JSONObject data = call(get("/api/v1/activityCheckin/getCheckData").param("checkinSettingId", settingId), member1)
                .getJSONObject("data");
        assertEquals(1, data.getIntValue("checkin"));
        assertEquals("活动" + activityId.substring(0, 6), data.getString("title"));
        // All three sign data values come back, including the file path.
        assertEquals(3, data.getJSONArray("signDataList").size());
        assertEquals("签到不存在", call(get("/api/v1/activityCheckin/getCheckData").param("checkinSettingId", "none"), member1)
                .getString("message"));

        JSONObject checkin = call(get("/api/v1/activityCheckin/getCheckBySourceId").param("sourceId", activityId)
                .param("memberId", "member1"), member1).getJSONObject("data");
        assertEquals(settingId, checkin.getString("checkinSettingId"));
        // 只查会话会员自己的签到，请求中的 memberId 不算
        String other = newMember("13933334444");
        assertNull(call(get("/api/v1/activityCheckin/getCheckBySourceId").param("sourceId", activityId)
                .param("memberId", "member1"), member("app1", other, "openid-" + other)).get("data"));

        assertEquals(activityId, call(get("/api/v1/activityCheckin/getActivityId").param("checkinSettingId", settingId), member1)
                .getString("data"));
        // An unknown setting id gives 400.
        assertEquals(400, call(get("/api/v1/activityCheckin/getActivityId").param("checkinSettingId", "none"), member1)
                .getIntValue("code"));
    }

    @Test
    void miniProgramCodesForCheckin() throws Exception {
        String settingId = checkinSetting(activity(), 30, null, false, false, false);
        String admin = admin("app1");
        for (String path : new String[] { "getCodeCheckinQRcode", "getMobileCheckQRCode", "getAirborneQRCode" }) {
            // The response is read as raw bytes because an image is expected.
            byte[] png = mvc.perform(get("/api/admin/v1/checkin/" + path).param("checkinSettingId", settingId).header("token", admin))
                    .andReturn().getResponse().getContentAsByteArray();
            // Bytes 1 to 3 of a PNG signature spell PNG, and a length over 100 rules out a short
            // error body.
            assertTrue(png.length > 100 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G', path);
        }
        // An unknown setting on the airborne endpoint answers with JSON code 400.
        assertEquals(400, call(get("/api/admin/v1/checkin/getAirborneQRCode").param("checkinSettingId", "none"), admin)
                .getIntValue("code"));
    }
}
