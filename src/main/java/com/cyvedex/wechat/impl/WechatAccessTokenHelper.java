package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.simple.mybatis.JpaCriteria;
import com.cyvedex.exception.WegoException;
import com.cyvedex.wechat.api.IWechatAccessToken;
import com.cyvedex.web.AuthenticationUser;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.service.WxAppService;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 微信 access_token：按微信 appid 从 wx_app 取 secret，调用 /cgi-bin/token 获取，缓存于 Redis。
 * WechatAccessTokenHelper2 也经由这里取 token。
 */
@Component
public class WechatAccessTokenHelper implements IWechatAccessToken {
	private static final Logger logger = LoggerFactory.getLogger(WechatAccessTokenHelper.class);
	private static final String CACHE_KEY_PREFIX = "wechat_access_token:";
	/** 提前于微信给出的有效期让缓存过期 */
	private static final long EXPIRE_MARGIN_SECONDS = 300;
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	@Autowired
	private WxAppService wxAppService;
	@Autowired
	private StringRedisTemplate stringRedisTemplate;
	@Value("${wechat.api.url}")
	private String apiUrl;

	@Override
	public String getAppId() {
		String appId = AuthenticationUser.current("appId");
		if (StringUtils.isBlank(appId)) {
			throw new WegoException("获取应用信息失败");
		}
		WxApp wxApp = wxAppService.selectByAppId(appId, ServiceTypeEnum.SERVICE.id());
		if (wxApp == null || StringUtils.isBlank(wxApp.getWxAppId())) {
			throw new WegoException("应用未配置公众号");
		}
		return wxApp.getWxAppId();
	}

	@Override
	public String getToken(String appId, boolean forceRefresh) {
		if (StringUtils.isBlank(appId)) {
			throw new WegoException("微信appid为空");
		}
		String cacheKey = CACHE_KEY_PREFIX + appId;
		if (!forceRefresh) {
			String cached = stringRedisTemplate.opsForValue().get(cacheKey);
			if (StringUtils.isNotBlank(cached)) {
				return cached;
			}
		}
		WxApp wxApp = wxAppService.select(JpaCriteria.builder().eq("wxAppId", appId));
		if (wxApp == null) {
			throw new WegoException("未配置微信应用：" + appId);
		}
		String url = apiUrl + "/cgi-bin/token?grant_type=client_credential&appid=" + encode(appId)
				+ "&secret=" + encode(wxApp.getSecret());
		JSONObject result = JSONObject.parseObject(get(url));
		String token = result == null ? null : result.getString("access_token");
		if (StringUtils.isBlank(token)) {
			logger.error("获取微信access_token失败, appid->{}, result->{}", appId, result);
			throw new WegoException("获取微信access_token失败：" + (result == null ? "" : result.getString("errmsg")));
		}
		long ttl = Math.max(result.getLongValue("expires_in") - EXPIRE_MARGIN_SECONDS, 1);
		stringRedisTemplate.opsForValue().set(cacheKey, token, ttl, TimeUnit.SECONDS);
		return token;
	}

	private String get(String url) {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
		try {
			return HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		} catch (IOException e) {
			logger.error("请求微信接口失败", e);
			throw new WegoException("请求微信接口失败：" + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WegoException("请求微信接口被中断");
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
