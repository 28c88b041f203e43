/*
 * Gives integration tests one shared Spring setup: the properties redirect the database, the
 * WeChat API and COS to local ports. The stubs start when the class loads, and seed data loads
 * once before the first test. Tests then create sessions straight in Redis, call endpoints through
 * MockMvc with a token header, and check the stubs' traffic.
 */
package com.cyvedex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvedex.stubs.CosStub;
import com.cyvedex.stubs.WechatApiStub;
import com.cyvedex.web.util.GuidGenerator;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 测试基类：数据库 activity_test、真实 Redis、进程内的微信与 COS 替身，种子数据 stubs/seed.sql
 */
@AutoConfigureMockMvc
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/activity_test?createDatabaseIfNotExist=true",
        "wechat.api.url=http://127.0.0.1:" + ActivityTestSupport.WECHAT_PORT,
        "cos.endpoint=127.0.0.1:" + ActivityTestSupport.COS_PORT,
        "cos.path=http://127.0.0.1:" + ActivityTestSupport.COS_PORT })
public abstract class ActivityTestSupport {
    // These ports must match the stubs started below; the test properties reuse the constants to
    // build their URLs.
    protected static final int WECHAT_PORT = 28091;
    protected static final int COS_PORT = 28092;
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    // This flag is static, so the seed script runs once per JVM across all subclasses, not once
    // per test class.
    private static boolean seeded;

    static {
        // Runs at class load, before Spring builds the context, so the stubs are already listening
        // when the app first calls them. A failure to start aborts class loading with
        // IllegalStateException.
        try {
            WechatApiStub.start(WECHAT_PORT);
            CosStub.start(COS_PORT, Files.createTempDirectory("cos-stub").toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected StringRedisTemplate redis;

    @BeforeEach
    void seed() throws Exception {
        if (!seeded) {
            try (var connection = jdbc.getDataSource().getConnection()) {
                // The path is relative to the working directory, so tests must run from the
                // directory that holds stubs/.
                ScriptUtils.executeSqlScript(connection, new FileSystemResource(new File("stubs/seed.sql")));
            }
            seeded = true;
        }
    }

    protected static String id() {
        return GuidGenerator.generate();
    }

    /** 管理员会话的 token（同 stubs/sign-in.sh） */
    protected String admin(String appId) {
        // The user id is derived from the app: appId a1 gives userId admin-a1.
        return session(new JSONObject().fluentPut("appId", appId).fluentPut("userId", "admin-" + appId));
    }

    /** 会员会话的 token（同 stubs/sign-in.sh） */
    protected String member(String appId, String memberId, String openId) {
        return session(new JSONObject().fluentPut("appId", appId).fluentPut("memberId", memberId)
                .fluentPut("openId", openId).fluentPut("auth", true));
    }

    // The token is a fresh GUID, and the session JSON is stored under session:<token> with no
    // expiry.
    private String session(JSONObject session) {
        String token = id();
        redis.opsForValue().set("session:" + token, session.toJSONString());
        return token;
    }

    /** 带 token 请求头的请求，返回响应体 JSON */
    protected JSONObject call(MockHttpServletRequestBuilder request, String token) throws Exception {
        // The body is decoded as UTF-8 and parsed whatever the HTTP status, so error responses
        // come back as JSON too.
        String body = mvc.perform(request.header("token", token)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSONObject.parseObject(body);
    }

    /** 请求替身上的地址，如 "/stub/messages"（微信）或 COS 上的对象路径 */
    protected static HttpResponse<byte[]> stub(int port, String method, String path) throws Exception {
        // Sends a request with no body using any method and returns the raw bytes, so image or
        // object content can be checked.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    /** 微信替身收到的模板与订阅消息 */
    protected static JSONArray wechatMessages() {
        try {
            // Checked failures become IllegalStateException, so this can run inside a
            // BooleanSupplier passed to await.
            return JSONArray.parseArray(new String(stub(WECHAT_PORT, "GET", "/stub/messages").body(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 等待异步任务的结果，最多 10 秒 */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for at most 100 rounds, about 10 seconds, and returns quietly on
        // timeout, so callers must still assert the result.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
