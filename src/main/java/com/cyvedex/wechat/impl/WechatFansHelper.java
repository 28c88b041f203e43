package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.exception.WegoException;
import com.cyvedex.wechat.api.IWechatFans;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 公众号粉丝：/cgi-bin/user/info
 */
@Component
public class WechatFansHelper implements IWechatFans {
	private static final Logger logger = LoggerFactory.getLogger(WechatFansHelper.class);
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	@Value("${wechat.api.url}")
	private String apiUrl;

	@Override
	public boolean isSubscribe(String accessToken, String openId) {
		String url = apiUrl + "/cgi-bin/user/info?access_token=" + encode(accessToken) + "&openid=" + encode(openId)
				+ "&lang=zh_CN";
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
		String body;
		try {
			body = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		} catch (IOException e) {
			logger.error("请求微信接口失败", e);
			throw new WegoException("请求微信接口失败：" + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WegoException("请求微信接口被中断");
		}
		JSONObject result = JSONObject.parseObject(body);
		if (result == null || result.getIntValue("errcode") != 0) {
			logger.error("查询公众号关注状态失败, openId->{}, result->{}", openId, body);
			throw new WegoException("查询公众号关注状态失败：" + (result == null ? "" : result.getString("errmsg")));
		}
		return result.getIntValue("subscribe") == 1;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
