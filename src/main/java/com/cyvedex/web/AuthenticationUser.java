/*
 * Resolves who is calling the current HTTP request from its token header. session(request) loads
 * the Redis JSON once and caches it on the request, and current(key) reads one field of it from
 * the request bound to the thread.
 */
package com.cyvedex.web;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的登录方：请求头 token 对应 Redis 中 session:&lt;token&gt; 的 JSON，
 * 管理员 {"appId","userId"[,"channelId"]}，会员 {"appId","memberId","openId","auth"}
 */
@Component
public class AuthenticationUser {
    private static final String SESSION_ATTRIBUTE = AuthenticationUser.class.getName();

    private static StringRedisTemplate redisTemplate;

    public AuthenticationUser(StringRedisTemplate redisTemplate) {
        // Spring constructs this component with the template and stores it statically for the
        // static methods, which need this constructor to have run.
        AuthenticationUser.redisTemplate = redisTemplate;
    }

    public String getUserId() {
        // Null for member sessions, which carry memberId instead.
        return current("userId");
    }

    /** 当前请求登录方的字段，请求之外或未登录时为 null */
    public static String current(String key) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request, for example in a scheduled task, there is no session to read.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        return session(((ServletRequestAttributes) attributes).getRequest()).getString(key);
    }

    public static JSONObject session(HttpServletRequest request) {
        JSONObject session = (JSONObject) request.getAttribute(SESSION_ATTRIBUTE);
        if (session == null) {
            String token = request.getHeader("token");
            // With no token header, Redis is skipped; an unknown token finds no value. Both lead
            // to an empty session, so every key reads as null.
            String json = token == null || token.isEmpty() ? null : redisTemplate.opsForValue().get("session:" + token);
            session = json == null ? new JSONObject() : JSONObject.parseObject(json);
            // Later lookups in the same request reuse this object instead of querying Redis again.
            request.setAttribute(SESSION_ATTRIBUTE, session);
        }
        return session;
    }
}
