/*
 * Fetches an unlimited mini-program code image for an app. It finds the app's mini-program row,
 * takes that app's access token, posts the scene and page to the WeChat API, and decodes the reply
 * as an image. The static method relies on static fields that only init fills, so it works only
 * after Spring has created this component.
 */
package com.cyvedex.wx.token;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.util.Shift;
import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.service.WxAppService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 小程序码：/wxa/getwxacodeunlimit。静态方法所需的 bean 与设置由 Spring 在启动时放入静态字段。
 */
@Component
public class SmallProgramUtil {
	private static final RestTemplate REST = new RestTemplate();

	/**
	 * These three statics stay null until Spring calls init, so a call made earlier fails on the
	 * first lookup.
	 */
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
		// A missing mini-program row goes to Shift.throwsIfNull with the message that the app has
		// no mini program.
		WxApp miniProgram = wxAppService.selectByAppId(appId, ServiceTypeEnum.PROGRAM.id());
		Shift.throwsIfNull(miniProgram, "应用未配置小程序");
		String accessToken = wechatAccessTokenHelper.getToken(miniProgram.getWxAppId(), false);
		// The token goes in as the {token} URI variable, and the reply is read as raw bytes
		// because it can be either an image or a JSON error.
		byte[] body = REST.postForObject(apiUrl + "/wxa/getwxacodeunlimit?access_token={token}",
				new JSONObject().fluentPut("scene", scene).fluentPut("page", page), byte[].class, accessToken);
		try {
			// ImageIO.read returns null when the bytes are not a readable image, which is how an
			// error reply is detected; the raw body is then decoded as UTF-8 into the message.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
			// 失败时应答为 JSON
			Shift.throwsIfNull(image, "生成小程序码失败：" + new String(body, StandardCharsets.UTF_8));
			return image;
		} catch (IOException e) {
			// Wrapping keeps checked exceptions away from callers.
			throw new UncheckedIOException(e);
		}
	}
}
