/*
 * Tests the member-facing activity endpoints under the M prefix by seeding rows directly, calling
 * the endpoints with a member token, and checking the titles, their order, status labels, nested
 * fields and database side effects in the responses. Most tests pass a fresh app() value to
 * activity() and insert(), so activities from other tests are not listed. fee,
 * commissionActivities and tag add fee, config and tag rows around an activity id. titles and
 * pluck reduce a page response to one field per list item. The share tests check the points each
 * call returns against the sums in points_flow.
 */
package com.cyvedex.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** 小程序端活动 */
class MobileActivityTest extends ActivityJobsSupport {
    static final String M = "/api/v1/activity/";

    /**
     * Builds an app value of "M" plus the first 20 characters of id(). This needs id() to return
     * at least 20 characters, or substring throws.
     */
    static String app() {
        return "M" + id().substring(0, 20);
    }

    /**
     * Adds an activity_fee row with a price of 100 and returns the activity id it was given. This
     * lets a call wrap activity(...) and still yield that activity's id.
     */
    String fee(String activityId, int distributer, int sharer, int sharerPoint) {
        insert("activity_fee", "id", id(), "activity_id", activityId, "price", 100, "distributer_commission", distributer,
                "sharer_commission", sharer, "sharer_point", sharerPoint);
        return activityId;
    }

    /** 带佣金的活动 d1–d3 及不应列出的（未发布、已结束、免费、无佣金），排序方式配置为 DEFAULT */
    void commissionActivities(String app) {
        // Fixture data traced in the tests below: d1 has seq_num 10, was created 3h ago, and has
        // commission 30/5 with sharer point 0. d2 has seq 30, was created 2h ago, and has 10/0
        // with point 3. d3 has seq 20, was created 1h ago, and has 20/8 with point 0.
        fee(activity("app_id", app, "title", "d1", "seq_num", 10, "create_time", hours(-3), "status", 6, "is_enable_fee", 1), 30, 5, 0);
        // d2 is the only one of the three without is_enable_fee. The distributer test turns it on,
        // and the sharer test leaves it off and still expects d2 to be listed.
        fee(activity("app_id", app, "title", "d2", "seq_num", 30, "create_time", hours(-2), "status", 5), 10, 0, 3);
        fee(activity("app_id", app, "title", "d3", "seq_num", 20, "create_time", hours(-1), "status", 4, "is_enable_fee", 1), 20, 8, 0);
        // The next three rows are expected to be absent from both pages: one unreleased, one that
        // ended an hour ago, and one with zero commissions and points.
        fee(activity("app_id", app, "is_enable_fee", 1, "is_release", 0), 50, 50, 5);
        fee(activity("app_id", app, "is_enable_fee", 1, "end_time", hours(-1)), 50, 50, 5);
        fee(activity("app_id", app, "is_enable_fee", 1), 0, 0, 0);
        // The activity_order_type config decides the order used when the request has no
        // orderByType. In both page tests that order matches ascending create_time: d1, d2, d3.
        insert("config", "id", id(), "app_id", app, "key", "activity_order_type", "value", "2");
    }

    List<Object> titles(String token, String url, String... params) throws Exception {
        return pluck(get(token, url, params), "title");
    }

    void tag(String activityId, String name) {
        String tag = id();
        insert("tag", "id", tag, "app_id", "app1", "name", name);
        insert("activity_tag", "id", id(), "activity_id", activityId, "tag_id", tag);
    }

    @Test
    void distributerPageSortedAsAsked() throws Exception {
        String app = app(), token = member(app, id(), "o");
        commissionActivities(app);
        // Enables fees on d2 so that all three commission activities are listed on the distributer
        // page.
        jdbc.update("UPDATE activity SET is_enable_fee=1 WHERE app_id=? AND title='d2'", app);
        String url = M + "distributer-page";
        // highCommissionFirst orders by distributer commission (30, 20, 10), which gives d1, d3,
        // d2. newFirst gives the newest create_time first. The "default" parameter follows seq_num
        // descending (30, 20, 10), so it differs from sending no parameter.
        assertEquals(List.of("d1", "d3", "d2"), titles(token, url, "orderByType", "highCommissionFirst"));
        assertEquals(List.of("d3", "d2", "d1"), titles(token, url, "orderByType", "newFirst"));
        assertEquals(List.of("d2", "d3", "d1"), titles(token, url, "orderByType", "default"));
        assertEquals(List.of("d1", "d2", "d3"), titles(token, url));
        // The title filter narrows the list to the one matching activity.
        assertEquals(List.of("d3"), titles(token, url, "title", "d3"));
        assertEquals(List.of(30, 20, 10), pluck(get(token, url, "orderByType", "highCommissionFirst"), "distributerCommission"));
    }

    @Test
    void sharerPageSortedAsAskedIncludesFreeActivities() throws Exception {
        String app = app(), token = member(app, id(), "o"), url = M + "sharer-page";
        commissionActivities(app);
        // Sharer commissions are d3=8, d1=5 and d2=0, so highCommissionFirst ranks by the sharer
        // value, not by the distributer value.
        assertEquals(List.of("d3", "d1", "d2"), titles(token, url, "orderByType", "highCommissionFirst"));
        assertEquals(List.of("d3", "d2", "d1"), titles(token, url, "orderByType", "newFirst"));
        assertEquals(List.of("d1", "d2", "d3"), titles(token, url));
        // sharerPoint is reported per item in the same d1, d2, d3 order. Only d2 carries 3.
        assertEquals(List.of(0, 3, 0), pluck(get(token, url), "sharerPoint"));
    }

    @Test
    void recentPageListsReleasedNotEndedWithStatusTagsFee() throws Exception {
        String app = app(), token = member(app, id(), "o");
        String r1 = fee(activity("app_id", app, "title", "r1"), 0, 0, 0);
        // r2 has started and not yet ended and has status 3. It is expected first and labelled
        // 进行中, while r1 with default fields is labelled 报名中.
        activity("app_id", app, "title", "r2", "status", 3, "start_time", hours(-1), "end_time", hours(24));
        // The ended, unreleased and deleted activities must all be left out of recentPage.
        activity("app_id", app, "end_time", hours(-1));
        activity("app_id", app, "is_release", 0);
        activity("app_id", app, "is_deleted", 1);
        tag(r1, "亲子");
        JSONObject page = get(token, M + "recentPage", "appId", app);
        assertEquals(List.of("r2", "r1"), pluck(page, "title"));
        assertEquals(List.of("进行中", "报名中"), pluck(page, "activitStatus"));
        // Index 1 is r1, because r2 sorts ahead of it. Only r1 has the tag and the fee row with
        // price 100.
        JSONObject first = page.getJSONObject("data").getJSONArray("list").getJSONObject(1);
        assertEquals(List.of("亲子"), pluck(first.get("activityTagList"), "name"));
        assertEquals(100, first.getJSONObject("activityFee").getIntValue("price"));
    }

    @Test
    void pageFiltersByMonthOrDayAndCategory() throws Exception {
        String app = app(), token = member(app, id(), "o"), cat = id();
        insert("category", "id", cat, "app_id", app, "name", "运动");
        String p1 = activity("app_id", app, "title", "p1", "start_time", "2030-03-05 10:00:00", "category_id", cat);
        activity("app_id", app, "title", "p2", "start_time", "2030-03-20 10:00:00");
        activity("app_id", app, "title", "p3", "start_time", "2030-04-01 10:00:00");
        // These two March activities fall inside the month filter but are expected to be excluded:
        // one is unreleased and one has type 2.
        activity("app_id", app, "start_time", "2030-03-10 10:00:00", "is_release", 0);
        activity("app_id", app, "start_time", "2030-03-11 10:00:00", "type", 2);
        signSetting(p1, hours(-24), hours(24), "is_enable_sign_show", 1);
        // Two signs with status 6 and one with status 9 go to p1. signNum is expected to be 2, so
        // the status-9 sign is not counted.
        for (int status : new int[] { 6, 6, 9 }) {
            insert("sign", "id", id(), "app_id", app, "source_id", p1, "source_type", 1, "member_id", id(), "status", status);
        }
        tag(p1, "户外");
        // A yyyy-MM startTime filters by month: p1 and p2 are in 2030-03, while p3 is in April. A
        // yyyy-MM-dd value filters by day and leaves only p1.
        assertEquals(Set.of("p1", "p2"), Set.copyOf(titles(token, M + "page", "appId", app, "startTime", "2030-03")));
        JSONObject day = get(token, M + "page", "appId", app, "startTime", "2030-03-05");
        JSONObject a = day.getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(1, day.getJSONObject("data").getIntValue("total"));
        assertEquals("p1", a.getString("title"));
        assertEquals("运动", a.getString("categoryStr"));
        // startTimeStr drops the seconds from the stored start_time.
        assertEquals("2030-03-05 10:00", a.getString("startTimeStr"));
        assertEquals(2, a.getIntValue("signNum"));
        assertEquals(List.of("户外"), pluck(a.get("activityTagList"), "name"));
        assertEquals(List.of("p1"), titles(token, M + "page", "appId", app, "categoryId", cat));
        assertEquals(List.of("p2"), titles(token, M + "page", "appId", app, "title", "p2"));
    }

    @Test
    void signActivityPageListsTheMembersSignedActivities() throws Exception {
        String member = id(), token = member("app1", member, "o");
        String s1 = activity("title", "s1"), s2 = activity("title", "s2"), s3 = activity("title", "s3", "status", 1);
        activity("title", "s4");
        // Sign statuses pair with ids by index: s1 has 6, s2 has 9, s3 has 1. s4 has no sign for
        // this member.
        int[] statuses = { 6, 9, 1 };
        String[] ids = { s1, s2, s3 };
        for (int i = 0; i < 3; i++) {
            insert("sign", "id", id(), "app_id", "app1", "source_id", ids[i], "source_type", 1, "member_id", member,
                    "status", statuses[i]);
        }
        // The member's status-9 sign on s2 is left out. doNotShowPreview=true also drops s3, whose
        // activity status and sign status are both 1.
        assertEquals(Set.of("s1", "s3"), Set.copyOf(titles(token, M + "signActivityPage")));
        assertEquals(List.of("s1"), titles(token, M + "signActivityPage", "doNotShowPreview", "true"));
    }

    @Test
    void getShowsMembersSignRecordsInfluenceAndVisit() throws Exception {
        String app = app(), member = id(), token = member(app, member, "o"), content = id(), sign = id(), sharer = id();
        insert("content", "id", content, "app_id", app, "content", "<p>详情</p>");
        String a = activity("app_id", app, "content_id", content);
        // The member has a status-9 sign and, inserted after it, a status-6 sign. The response is
        // expected to expose the status-6 one, and realSignNum counts only that one.
        insert("sign", "id", id(), "app_id", app, "source_id", a, "source_type", 1, "member_id", member, "status", 9);
        insert("sign", "id", sign, "app_id", app, "source_id", a, "source_type", 1, "member_id", member, "status", 6);
        JSONObject data = get(token, M + "get", "id", a, "shareMemberId", sharer).getJSONObject("data");
        assertEquals(sign, data.getJSONObject("sign").getString("id"));
        assertEquals("<p>详情</p>", data.getString("content"));
        assertEquals("报名中", data.getString("activitStatus"));
        assertEquals(1, data.getIntValue("realSignNum"));
        // A single get raises visit_quantity to 1.
        assertEquals(1, num("SELECT visit_quantity FROM activity WHERE id=?", a));
        String sql = "SELECT COUNT(*) FROM level_experience WHERE member_id=? AND type=2 AND source='activity_share_read' AND from_id=?";
        // The sharer's level_experience row, keyed by from_id memberId_activityId, is polled with
        // await before it is asserted.
        await(() -> num(sql, sharer, member + "_" + a) == 1);
        assertEquals(1, num(sql, sharer, member + "_" + a));

        String deleted = activity("app_id", app, "is_deleted", 1);
        // A soft-deleted activity yields the 活动不存在 message instead of data.
        assertEquals("活动不存在", get(token, M + "get", "id", deleted).getString("message"));
    }

    /**
     * Creates an activity with share_point points per share and a daily cap of maxPerDay, and
     * returns the activity id.
     */
    String pointSetting(int sharePoint, int maxPerDay) {
        String a = activity("title", "share");
        insert("activity_point_setting", "id", id(), "activity_id", a, "share_point", sharePoint,
                "max_share_point_per_day", maxPerDay);
        return a;
    }

    @Test
    void shareGivesPointsUpToTheDailyCap() throws Exception {
        String member = id(), token = member("app1", member, "o"), a = pointSetting(4, 6);
        // With 4 points per share and a cap of 6: the first share gives 4, the second gives the
        // remaining 6-4=2, and the third gives 0 with the cap message. The income rows sum to 6.
        assertEquals(4, post(token, M + "share", "id", a).getIntValue("data"));
        assertEquals(2, post(token, M + "share", "id", a).getIntValue("data"));
        JSONObject capped = post(token, M + "share", "id", a);
        assertEquals(0, capped.getIntValue("data"));
        assertEquals("今天已不能继续再获得分享积分", capped.getString("message"));
        assertEquals(6, num("SELECT SUM(amount) FROM points_flow WHERE user_id=? AND business_id=? AND type='income' "
                + "AND business_type='share_activity' AND app_id='app1'", member, a));
    }

    @Test
    void shareNegativeCapIsUnlimitedAndZeroPointIsNotEnabled() throws Exception {
        // A cap of -1 imposes no limit, so three shares give 7 each.
        String member = id(), token = member("app1", member, "o"), unlimited = pointSetting(7, -1);
        for (int i = 0; i < 3; i++) {
            assertEquals(7, post(token, M + "share", "id", unlimited).getIntValue("data"));
        }
        // Neither a zero share_point nor an activity without a point setting enables sharing. Both
        // calls return 0 with the same message.
        for (String a : List.of(pointSetting(0, 10), activity())) {
            JSONObject off = post(token, M + "share", "id", a);
            assertEquals(0, off.getIntValue("data"));
            assertEquals("未分享成功，该活动未开启分享配置", off.getString("message"));
        }
        // 3×7=21, which shows the two rejected shares wrote no points_flow rows.
        assertEquals(21, num("SELECT SUM(amount) FROM points_flow WHERE user_id=?", member));
    }

    @Test
    void getIdsReturnsTheListedActivities() throws Exception {
        String app = app(), token = member(app, id(), "o");
        String a = fee(activity("app_id", app, "title", "g1", "status", 4), 0, 0, 0);
        String b = activity("app_id", app, "title", "g2");
        activity("app_id", app, "title", "g3");
        // The unknown id is ignored, and g3 is not returned because it was not requested.
        JSONObject page = get(token, M + "getIds", "ids", a + "," + b + ",unknown");
        assertEquals(Set.of("g1", "g2"), Set.copyOf(pluck(page, "title")));
        // Status 4 maps to 报名结束, while g2's default status maps to 报名中.
        assertEquals(Set.of("报名结束", "报名中"), Set.copyOf(pluck(page, "activitStatus")));
    }
}
