/*
 * Gives the activity tests shared fixtures: rows are written straight to the database through
 * jdbc, and requests go out through call with the caller's token. activity builds a default
 * activity row, merges in the caller's overrides and adds its sign setting. signSetting can later
 * rewrite that sign setting by activity id. num and str read single values back for assertions,
 * and pluck pulls one field out of each item of a list response.
 */
package com.cyvedex.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvedex.ActivityTestSupport;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 活动测试的共用数据与请求 */
abstract class ActivityJobsSupport extends ActivityTestSupport {
    /** 现在起 h 小时后（负数为之前） */
    static Timestamp hours(int h) {
        // The long literal makes the product long, so large hour counts do not overflow int; e.g.
        // hours(-24) is one day before now.
        return new Timestamp(System.currentTimeMillis() + h * 3600_000L);
    }

    /** INSERT 一行，kv 为列名、值交替 */
    void insert(String table, Object... kv) {
        StringJoiner cols = new StringJoiner(","), marks = new StringJoiner(",");
        // kv holds name, value pairs, so half its length is the number of values; an odd-length kv
        // fails with ArrayIndexOutOfBoundsException on its last name.
        Object[] values = new Object[kv.length / 2];
        for (int i = 0; i < kv.length; i += 2) {
            // Column names are quoted with backticks; the table name goes in as given.
            cols.add("`" + kv[i] + "`");
            marks.add("?");
            values[i / 2] = kv[i + 1];
        }
        jdbc.update("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values);
    }

    /** 一个活动（默认 app1、已发布、报名中、+48h 开始、+72h 结束）及其报名设置（-24h 至 +24h），kv 覆盖或追加列，返回 id */
    String activity(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        Object[] base = { "id", id(), "app_id", "app1", "title", "t", "type", 1, "status", 6, "is_release", 1,
                "seq_num", 0, "start_time", hours(48), "end_time", hours(72), "create_time", hours(0) };
        // Base columns go in first and kv second, so a kv key replaces the default value but keeps
        // its place in the LinkedHashMap, while new keys are appended.
        for (Object[] a : new Object[][] { base, kv }) {
            for (int i = 0; i < a.length; i += 2) {
                row.put((String) a[i], a[i + 1]);
            }
        }
        Object[] flat = new Object[row.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> e : row.entrySet()) {
            flat[i++] = e.getKey();
            flat[i++] = e.getValue();
        }
        insert("activity", flat);
        // The sign setting takes app_id and id from the merged row, so overriding app_id in kv
        // puts both rows in that app.
        insert("activity_sign_setting", "id", id(), "app_id", row.get("app_id"), "activity_id", row.get("id"),
                "sign_start_time", hours(-24), "sign_end_time", hours(24));
        return (String) row.get("id");
    }

    /** 报名时间（activity() 已建报名设置），kv 为其余列与值交替 */
    void signSetting(String activityId, Timestamp signStart, Timestamp signEnd, Object... kv) {
        StringBuilder sql = new StringBuilder("UPDATE activity_sign_setting SET sign_start_time=?, sign_end_time=?");
        // There are two slots for the times, one per kv pair, and one for the WHERE id; e.g. two
        // pairs give 2 + 2 + 1 = 5 values.
        Object[] values = new Object[kv.length / 2 + 3];
        values[0] = signStart;
        values[1] = signEnd;
        for (int i = 0; i < kv.length; i += 2) {
            sql.append(", `").append(kv[i]).append("`=?");
            values[i / 2 + 2] = kv[i + 1];
        }
        // The activity id fills the last slot to match the WHERE placeholder appended below.
        values[values.length - 1] = activityId;
        jdbc.update(sql + " WHERE activity_id=?", values);
    }

    Integer num(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    String str(String sql, Object... args) {
        return jdbc.queryForObject(sql, String.class, args);
    }

    JSONObject get(String token, String url, String... params) throws Exception {
        return call(withParams(MockMvcRequestBuilders.get(url), params), token);
    }

    JSONObject post(String token, String url, String... params) throws Exception {
        return call(withParams(MockMvcRequestBuilders.post(url), params), token);
    }

    JSONObject postJson(String token, String url, String body) throws Exception {
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(body), token);
    }

    private static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder request, String... params) {
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return request;
    }

    /** 列表（响应的 data 或 data.list，或 JSON 数组）中各项的某个字段 */
    static List<Object> pluck(Object x, String field) {
        // Unwraps at most twice, taking list when present and otherwise data:
        // {"data":{"list":[...]}} goes to data and then to list, while {"data":[...]} stops after
        // one step at the array.
        for (int i = 0; i < 2 && x instanceof JSONObject o; i++) {
            x = o.containsKey("list") ? o.get("list") : o.get("data");
        }
        // Anything that is not a JSONArray after unwrapping raises ClassCastException.
        return ((JSONArray) x).stream().map(o -> ((JSONObject) o).get(field)).toList();
    }
}
