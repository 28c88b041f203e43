/*
 * Builds the database rows that the check-in and sign tests rely on, with times relative to NOW()
 * so every fixture is current when a test runs. activity() creates a released activity with its
 * sign and point settings and three sign data fields, whose ids come from setting. sign() reuses
 * those ids to attach one value per field. checkinSetting opens a check-in window around now, and
 * newMember adds a member with an account. The static helpers read the stub's WeChat messages,
 * build spreadsheets and upload objects to the COS stub.
 */
package com.cyvedex.activity;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.ActivityTestSupport;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** 签到、报名管理与报名附件测试的共用数据：活动（姓名、手机号必填，附件“简历”）、报名、签到设置 */
abstract class CheckinSignFixtures extends ActivityTestSupport {
    /** 活动、报名设置、签到积分 5 与三个报名字段 id+"1" 姓名、id+"2" 手机号、id+"3" 简历（附件） */
    String activity() {
        String id = id();
        // Status 3, with a window from now to one day ahead; the title is 活动 plus the first six
        // characters of the id, which tests rebuild to match messages.
        jdbc.update("INSERT INTO activity (id, app_id, title, type, status, is_release, start_time, end_time, is_deleted)"
                + " VALUES (?, 'app1', ?, 1, 3, 1, NOW(), NOW() + INTERVAL 1 DAY, 0)", id, "活动" + id.substring(0, 6));
        // The sign and point settings reuse the activity id as their own id; the checkin_point of
        // 5 is the amount that check-in tests expect in points_flow.
        jdbc.update("INSERT INTO activity_sign_setting (id, app_id, activity_id) VALUES (?, 'app1', ?)", id, id);
        jdbc.update("INSERT INTO activity_point_setting (id, activity_id, checkin_point) VALUES (?, ?, 5)", id, id);
        String sql = "INSERT INTO sign_data_setting (id, app_id, source_id, source_type, name, field_name, type, is_required, sort)"
                + " VALUES (?, 'app1', ?, 1, ?, ?, ?, ?, ?)";
        jdbc.update(sql, setting(id, 1), id, "姓名", "name", 1, true, 1);
        jdbc.update(sql, setting(id, 2), id, "手机号", "mobile", 1, true, 2);
        jdbc.update(sql, setting(id, 3), id, "简历", "file", 7, false, 3);
        return id;
    }

    static String setting(String activityId, int n) {
        // Takes the first 31 characters of the activity id plus the digit n, so field ids can be
        // found from the activity id alone; an id shorter than 31 characters throws
        // StringIndexOutOfBoundsException.
        return activityId.substring(0, 31) + n;
    }

    /** 报名（status：6 已报名，9 已取消）及其三项数据，返回报名 id */
    String sign(String activityId, String memberId, int status, String name, String mobile, String file) {
        String signId = id();
        // data_id is the sign id, which ties the sign_data rows below to this sign; memberId may
        // be null for a sign with no member.
        jdbc.update("INSERT INTO sign (id, app_id, member_id, source_id, source_type, status, data_id, sign_time, num, is_deleted)"
                + " VALUES (?, 'app1', ?, ?, 1, ?, ?, NOW(), 1, 0)", signId, memberId, activityId, status, signId);
        String[] values = { name, mobile, file };
        // Values go to fields 1 to 3 in order: name, mobile, file.
        for (int i = 0; i < 3; i++) {
            jdbc.update("INSERT INTO sign_data (id, app_id, data_id, source_id, source_type, setting_id, value, is_deleted)"
                    + " VALUES (?, 'app1', ?, ?, 1, ?, ?, 0)", id(), signId, activityId, setting(activityId, i + 1), values[i]);
        }
        return signId;
    }

    /** 签到设置：一小时前开始，迟到时间在 lateMinutes 分钟后（负数为已过），两小时后结束 */
    String checkinSetting(String activityId, int lateMinutes, String code, boolean sms, boolean sudden, boolean self) {
        String id = id();
        // The window is open now. The code switch is on exactly when a code is given. With
        // lateMinutes -10 the late time has passed, so a check-in counts as late; with 30 it does
        // not.
        jdbc.update("INSERT INTO checkin_setting (id, app_id, source_id, source_type, checkin_start_time, checkin_late_time,"
                + " checkin_end_time, is_checkin_code, checkin_code, is_enable_sms_verify, is_enable_sudden, is_require_self_checkin,"
                + " is_deleted) VALUES (?, 'app1', ?, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL ? MINUTE, NOW() + INTERVAL 2 HOUR,"
                + " ?, ?, ?, ?, ?, 0)", id, activityId, lateMinutes, code != null, code, sms, sudden, self);
        return id;
    }

    /** 新会员（小程序账号 openid-<id>），返回会员 id */
    String newMember(String mobile) {
        String id = id();
        // The member and its account share one id; mobile may be null.
        jdbc.update("INSERT INTO member (id, app_id, name, appellation, mobile_phone_number, is_deleted) VALUES (?, 'app1', '李四', '小李', ?, 0)",
                id, mobile);
        jdbc.update("INSERT INTO member_account (id, app_id, member_id, username, service_type, is_deleted) VALUES (?, 'app1', ?, ?, 2, 0)",
                id, id, "openid-" + id);
        return id;
    }

    /** 微信替身收到的、页面指向该活动的消息文本（thing2） */
    static String messages(String activityId) {
        StringBuilder texts = new StringBuilder();
        for (Object o : wechatMessages()) {
            JSONObject m = (JSONObject) o;
            // Messages without a page are skipped; each match appends its thing2 value and a
            // semicolon, in the order wechatMessages returns them.
            if (m.getString("page") != null && m.getString("page").endsWith(activityId)) {
                texts.append(m.getJSONObject("data").getJSONObject("thing2").getString("value")).append(';');
            }
        }
        return texts.toString();
    }

    /** 每行以逗号分隔的表格，.xls 或 .xlsx */
    static byte[] excel(boolean xls, String... rows) throws Exception {
        // try-with-resources closes both the workbook and the stream; the bytes are taken after
        // write and before closing.
        try (Workbook workbook = xls ? new HSSFWorkbook() : new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                // The limit -1 keeps trailing empty cells, so "a,," gives three cells.
                String[] cells = rows[r].split(",", -1);
                for (int c = 0; c < cells.length; c++) {
                    row.createCell(c).setCellValue(cells[c]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /** 把对象放进 COS 替身 */
    static void putCos(String path, byte[] body) throws Exception {
        // The PUT's status is not checked, and the response body is discarded.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + COS_PORT + path))
                .PUT(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.discarding());
    }
}
