package com.cyvedex.activity.sign;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.ActivityTestSupport;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.http.MediaType;

/** 报名测试的共用数据：活动、会员、报名调用、积分与消息查询 */
abstract class SignTestBase extends ActivityTestSupport {
    /** 新会员（含小程序账号 oid-<id>），返回其会话 token */
    String member(String memberId) {
        // "139" plus a number from 10000000 to 99999999 always gives 11 digits, e.g. nextInt
        // 12345678 makes 13922345678.
        String mobile = "139" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
        jdbc.update("INSERT INTO member(id,app_id,name,mobile_phone_number) VALUES(?,'app1','测试会员',?)", memberId, mobile);
        jdbc.update("INSERT INTO member_account(id,app_id,member_id,username,service_type) VALUES(?,'app1',?,?,2)",
                memberId, memberId, "oid-" + memberId);
        return member("app1", memberId, "oid-" + memberId);
    }

    /**
     * 活动：标题为其 id，报名时间已开始、未结束，可取消，报名送 10 积分、邀请送 3 积分，表单字段 name（id n+…）与 mobile（id m+…）；
     * price > 0 为线上收费（point 为积分价），set 为报名设置另加的列，如 "is_enable_audit=1"
     */
    String activity(int price, int point, String set) {
        String a = id();
        jdbc.update("INSERT INTO activity(id,app_id,title,status,start_time,end_time,address,is_enable_fee,pay_way) "
                + "VALUES(?,'app1',?,5,'2030-01-01 10:00:00','2030-01-01 18:00:00','场地',?,'online')", a, a, price > 0);
        jdbc.update("INSERT INTO activity_sign_setting(id,app_id,activity_id,sign_start_time,sign_end_time,is_enable_unsign,"
                + "unsign_end_time,is_enable_remind_msg,sign_msg,audit_pass_msg,audit_not_pass_msg,is_enable_sign_show,sign_scope) "
                + "VALUES(?,'app1',?,'2020-01-01','2099-01-01',1,'2099-01-01',1,'报名成功啦','审核通过啦','未通过',1,'all')", a, a);
        if (set != null) {
            // set is spliced into the SQL as written, so it must be valid assignments to
            // activity_sign_setting columns; null keeps the values inserted above.
            jdbc.update("UPDATE activity_sign_setting SET " + set + " WHERE activity_id=?", a);
        }
        jdbc.update("INSERT INTO activity_fee(id,app_id,activity_id,price,point,distributer_commission,sharer_commission) "
                + "VALUES(?,'app1',?,?,?,7,5)", a, a, price, point);
        jdbc.update("INSERT INTO activity_point_setting(id,activity_id,sign_point,invite_sign_point) VALUES(?,?,10,3)", a, a);
        // The two field ids are n or m plus the activity id without its first character, so each
        // activity gets its own pair; tests that send form data rebuild them the same way.
        jdbc.update("INSERT INTO sign_data_setting(id,app_id,source_id,source_type,name,field_name,type,is_show,sort) VALUES"
                + "(?,'app1',?,1,'姓名','name',1,1,1),(?,'app1',?,1,'手机','mobile',2,1,2)",
                "n" + a.substring(1), a, "m" + a.substring(1), a);
        return a;
    }

    /** 手机端报名；extra 为 SignParam 另加的 JSON 成员，如 ,"couponId":"x" */
    JSONObject sign(String token, String activityId, String extra) throws Exception {
        return sign(token, null, activityId, extra);
    }

    /** 带短信验证码 code（请求参数）的报名 */
    JSONObject sign(String token, String code, String activityId, String extra) throws Exception {
        return sign(token, code, activityId, "", extra);
    }

    /** sign 为 Sign 另加的 JSON 成员，如 ,"oneSignManyNum":2 */
    JSONObject sign(String token, String code, String activityId, String sign, String extra) throws Exception {
        // The code goes into the query string only when non-null. With sign ,"oneSignManyNum":2
        // and extra ,"couponId":"x" the body is
        // {"sign":{"sourceId":"<id>","num":1,"oneSignManyNum":2},"couponId":"x"}.
        return call(post("/api/v1/activitySign/sign" + (code == null ? "" : "?code=" + code)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"sign\":{\"sourceId\":\"" + activityId + "\",\"num\":1" + sign + "}" + extra + "}"), token);
    }

    /** 报名成功时返回报名 id */
    String signed(String token, String activityId, String extra) throws Exception {
        JSONObject r = sign(token, activityId, extra);
        // Any answer but code 200 fails the calling test with the full response text.
        if (r.getIntValue("code") != 200) {
            throw new AssertionError(r.toJSONString());
        }
        return r.getString("data");
    }

    JSONObject adm(String method, String path) throws Exception {
        // Any method other than GET is sent as POST.
        return call("GET".equals(method) ? get(path) : post(path), admin("app1"));
    }

    JSONObject adminJson(String path, String json) throws Exception {
        return call(post(path).contentType(MediaType.APPLICATION_JSON).content(json), admin("app1"));
    }

    /** 同时发出这些请求，返回成功（code 200）的个数 */
    static int succeeded(List<Callable<JSONObject>> calls) throws Exception {
        // One thread per call lets all requests run at once, and invokeAll returns only after
        // every call has finished.
        ExecutorService pool = Executors.newFixedThreadPool(calls.size());
        int ok = 0;
        for (Future<JSONObject> f : pool.invokeAll(calls)) {
            // f.get() rethrows a call's own exception wrapped in ExecutionException, so a request
            // that throws fails the test instead of counting as a refusal.
            ok += f.get().getIntValue("code") == 200 ? 1 : 0;
        }
        pool.shutdown();
        return ok;
    }

    int status(String signId) {
        return jdbc.queryForObject("SELECT status FROM sign WHERE id=?", Integer.class, signId);
    }

    int points(String memberId) {
        // The balance is the sum of all flows, with consume rows negative; COALESCE gives 0 for a
        // member with none.
        return jdbc.queryForObject("SELECT COALESCE(SUM(amount),0) FROM points_flow WHERE user_id=?", Integer.class, memberId);
    }

    int count(String sql, Object... args) {
        // sql is the table plus an optional WHERE, e.g. count("coupon WHERE id=? AND is_used=1",
        // id), and args fill its placeholders.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + sql, Integer.class, args);
    }

    /** 微信替身收到的、发给该 openId 的消息（JSON 文本） */
    static String messages(String openId) {
        StringBuilder sb = new StringBuilder();
        for (Object m : wechatMessages()) {
            // Keeps only messages whose touser is this openId and joins their JSON texts, so one
            // contains check searches all of them.
            if (openId.equals(((JSONObject) m).getString("touser"))) {
                sb.append(m);
            }
        }
        return sb.toString();
    }
}
