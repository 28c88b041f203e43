/*
 * Supplies WeChat access tokens per WeChat appid. getToken serves the Redis-cached token unless
 * told to refresh. Otherwise it looks up the app's secret in wx_app, calls the token endpoint, and
 * caches the new token for a little less than its stated lifetime. getAppId maps the logged-in
 * application to the appid of its official account, so callers usually call getAppId and then
 * getToken.
 */
package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.simple.mybatis.JpaCriteria;
import com.cyvedex.util.Shift;
import com.cyvedex.wechat.api.IWechatAccessToken;
import com.cyvedex.web.AuthenticationUser;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.service.WxAppService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 微信 access_token：按微信 appid 从 wx_app 取 secret，调用 /cgi-bin/token 获取，缓存于 Redis。
 * WechatAccessTokenHelper2 也经由这里取 token。
 */
@Component
public class WechatAccessTokenHelper implements IWechatAccessToken {
	private static final String CACHE_KEY_PREFIX = "wechat_access_token:";
	/** 提前于微信给出的有效期让缓存过期 */
	private static final long EXPIRE_MARGIN_SECONDS = 300;
	private static final RestTemplate REST = new RestTemplate();

	@Autowired
	private WxAppService wxAppService;
	@Autowired
	private StringRedisTemplate stringRedisTemplate;
	@Value("${wechat.api.url}")
	private String apiUrl;

	@Override
	public String getAppId() {
		// Uses the appId of the current request session, so it needs a logged-in request.
		WxApp wxApp = wxAppService.selectByAppId(AuthenticationUser.current("appId"), ServiceTypeEnum.SERVICE.id());
		Shift.throwsIfNull(wxApp, "应用未配置公众号");
		return wxApp.getWxAppId();
	}

	@Override
	public String getToken(String appId, boolean forceRefresh) {
		String cacheKey = CACHE_KEY_PREFIX + appId;
		// The cache is read even on a forced refresh, but its value is then ignored.
		String cached = stringRedisTemplate.opsForValue().get(cacheKey);
		if (!forceRefresh && StringUtils.isNotBlank(cached)) {
			return cached;
		}
		WxApp wxApp = wxAppService.select(JpaCriteria.builder().eq("wxAppId", appId));
		Shift.throwsIfNull(wxApp, "未配置微信应用：" + appId);
		// The URI variables fill appid and secret in order, and RestTemplate encodes them.
		JSONObject result = JSONObject.parseObject(REST.getForObject(
				apiUrl + "/cgi-bin/token?grant_type=client_credential&appid={appid}&secret={secret}", String.class,
				appId, wxApp.getSecret()));
		String token = result.getString("access_token");
		// A WeChat error reply has no access_token, so errmsg becomes the exception message.
		Shift.throwsIfBlank(token, "获取微信access_token失败：" + result.getString("errmsg"));
		// For example, expires_in 7200 caches the token for 6900 seconds. A missing expires_in
		// reads as 0, and the floor of 1 keeps the Redis TTL positive.
		long ttl = Math.max(result.getLongValue("expires_in") - EXPIRE_MARGIN_SECONDS, 1);
		// Overwrites any older cached token for this appid.
		stringRedisTemplate.opsForValue().set(cacheKey, token, ttl, TimeUnit.SECONDS);
		return token;
	}
}
