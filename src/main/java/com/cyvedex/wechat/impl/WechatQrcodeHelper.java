/*
 * Creates WeChat QR codes that carry a scene id, and downloads their images. createQrcodeTicket
 * posts the scene id and returns WeChat's raw JSON reply, from which the caller takes the ticket
 * for getQrcodeByTicket.
 */
package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.wechat.api.IWechatQrcode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 公众号带参数二维码：/cgi-bin/qrcode/create 与 showqrcode
 */
@Component
public class WechatQrcodeHelper implements IWechatQrcode {
	private static final RestTemplate REST = new RestTemplate();

	@Value("${wechat.api.url}")
	private String apiUrl;
	/** showqrcode 在微信的另一个域名（mp.weixin.qq.com），未配置时同 wechat.api.url */
	@Value("${wechat.mp.url:${wechat.api.url}}")
	private String mpUrl;

	/** temporary 为 true 时是 expireSeconds 秒后过期的临时二维码，否则为永久二维码 */
	@Override
	public String createQrcodeTicket(int expireSeconds, boolean temporary, int sceneId, String accessToken) {
		// The body nests the scene id as action_info.scene.scene_id.
		JSONObject body = new JSONObject().fluentPut("action_info",
				new JSONObject().fluentPut("scene", new JSONObject().fluentPut("scene_id", sceneId)));
		if (temporary) {
			// Only temporary codes send expire_seconds; for permanent codes expireSeconds is
			// ignored.
			body.fluentPut("expire_seconds", expireSeconds).put("action_name", "QR_SCENE");
		} else {
			body.put("action_name", "QR_LIMIT_SCENE");
		}
		// The reply is returned unparsed, so an error JSON from WeChat reaches the caller as it
		// is.
		return REST.postForObject(apiUrl + "/cgi-bin/qrcode/create?access_token={token}", body, String.class, accessToken);
	}

	@Override
	public File getQrcodeByTicket(String ticket) {
		// The ticket is URL-encoded once and passed inside a URI, so RestTemplate does not encode
		// it a second time.
		byte[] image = REST.getForObject(
				URI.create(mpUrl + "/cgi-bin/showqrcode?ticket=" + URLEncoder.encode(ticket, StandardCharsets.UTF_8)), byte[].class);
		try {
			File file = File.createTempFile("qrcode_", ".png");
			// The temporary file is removed when the JVM exits normally, not when the caller is
			// done with it.
			file.deleteOnExit();
			Files.write(file.toPath(), image);
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
