package com.cyvedex.wx.token;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.exception.WegoException;
import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.service.WxAppService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 小程序码：/wxa/getwxacodeunlimit。静态方法所需的 bean 与设置由 Spring 在启动时放入静态字段。
 */
@Component
public class SmallProgramUtil {
	private static final Logger logger = LoggerFactory.getLogger(SmallProgramUtil.class);
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private static WxAppService wxAppService;
	private static WechatAccessTokenHelper wechatAccessTokenHelper;
	private static String apiUrl;

	@Autowired
	public void init(WxAppService wxAppService, WechatAccessTokenHelper wechatAccessTokenHelper,
			@Value("${wechat.api.url}") String apiUrl) {
		SmallProgramUtil.wxAppService = wxAppService;
		SmallProgramUtil.wechatAccessTokenHelper = wechatAccessTokenHelper;
		SmallProgramUtil.apiUrl = apiUrl;
	}

	/**
	 * 应用小程序的无限量小程序码
	 *
	 * @param appId 应用id
	 * @param page  小程序页面
	 * @param scene 页面参数（最长32个字符）
	 */
	public static BufferedImage getSmallProgramCode(String appId, String page, String scene) {
		WxApp miniProgram = wxAppService.selectByAppId(appId, ServiceTypeEnum.PROGRAM.id());
		if (miniProgram == null) {
			throw new WegoException("应用未配置小程序");
		}
		String accessToken = wechatAccessTokenHelper.getToken(miniProgram.getWxAppId(), false);

		JSONObject body = new JSONObject(true);
		body.put("scene", scene);
		body.put("page", page);
		String url = apiUrl + "/wxa/getwxacodeunlimit?access_token=" + URLEncoder.encode(accessToken, StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8))
				.build();
		HttpResponse<byte[]> response;
		try {
			response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			logger.error("请求微信接口失败", e);
			throw new WegoException("请求微信接口失败：" + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WegoException("请求微信接口被中断");
		}

		// 成功时应答为图片，失败时为 JSON
		String contentType = response.headers().firstValue("Content-Type").orElse("");
		if (response.statusCode() != 200 || !contentType.startsWith("image/")) {
			String result = new String(response.body(), StandardCharsets.UTF_8);
			logger.error("生成小程序码失败, scene->{}, result->{}", scene, result);
			throw new WegoException("生成小程序码失败：" + errmsg(result));
		}
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
			if (image == null) {
				throw new WegoException("生成小程序码失败：无法识别的图片");
			}
			return image;
		} catch (IOException e) {
			throw new WegoException("生成小程序码失败：" + e.getMessage());
		}
	}

	private static String errmsg(String result) {
		try {
			JSONObject json = JSONObject.parseObject(result);
			return json == null ? "" : json.getString("errmsg");
		} catch (RuntimeException e) {
			return "";
		}
	}
}
