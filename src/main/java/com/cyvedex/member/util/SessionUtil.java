/*
 * Static helpers that read the logged-in member from AuthenticationUser, either from a request's
 * session or from the current context. When a value is missing, they throw through Shift with a
 * login or authorization prompt.
 */
package com.cyvedex.member.util;

import com.cyvedex.util.Shift;
import com.cyvedex.web.AuthenticationUser;

import javax.servlet.http.HttpServletRequest;

/**
 * 会员登录信息（见 AuthenticationUser）
 */
public class SessionUtil {

    public static String getMemberId(HttpServletRequest request) {
        return AuthenticationUser.session(request).getString("memberId");
    }

    public static String getMemberIdIfAbsentToThrow() {
        String memberId = AuthenticationUser.current("memberId");
        Shift.throwsIfBlank(memberId, "请先登录");
        return memberId;
    }

    /** 会员未授权时抛出异常 */
    public static String getMemberIdIfNotAuthToThrow() {
        String memberId = getMemberIdIfAbsentToThrow();
        // auth is stored as a string; anything other than true, including a missing value, counts
        // as unauthorized.
        Shift.throwsIfInvalid(!Boolean.parseBoolean(AuthenticationUser.current("auth")), "请先授权");
        return memberId;
    }

    public static String getOpenIdIfAbsentToThrow() {
        String openId = AuthenticationUser.current("openId");
        Shift.throwsIfBlank(openId, "请先登录");
        return openId;
    }
}
