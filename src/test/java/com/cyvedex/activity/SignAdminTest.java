/*
 * Tests the admin sign-up endpoints: the sign-up page with its showChannel flag, xls export of
 * data and template, import from spreadsheets with its error messages, and the has-file check.
 * Requests go through call with an admin token, except xls, which runs MockMvc directly so that it
 * can read the raw Excel bytes. Sign-ups come from the sign fixture, and signs() counts status-6
 * rows to check what an import saved.
 */
package com.cyvedex.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/** 管理端报名列表、导出、导入模板、导入与是否含附件 */
class SignAdminTest extends CheckinSignFixtures {

    @Test
    void pageWithSignDataMemberAndChannelFlag() throws Exception {
        String activityId = activity();
        String signId = sign(activityId, "member1", 6, "张三", "13800138000", "/att/a.pdf");
        sign(activityId, null, 6, "王五", "13700137000", "");
        // Moves the first sign-up an hour back so the two rows have a fixed order. It is then
        // expected at index 1, behind the newer one.
        jdbc.update("UPDATE sign SET sign_time = NOW() - INTERVAL 1 HOUR WHERE id = ?", signId);
        // 新应用的管理员：该应用没有渠道，列表标志只看报名的渠道
        String admin = admin(id());
        JSONObject data = call(get("/api/admin/v1/activitySign/page").param("sourceId", activityId).param("pageSize", "10"), admin)
                .getJSONObject("data");
        assertEquals(2, data.getIntValue("total"));
        // The new admin's app has no channels, and neither sign-up has one, so showChannel is
        // false. It turns true once a sign-up has a channel.
        assertEquals(false, data.getJSONObject("config").getBoolean("showChannel"));
        JSONObject first = data.getJSONArray("list").getJSONObject(1);
        assertEquals(signId, first.getString("id"));
        assertEquals("小张", first.getString("nickName"));
        assertEquals("/head/member1.png", first.getString("headImage"));
        // Index 1 of signDataList holds the mobile value in this fixture's field order.
        assertEquals("13800138000", first.getJSONArray("signDataList").getJSONObject(1).getString("value"));

        jdbc.update("UPDATE sign SET channel = '线下' WHERE id = ?", signId);
        data = call(get("/api/admin/v1/activitySign/page").param("sourceId", activityId), admin).getJSONObject("data");
        assertEquals(true, data.getJSONObject("config").getBoolean("showChannel"));
    }

    /**
     * params are read as name/value pairs. An odd count makes params[i + 1] go out of bounds.
     */
    private List<List<String>> xls(String path, String... params) throws Exception {
        var request = get(path).header("token", admin("app1"));
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        var response = mvc.perform(request).andReturn().getResponse();
        // Checks the Excel content type and the .xls file name before parsing the body.
        assertEquals("application/vnd.ms-excel;charset=UTF-8", response.getContentType());
        assertTrue(response.getHeader("Content-Disposition").endsWith(".xls"));
        List<List<String>> rows = new ArrayList<>();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // getStringCellValue throws on numeric or formula cells, so every exported
                    // cell must be a text cell.
                    cells.add(cell.getStringCellValue());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    @Test
    void exportDataAndTemplateAsXls() throws Exception {
        String activityId = activity();
        sign(activityId, "member1", 6, "张三", "13800138000", "/att/a.pdf");
        List<List<String>> rows = xls("/api/admin/v1/activitySign/exportData", "sourceId", activityId, "transferMember", "false");
        assertEquals(List.of("状态", "姓名", "手机号", "简历", "报名时间", "报名数量", "签到", "签到时间"), rows.get(0));
        // Only the first four columns are compared. The attachment path comes back as a full URL
        // on the COS host and port.
        assertEquals(List.of("已报名", "张三", "13800138000", "http://127.0.0.1:" + COS_PORT + "/att/a.pdf"), rows.get(1).subList(0, 4));
        assertEquals(2, rows.size());

        rows = xls("/api/admin/v1/activitySign/exportDataTemplate", "sourceId", activityId);
        // The template has only a header row, compared as a set, with one column per sign-up
        // field.
        assertEquals(Set.of("姓名", "手机号", "简历"), new HashSet<>(rows.get(0)));
        assertEquals(1, rows.size());
    }

    private JSONObject upload(String path, String activityId, byte[] file) throws Exception {
        // The file is always named sign.xlsx with no content type, whatever bytes it holds.
        return call(multipart(path).file(new MockMultipartFile("file", "sign.xlsx", null, file)).param("sourceId", activityId),
                admin("app1"));
    }

    private int signs(String activityId) {
        // Counts only status-6 sign-ups, which is how the import tests measure saved rows.
        return jdbc.queryForObject("SELECT COUNT(*) FROM sign WHERE source_id = ? AND status = 6", Integer.class, activityId);
    }

    @Test
    void importDataFromXlsxAndXls() throws Exception {
        String activityId = activity();
        // Builds an 11-digit mobile of 139 plus eight digits from nanoTime. For example, a
        // nanoTime ending in 123456789 gives 13923456789. This keeps the member created next from
        // clashing with mobiles left by earlier runs.
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
        String memberId = newMember(mobile);
        // Columns are in a different order from the template, with an extra 备注 column. The import
        // links the 赵六 row to the existing member by mobile.
        JSONObject result = upload("/api/admin/v1/activitySign/importData", activityId,
                excel(false, "手机号,备注,姓名,简历", mobile + ",x,赵六,", "13600136000,,孙七,"));
        assertEquals("导入成功", result.getString("data"));
        assertEquals(memberId, jdbc.queryForObject("SELECT s.member_id FROM sign s JOIN sign_data d ON d.data_id = s.data_id"
                + " WHERE s.source_id = ? AND d.value = '赵六'", String.class, activityId));
        assertEquals(2, signs(activityId));

        upload("/api/admin/v1/activitySign/importData2", activityId, excel(true, "姓名,手机号,简历", "周八,13500135000,"));
        // The second import adds one more sign-up, and activity_sign_setting.sign_num follows the
        // total of 3.
        assertEquals(3, signs(activityId));
        assertEquals(3, jdbc.queryForObject("SELECT sign_num FROM activity_sign_setting WHERE activity_id = ?", Integer.class, activityId));
    }

    @Test
    void importErrorsAreReportedAndNothingIsSaved() throws Exception {
        String activityId = activity();
        String path = "/api/admin/v1/activitySign/importData";
        // A sheet without the 手机号 column is rejected by name.
        assertEquals("表格缺少“手机号”列", upload(path, activityId, excel(false, "姓名,简历", "赵六,")).getString("message"));
        // The reported position counts the header as row 1: the empty name of the second data row
        // is row 3, column 1.
        assertEquals("表格第3行第1列不能为空。", upload(path, activityId,
                excel(false, "姓名,手机号,简历", "钱九,13511112222,", ",13522223333,")).getString("message"));
        assertEquals("表格第2行第2列不能为空。", upload(path, activityId, excel(true, "姓名,手机号,简历", "钱九,,")).getString("message"));
        assertEquals("解析表格失败", upload(path, activityId, "not excel".getBytes()).getString("message"));
        // The 钱九 rows were valid, yet nothing is saved, so a failing file writes none of its rows.
        assertEquals(0, signs(activityId));
    }

    @Test
    void hasFile() throws Exception {
        String admin = admin("app1");
        assertEquals(true, call(get("/api/admin/v1/activity-sign/has-file").param("sourceId", activity()), admin).getBoolean("data"));
        String withoutFile = id();
        // Uses one id as both the row id and the source_id. The source then has only a name field
        // (type 1), so has-file answers false.
        jdbc.update("INSERT INTO sign_data_setting (id, app_id, source_id, source_type, name, field_name, type, sort)"
                + " VALUES (?, 'app1', ?, 1, '姓名', 'name', 1, 1)", withoutFile, withoutFile);
        assertEquals(false, call(get("/api/admin/v1/activity-sign/has-file").param("sourceId", withoutFile), admin).getBoolean("data"));
    }
}
