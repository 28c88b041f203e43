/*
 * Tests the packing of sign-up attachments into zip files on the COS server at COS_PORT through
 * three routes. The first is an admin download task that zips chosen sign-ups asynchronously. The
 * second is an activity-wide batch download that packs once and reuses the packed record. The
 * third is the scheduled ActivitySignFileTask cleanup of old zips and folders. activityWithFiles
 * seeds two sign-ups with uploaded attachments and one without. zip reads a packed file back as an
 * entry-name-to-text map for comparison.
 */
package com.cyvedex.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.activity.scheduler.ActivitySignFileTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** 报名附件打包：下载任务、活动打包与旧包清理 */
class SignFileTest extends CheckinSignFixtures {
    @Autowired
    private ActivitySignFileTask signFileTask;

    /** 两个报名的附件放进 COS 替身，第三个报名没有附件，返回活动 id 与报名 id */
    private String[] activityWithFiles() throws Exception {
        String activityId = activity();
        putCos("/att/" + activityId + ".pdf", "pdf of 张三".getBytes(StandardCharsets.UTF_8));
        putCos("/att/" + activityId + ".docx", "docx of 王五".getBytes(StandardCharsets.UTF_8));
        return new String[] { activityId, sign(activityId, "member1", 6, "张三", "13800138000", "/att/" + activityId + ".pdf"),
                sign(activityId, null, 6, "王五", "13700137000", "/att/" + activityId + ".docx"),
                sign(activityId, null, 6, "赵六", "13600136000", "") };
    }

    /** COS 替身上的 zip：条目名 -> 内容 */
    private static Map<String, String> zip(String path) throws Exception {
        // TreeMap keeps entry names sorted. A repeated name would overwrite the earlier entry.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(stub(COS_PORT, "GET", path).body()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                // readAllBytes reads only up to the end of the current entry, because
                // ZipInputStream stops there until getNextEntry is called.
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    void downloadTaskZipsChosenSignFilesAndIsListed() throws Exception {
        String[] a = activityWithFiles();
        String admin = admin("app1");
        // 两个只有附件一项数据的报名
        String b1 = sign(a[0], null, 6, "", "", "/att/" + a[0] + "-b1.txt"), b2 = sign(a[0], null, 6, "", "", "/att/" + a[0] + "-b2.txt");
        // Keeps only the setting(a[0], 3) row for b1 and b2, so their sign data is the attachment
        // alone.
        jdbc.update("DELETE FROM sign_data WHERE data_id IN (?, ?) AND setting_id <> ?", b1, b2, setting(a[0], 3));
        putCos("/att/" + a[0] + "-b1.txt", "b1".getBytes(StandardCharsets.UTF_8));
        putCos("/att/" + a[0] + "-b2.txt", "b2".getBytes(StandardCharsets.UTF_8));
        JSONObject task = call(post("/api/admin/v1/activity-sign-file-download-task/insert").param("sourceId", a[0])
                .param("signIdArrayString", a[1] + "," + a[2] + "," + a[3] + "," + b1 + "," + b2), admin).getJSONObject("data");
        String taskId = task.getString("id");
        String status = "SELECT status FROM activity_sign_file_download_task WHERE id = ?";
        // The task runs asynchronously, so its status is polled until finished.
        await(() -> "finished".equals(jdbc.queryForObject(status, String.class, taskId)));
        assertEquals("finished", jdbc.queryForObject(status, String.class, taskId));
        assertEquals(4, jdbc.queryForObject("SELECT COUNT(*) FROM activity_sign_file_download_task_unit WHERE task_id = ?"
                + " AND status = 'finished'", Integer.class, taskId));

        JSONObject page = call(get("/api/admin/v1/activity-sign-file-download-task/page").param("sourceId", a[0]), admin)
                .getJSONObject("data");
        JSONObject listed = page.getJSONArray("list").getJSONObject(0);
        assertEquals("/sign-zip/" + taskId + ".zip", listed.getString("zipUrl"));
        // The listed host comes from the file_server row with id '1'.
        assertEquals(jdbc.queryForObject("SELECT host FROM file_server WHERE id = '1'", String.class), listed.getString("host"));
        Map<String, String> files = zip(listed.getString("zipUrl"));
        assertEquals(4, files.size());
        assertTrue(files.values().containsAll(List.of("pdf of 张三", "docx of 王五", "b1", "b2")));
        // Every entry sits under the 简历/ folder.
        assertTrue(files.keySet().stream().allMatch(name -> name.startsWith("简历/")), files.toString());

        // A sign id list that matches no sign-up is refused with 报名记录不存在.
        assertEquals("报名记录不存在", call(post("/api/admin/v1/activity-sign-file-download-task/insert").param("sourceId", a[0])
                .param("signIdArrayString", "none"), admin).getString("message"));
    }

    @Test
    void batchDownloadZipsAllFilesAndReusesTodaysZip() throws Exception {
        String[] a = activityWithFiles();
        String admin = admin("app1");
        // 与张三同名同手机号的另一个报名
        sign(a[0], null, 6, "张三", "13800138000", "/att/" + a[0] + "-twin.pdf");
        putCos("/att/" + a[0] + "-twin.pdf", "pdf of twin".getBytes(StandardCharsets.UTF_8));
        JSONObject empty = call(get("/api/admin/v1/activitySignFile/page").param("activityId", a[0]), admin).getJSONObject("data");
        // Before anything is packed, the page still returns a first item, with a null id.
        assertNull(empty.getJSONArray("list").getJSONObject(0).getString("id"));

        String path = "/api/admin/v1/activitySignFile/batchDownloadSignFile";
        // The first call only starts packing. Completion is awaited through the activity_sign_file
        // row and the zip_<activityId> key in Redis reaching "end".
        assertEquals("开始打包...", call(get(path).param("activityId", a[0]), admin).getString("message"));
        String count = "SELECT COUNT(*) FROM activity_sign_file WHERE activity_id = ?";
        await(() -> jdbc.queryForObject(count, Integer.class, a[0]) > 0 && "end".equals(redis.opsForValue().get("zip_" + a[0])));
        JSONObject made = call(get(path).param("activityId", a[0]), admin).getJSONObject("data");
        // Later calls return the same record, and the table keeps one row, so the packed zip is
        // reused.
        assertEquals(made.getString("id"), call(get(path).param("activityId", a[0]), admin).getJSONObject("data").getString("id"));
        assertEquals(1, jdbc.queryForObject(count, Integer.class, a[0]));
        Map<String, String> files = zip(made.getString("cosPath"));
        assertEquals(3, files.size());
        assertEquals(Set.of("pdf of 张三", "pdf of twin", "docx of 王五"), Set.copyOf(files.values()));
        // Entry names are name plus mobile plus the attachment's extension.
        assertEquals("docx of 王五", files.get("简历/王五13700137000.docx"));
        assertTrue(files.containsKey("简历/张三13800138000.pdf"), files.toString());

        JSONObject page = call(get("/api/admin/v1/activitySignFile/page").param("activityId", a[0]), admin).getJSONObject("data");
        assertEquals(made.getString("id"), page.getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals("找不到活动", call(get(path).param("activityId", "none"), admin).getString("message"));
    }

    /**
     * Puts a zip on COS and inserts a matching row created daysAgo days earlier. The row id
     * doubles as the activity id.
     */
    private String zipRow(String localPath, int daysAgo) throws Exception {
        String id = id();
        putCos("/attachments/activitySignFile/" + id + ".zip", "zip".getBytes());
        jdbc.update("INSERT INTO activity_sign_file (id, app_id, create_time, activity_id, local_path, cos_path, is_deleted)"
                + " VALUES (?, 'app1', NOW() - INTERVAL ? DAY, ?, ?, ?, 0)", id, daysAgo, id, localPath,
                "/attachments/activitySignFile/" + id + ".zip");
        return id;
    }

    private boolean removed(String id) throws Exception {
        // True only when both remove flags are set and COS answers 404 for the zip.
        return jdbc.queryForObject("SELECT remove_local_path AND remove_cos_path FROM activity_sign_file WHERE id = ?", Boolean.class, id)
                && stub(COS_PORT, "GET", "/attachments/activitySignFile/" + id + ".zip").statusCode() == 404;
    }

    @Test
    void oldZipsAreRemovedLocallyAndFromCos() throws Exception {
        File local = Files.createTempFile("activity", ".zip").toFile();
        // old and fresh share one real temp file. localGone points at a file that does not exist,
        // so its COS copy must be removed even though there is nothing to delete locally.
        String old = zipRow(local.getPath(), 4);
        // 打包后本地文件已删（batchDownloadSignFile 的做法），COS 上的仍要删
        String localGone = zipRow(local.getPath() + ".gone", 4);
        String fresh = zipRow(local.getPath(), 1);
        signFileTask.deleteActivitySignFile();
        // The temp file is gone after cleanup. Only the 4-day-old rows are marked, while the
        // 1-day-old row and its COS object stay.
        assertFalse(local.exists());
        assertTrue(removed(old));
        assertTrue(removed(localGone));
        assertFalse(jdbc.queryForObject("SELECT remove_cos_path FROM activity_sign_file WHERE id = ?", Boolean.class, fresh));
        assertEquals(200, stub(COS_PORT, "GET", "/attachments/activitySignFile/" + fresh + ".zip").statusCode());

        // 本地打包目录（activity.sign.file）下满三天的文件夹被删
        File threeDays = new File("D:/activity/" + id());
        File today = new File("D:/activity/" + id());
        // Both mkdirs must create new folders for the test to go on.
        assertTrue(threeDays.mkdirs() && today.mkdirs());
        // Sets the modification time back exactly three days, so it counts as old enough to
        // delete.
        threeDays.setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        signFileTask.deleteFileFolder();
        assertFalse(threeDays.exists());
        // today must survive cleanup. Deleting it here both asserts that and removes it.
        assertTrue(today.delete());
    }
}
