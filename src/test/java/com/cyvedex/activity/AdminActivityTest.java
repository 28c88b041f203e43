/*
 * Exercises the admin activity endpoints under A end to end, along with the scheduler's status
 * job. Tests create activities either through the insert endpoint, using the BODY template that
 * body fills with a title and two freshly inserted tags, or directly with the activity fixture.
 * They then assert on rows read back through SQL and on responses from get, list and page.
 * Check-in QR codes are checked by fetching their URLs from the COS stub. Each test builds unique
 * titles or app ids from id(), so rows left by other tests fall outside its filters.
 */
package com.cyvedex.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvedex.activity.scheduler.ActivityScheduler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 管理端活动与活动状态定时任务 */
class AdminActivityTest extends ActivityJobsSupport {
    static final String A = "/api/admin/v1/activity/";
    /**
     * Text block with three %s slots filled in order: the title, then the two tag ids. The
     * check-in times are 08:00–10:00 and 13:00–14:00, with late times of 09:00 and 13:30.
     */
    static final String BODY = """
            {"title":"%s","startTime":"2030-03-01 09:00:00","endTime":"2030-03-01 17:00:00","seqNum":10,
             "isEnableFee":true,"payWay":"online","isEnableCheckin":true,"content":"<p>详情</p>",
             "activityFee":{"price":100,"point":5,"distributerCommission":10},
             "activitySignSetting":{"vipLevel":0,"signStartTime":"2030-01-01 00:00:00","signEndTime":"2030-02-28 00:00:00",
               "maxNum":50,"singleNum":1,"auditAfterPay":false,"payAfterAudit":false,"remaindTitle":"提醒"},
             "activityPointSetting":{"signPoint":5,"sharePoint":3,"maxSharePointPerDay":6},
             "signDataSettingList":[{"name":"姓名","fieldName":"name","type":1,"sort":1},{"name":"手机","fieldName":"mobile","type":2,"sort":2}],
             "activityTagList":[{"tagId":"%s"},{"tagId":"%s"}],
             "activityCheckinSetting":{"isCheckinCode":true,"checkinTimeList":[
               {"checkinStartTime":"2030-03-01 08:00:00","checkinLateTime":"2030-03-01 09:00:00","checkinEndTime":"2030-03-01 10:00:00"},
               {"checkinStartTime":"2030-03-01 13:00:00","checkinLateTime":"2030-03-01 13:30:00","checkinEndTime":"2030-03-01 14:00:00"}]}}""";

    @Autowired
    ActivityScheduler scheduler;

    /**
     * Inserts two new tags in app1 on every call, so the tag ids in the body exist.
     */
    String body(String title) {
        String t1 = id(), t2 = id();
        insert("tag", "id", t1, "app_id", "app1", "name", "亲子");
        insert("tag", "id", t2, "app_id", "app1", "name", "户外");
        return BODY.formatted(title, t1, t2);
    }

    String created(String admin, String title) throws Exception {
        // The insert endpoint answers with the new activity id in data.
        return postJson(admin, A + "insert", body(title)).getString("data");
    }

    /** 签到二维码已在 COS 替身上 */
    void assertOnCos(String path) throws Exception {
        // The stub must answer 200 for the path; the path is the failure message, so a failure
        // names the missing object.
        assertEquals(200, stub(COS_PORT, "GET", path).statusCode(), path);
    }

    @Test
    void insertStoresPartsAndUploadsCheckinQrcodes() throws Exception {
        String id = created(admin("app1"), "insert-" + id());
        // A new activity is expected to be stored unreleased, with status 1, in app1.
        assertEquals(1, num("SELECT status FROM activity WHERE id=? AND is_release=0 AND type=1 AND app_id='app1'", id));
        assertEquals("<p>详情</p>", str("SELECT c.content FROM activity a JOIN content c ON c.id=a.content_id WHERE a.id=?", id));
        // The fee row is expected with combo_pay_policy 'all', a value the body does not send.
        assertEquals(100, num("SELECT price FROM activity_fee WHERE activity_id=? AND combo_pay_policy='all'", id));
        assertEquals(3, num("SELECT share_point FROM activity_point_setting WHERE activity_id=?", id));
        assertEquals(50, num("SELECT max_num FROM activity_sign_setting WHERE activity_id=?", id));
        assertEquals(2, num("SELECT COUNT(*) FROM sign_data_setting WHERE source_id=?", id));
        assertEquals(2, num("SELECT COUNT(*) FROM activity_tag WHERE activity_id=?", id));
        assertEquals("提醒", str("SELECT remaind_title FROM calendar_event WHERE source_id=?", id));
        // Joining on both obj_id and img_url requires each check-in setting's stored URL to match
        // its wechat_qrcode row.
        List<String> urls = jdbc.queryForList("SELECT s.checkin_qrcode_url FROM checkin_setting s JOIN wechat_qrcode q "
                + "ON q.obj_id=s.id AND q.img_url=s.checkin_qrcode_url WHERE s.source_id=?", String.class, id);
        // One QR code is expected per entry of checkinTimeList.
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertOnCos(url);
        }
    }

    @Test
    void getReturnsActivityWithAllParts() throws Exception {
        String admin = admin("app1"), id = created(admin, "get-" + id());
        JSONObject a = get(admin, A + "get", "id", id).getJSONObject("data");
        assertEquals("<p>详情</p>", a.getString("content"));
        assertEquals(100, a.getJSONObject("activityFee").getIntValue("price"));
        assertEquals(50, a.getJSONObject("activitySignSetting").getIntValue("maxNum"));
        assertEquals(3, a.getJSONObject("activityPointSetting").getIntValue("sharePoint"));
        // Sign data fields are expected in their sort order; tags are compared as a set because
        // their order is not asserted.
        assertEquals(List.of("姓名", "手机"), pluck(a.get("signDataSettingList"), "name"));
        assertEquals(Set.of("亲子", "户外"), Set.copyOf(pluck(a.get("activityTagList"), "name")));
        JSONArray times = a.getJSONObject("activityCheckinSetting").getJSONArray("checkinTimeList");
        assertEquals(2, times.size());
        // Only the second time's code is fetched here; the insert test checks both.
        assertOnCos(times.getJSONObject(1).getString("checkinQrcodeUrl"));
    }

    @Test
    void updateReplacesPartsAndQrcodesOnlyForNewCheckinTimes() throws Exception {
        String admin = admin("app1"), id = created(admin, "update-" + id());
        // The update body is the fetched activity edited in place, so the kept parts still carry
        // their ids.
        JSONObject a = get(admin, A + "get", "id", id).getJSONObject("data");
        a.put("title", "update 改");
        a.put("content", "<p>新</p>");
        a.getJSONObject("activityFee").put("price", 120);
        JSONObject checkin = a.getJSONObject("activityCheckinSetting");
        JSONArray times = checkin.getJSONArray("checkinTimeList");
        String kept = times.getJSONObject(0).getString("checkinSettingId");
        String keptUrl = times.getJSONObject(0).getString("checkinQrcodeUrl");
        String removed = times.getJSONObject(1).getString("checkinSettingId");
        // Drops the second check-in time and adds one with no id, so the update must delete one
        // setting and create another.
        times.remove(1);
        times.add(JSONObject.parseObject("{\"checkinStartTime\":\"2030-03-01 15:00:00\","
                + "\"checkinLateTime\":\"2030-03-01 15:30:00\",\"checkinEndTime\":\"2030-03-01 16:00:00\"}"));
        JSONArray fields = a.getJSONArray("signDataSettingList");
        String mobileField = fields.getJSONObject(1).getString("id");
        // Replacing the mobile field with a field that has no id should soft-delete the old field
        // and insert the new one.
        fields.set(1, JSONObject.parseObject("{\"name\":\"公司\",\"fieldName\":\"company\",\"type\":1,\"sort\":3}"));
        a.getJSONArray("activityTagList").remove(1);

        assertEquals(id, postJson(admin, A + "update", a.toJSONString()).getString("data"));
        assertEquals("update 改", str("SELECT title FROM calendar_event WHERE source_id=?", id));
        assertEquals("<p>新</p>", str("SELECT c.content FROM activity a JOIN content c ON c.id=a.content_id WHERE a.id=?", id));
        assertEquals(120, num("SELECT price FROM activity_fee WHERE activity_id=?", id));
        assertEquals(1, num("SELECT COUNT(*) FROM activity_tag WHERE activity_id=?", id));
        // The removed sign data field stays behind with is_deleted 1, while the removed check-in
        // setting below is gone entirely.
        assertEquals(1, num("SELECT is_deleted FROM sign_data_setting WHERE id=?", mobileField));
        assertEquals(1, num("SELECT COUNT(*) FROM sign_data_setting WHERE source_id=? AND name='公司'", id));
        assertEquals(0, num("SELECT COUNT(*) FROM checkin_setting WHERE id=?", removed));
        // The kept setting keeps its URL, so no new code is made for an unchanged time.
        assertEquals(keptUrl, str("SELECT checkin_qrcode_url FROM checkin_setting WHERE id=?", kept));
        // Any setting of this activity other than the kept one is the new 15:00 time, which must
        // have a QR code row and a file on COS.
        String newUrl = str("SELECT s.checkin_qrcode_url FROM checkin_setting s JOIN wechat_qrcode q ON q.obj_id=s.id "
                + "WHERE s.source_id=? AND s.id<>?", id, kept);
        assertOnCos(newUrl);

        // 已发布的活动不可改支付方式
        jdbc.update("UPDATE activity SET is_release=1 WHERE id=?", id);
        a.put("payWay", "offline");
        assertEquals("已发布的活动不可修改支付方式", postJson(admin, A + "update", a.toJSONString()).getString("message"));
        // The rejected update leaves pay_way at online.
        assertEquals("online", str("SELECT pay_way FROM activity WHERE id=?", id));
    }

    @Test
    void insertAndUpdateWithoutCheckinSetting() throws Exception {
        String admin = admin("app1");
        JSONObject body = JSONObject.parseObject(body("nocheckin-" + id()));
        // With check-in disabled and its setting removed, insert must create no checkin_setting
        // rows, and update must still succeed with no check-in part.
        body.put("isEnableCheckin", false);
        body.remove("activityCheckinSetting");
        String id = postJson(admin, A + "insert", body.toJSONString()).getString("data");
        assertEquals(0, num("SELECT COUNT(*) FROM checkin_setting WHERE source_id=?", id));
        JSONObject a = get(admin, A + "get", "id", id).getJSONObject("data");
        a.remove("activityCheckinSetting");
        a.put("title", "nocheckin 改");
        assertEquals(id, postJson(admin, A + "update", a.toJSONString()).getString("data"));
        assertEquals("nocheckin 改", str("SELECT title FROM activity WHERE id=?", id));
    }

    @Test
    void insertRejectsInvalidInput() throws Exception {
        String admin = admin("app1"), title = "invalid-" + id(), ok = body(title);
        // Each key is the valid body broken in one way, and each value is the message expected for
        // it. Replacing 13:30:00 with 12:30:00 puts the afternoon late time before its 13:00
        // start. Map.of throws IllegalArgumentException if two broken bodies come out equal.
        Map<String, String> cases = Map.of(
                ok.replace(title, ""), "标题不能为空",
                ok.replace("\"payWay\":\"online\",", ""), "支付方式不能为空",
                ok.replace("\"online\"", "\"cash\""), "错误的支付方式",
                ok.replace("\"auditAfterPay\":false,", ""), "审核后支付不能为空",
                ok.replace("\"maxNum\":50,", ""), "最大人数不能为空",
                ok.replace("13:30:00", "12:30:00"), "迟到时间不能小于开始时间",
                JSONObject.parseObject(ok).fluentRemove("activitySignSetting").toJSONString(), "报名设置不能为空");
        // forEach takes a lambda that cannot throw checked exceptions, so postJson's Exception is
        // wrapped in IllegalStateException.
        cases.forEach((body, message) -> {
            try {
                JSONObject r = postJson(admin, A + "insert", body);
                assertEquals(400, r.getIntValue("code"), message);
                assertEquals(message, r.getString("message"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // None of the rejected bodies may have stored a row.
        assertEquals(0, num("SELECT COUNT(*) FROM activity WHERE title=?", title));
    }

    @Test
    void listLeavesDeletedOut() throws Exception {
        String p = "list-" + id();
        activity("title", p + "a", "seq_num", 10);
        activity("title", p + "b", "seq_num", 20);
        activity("title", p + "c", "is_deleted", 1);
        // b, with seq_num 20, must come before a, with 10, and the deleted c is not listed.
        assertEquals(List.of(p + "b", p + "a"), pluck(get(admin("app1"), A + "list", "title", p), "title"));
    }

    @Test
    void pageFiltersAndSortsByAppConfig() throws Exception {
        // A fresh app id keeps the config row and these activities apart from other tests.
        String app = "page" + id().substring(0, 20), p = "page-" + id(), admin = admin(app), cfg = id();
        activity("app_id", app, "title", p + "P", "seq_num", 20, "create_time", hours(-3), "is_enable_fee", 1);
        activity("app_id", app, "title", p + "Q", "seq_num", 10, "create_time", hours(-1));
        activity("app_id", app, "title", p + "R", "seq_num", 20, "create_time", hours(-2), "is_enable_fee", 1);
        activity("app_id", app, "title", p + "S", "type", 2);
        // With value 1 the expected order is R, P, Q: seq_num descending, then the newest
        // create_time first, since R at -2h is newer than P at -3h and both have seq_num 20.
        insert("config", "id", cfg, "app_id", app, "key", "activity_order_type", "value", "1");
        assertEquals(List.of(p + "R", p + "P", p + "Q"), pluck(get(admin, A + "page", "title", p), "title"));
        jdbc.update("UPDATE config SET value='2' WHERE id=?", cfg);
        // With value 2 only the seq_num order is asserted: R and P, both at 20, come in either
        // order, followed by Q at 10.
        List<Object> byDefault = pluck(get(admin, A + "page", "title", p), "title");
        assertEquals(Set.of(p + "R", p + "P"), Set.copyOf(byDefault.subList(0, 2)));
        assertEquals(p + "Q", byDefault.get(2));
        jdbc.update("UPDATE config SET value='3' WHERE id=?", cfg);
        // With value 3 the newest create_time leads: Q at -1h, then R at -2h. The list is cut at
        // pageSize 2, while total still counts all three.
        JSONObject page = get(admin, A + "page", "title", p, "pageSize", "2");
        assertEquals(List.of(p + "Q", p + "R"), pluck(page, "title"));
        // S, of type 2, is left out of the page when no type is given, so total is 3.
        assertEquals(3, page.getJSONObject("data").getIntValue("total"));
        // The fee filter keeps P and R, still under value 3, so R at -2h precedes P at -3h.
        assertEquals(List.of(p + "R", p + "P"), pluck(get(admin, A + "page", "title", p, "isEnableFee", "true"), "title"));
        assertEquals(List.of(p + "S"), pluck(get(admin, A + "page", "title", p, "type", "2"), "title"));
    }

    @Test
    void releaseComputesStatusFromTimes() throws Exception {
        String admin = admin("app1");
        // 活动开始、结束偏移（小时），报名开始、结束偏移，期望状态：结束2、进行中3、报名结束4、报名中6、未开始5
        int[][] cases = { { -48, -24, -96, -72, 2 }, { -1, 24, -96, -72, 3 }, { 48, 72, -24, -1, 4 },
                { 48, 72, -1, 24, 6 }, { 48, 72, 1, 24, 5 } };
        String last = null;
        for (int[] c : cases) {
            // Each row starts unreleased with status 1, so the status seen afterwards comes only
            // from the updateRelease call.
            last = activity("is_release", 0, "status", 1, "start_time", hours(c[0]), "end_time", hours(c[1]));
            signSetting(last, hours(c[2]), hours(c[3]));
            post(admin, A + "updateRelease", "id", last, "isRelease", "true");
            assertEquals(c[4], num("SELECT status FROM activity WHERE id=? AND is_release=1", last));
        }
        // Unreleasing the last case, whose times give 5, must leave is_release 0 and status 5.
        post(admin, A + "updateRelease", "id", last, "isRelease", "false");
        assertEquals(5, num("SELECT status FROM activity WHERE id=? AND is_release=0", last));
    }

    @Test
    void schedulerMovesReleasedActivitiesThroughStatuses() {
        // signOpened keeps the default times, with signing open from -24h to +24h, so the job
        // should move it from 5 to 6. ended finished an hour ago and should go from 6 to 2.
        String signOpened = activity("status", 5), ended = activity("status", 6, "start_time", hours(-5), "end_time", hours(-1));
        // Its times have also passed, but because it is unreleased it must stay at status 1.
        String unreleased = activity("status", 1, "is_release", 0, "start_time", hours(-5), "end_time", hours(-1));
        // Runs the job directly instead of waiting for its schedule.
        scheduler.updateActivityStatus();
        assertEquals(6, num("SELECT status FROM activity WHERE id=?", signOpened));
        assertEquals(2, num("SELECT status FROM activity WHERE id=?", ended));
        assertEquals(1, num("SELECT status FROM activity WHERE id=?", unreleased));
    }

    @Test
    void deleteIsSoftAndRemovesCalendarEvent() throws Exception {
        String p = "delete-" + id(), id = activity("title", p), event = id();
        // The calendar event links to the activity by source_id, and the member's copy links to
        // the event by calendar_event_id; delete must clear both.
        insert("calendar_event", "id", event, "app_id", "app1", "source_id", id, "source_type", 1, "title", p);
        insert("member_calendar_event", "id", id(), "app_id", "app1", "member_id", "member1", "calendar_event_id", event);
        assertEquals("删除成功", post(admin("app1"), A + "delete", "id", id).getString("data"));
        // The activity row stays, with is_deleted 1, while both calendar rows are gone.
        assertEquals(1, num("SELECT is_deleted FROM activity WHERE id=?", id));
        assertEquals(0, num("SELECT COUNT(*) FROM calendar_event WHERE source_id=?", id));
        assertEquals(0, num("SELECT COUNT(*) FROM member_calendar_event WHERE calendar_event_id=?", event));
        assertTrue(pluck(get(admin("app1"), A + "page", "title", p), "title").isEmpty());
    }

    @Test
    void activitySortFollowsCountOfTheApp() throws Exception {
        String app = "sort" + id().substring(0, 20);
        activity("app_id", app);
        activity("app_id", app);
        activity("app_id", app, "is_deleted", 1);
        // Two live activities and one deleted activity in a fresh app make the endpoint answer 30.
        assertEquals(30, get(admin(app), A + "getActivitySort").getIntValue("data"));
    }
}
