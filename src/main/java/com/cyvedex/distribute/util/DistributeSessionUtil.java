/*
 * Reads the channelId entry from the session object that AuthenticationUser.session returns for
 * the request.
 */
package com.cyvedex.distribute.util;

import com.cyvedex.web.AuthenticationUser;

import javax.servlet.http.HttpServletRequest;

/**
 * 渠道合作方登录时其渠道 id（见 AuthenticationUser）
 */
public class DistributeSessionUtil {

    public static String getChannelId(HttpServletRequest request) {
        return AuthenticationUser.session(request).getString("channelId");
    }
}
