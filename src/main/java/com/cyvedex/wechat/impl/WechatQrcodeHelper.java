package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.exception.WegoException;
import com.cyvedex.wechat.api.IWechatQrcode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 公众号带参数二维码：/cgi-bin/qrcode/create 与 showqrcode
 */
@Component
public class WechatQrcodeHelper implements IWechatQrcode {
	private static final Logger logger = LoggerFactory.getLogger(WechatQrcodeHelper.class);
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	@Value("${wechat.api.url}")
	private String apiUrl;
	/** showqrcode 在微信的另一个域名（mp.weixin.qq.com），未配置时同 wechat.api.url */
	@Value("${wechat.mp.url:${wechat.api.url}}")
	private String mpUrl;

	@Override
	public String createQrcodeTicket(int expireSeconds, boolean temporary, int sceneId, String accessToken) {
		JSONObject scene = new JSONObject();
		scene.put("scene_id", sceneId);
		JSONObject actionInfo = new JSONObject();
		actionInfo.put("scene", scene);
		JSONObject body = new JSONObject(true);
		if (temporary) {
			body.put("expire_seconds", expireSeconds);
			body.put("action_name", "QR_SCENE");
		} else {
			body.put("action_name", "QR_LIMIT_SCENE");
		}
		body.put("action_info", actionInfo);

		HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "/cgi-bin/qrcode/create?access_token=" + encode(accessToken)))
				.timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8))
				.build();
		String result = send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		JSONObject json = JSONObject.parseObject(result);
		if (json == null || !json.containsKey("ticket")) {
			logger.error("创建二维码ticket失败, sceneId->{}, result->{}", sceneId, result);
		}
		return result;
	}

	@Override
	public File getQrcodeByTicket(String ticket) {
		if (StringUtils.isBlank(ticket)) {
			throw new WegoException("二维码ticket为空");
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(mpUrl + "/cgi-bin/showqrcode?ticket=" + encode(ticket)))
				.timeout(Duration.ofSeconds(30)).GET().build();
		HttpResponse<byte[]> response = send(request, HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200) {
			logger.error("下载二维码失败, status->{}", response.statusCode());
			throw new WegoException("下载二维码失败");
		}
		try {
			File file = File.createTempFile("qrcode_", ".png");
			file.deleteOnExit();
			Files.write(file.toPath(), response.body());
			return file;
		} catch (IOException e) {
			logger.error("保存二维码失败", e);
			throw new WegoException("保存二维码失败：" + e.getMessage());
		}
	}

	private <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) {
		try {
			return HTTP_CLIENT.send(request, handler);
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
