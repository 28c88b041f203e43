package com.cyvedex.wx.component;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.enums.WxAppServiceTypeEnum;
import com.cyvedex.wx.model.MessgaeTemplateResponse;
import com.cyvedex.wx.model.WxMsgTemplateParamter;
import com.cyvedex.wx.service.WxAppService;
import com.cyvedex.wx.service.WxMsgTemplateService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 小程序订阅消息发送：/cgi-bin/message/subscribe/send。发送失败只记日志，不影响调用方的业务。
 */
@Component
public class WxMsgTemplateSender {
	private static final Logger logger = LoggerFactory.getLogger(WxMsgTemplateSender.class);
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	@Autowired
	private WxAppService wxAppService;
	@Autowired
	private WxMsgTemplateService wxMsgTemplateService;
	@Autowired
	private WechatAccessTokenHelper wechatAccessTokenHelper;
	@Value("${wechat.api.url}")
	private String apiUrl;

	public void sendSubscribeMsg(WxMsgTemplateParamter paramter) {
		try {
			String accessToken = paramter.getAccessToken();
			if (StringUtils.isBlank(accessToken)) {
				WxApp miniProgram = wxAppService.selectByAppId(paramter.getAppId(), ServiceTypeEnum.PROGRAM.id());
				if (miniProgram == null) {
					logger.error("发送订阅消息失败：应用未配置小程序, appId->{}", paramter.getAppId());
					return;
				}
				accessToken = wechatAccessTokenHelper.getToken(miniProgram.getWxAppId(), false);
			}
			Integer serviceType = paramter.getServiceType() == null ? WxAppServiceTypeEnum.MINI_PROGRAM.value()
					: paramter.getServiceType();
			MessgaeTemplateResponse template = wxMsgTemplateService.selectByType2(paramter.getTemplateCode(),
					serviceType, paramter.getAppId());

			JSONObject data = new JSONObject(true);
			for (Map.Entry<String, String> entry : paramter.getData().entrySet()) {
				JSONObject item = new JSONObject();
				item.put("value", entry.getValue());
				data.put(entry.getKey(), item);
			}
			String url = apiUrl + "/cgi-bin/message/subscribe/send?access_token="
					+ URLEncoder.encode(accessToken, StandardCharsets.UTF_8);
			for (String openId : paramter.getOpenIds()) {
				JSONObject body = new JSONObject(true);
				body.put("touser", openId);
				body.put("template_id", template.getTemplateId());
				body.put("page", paramter.getPage());
				body.put("data", data);
				HttpRequest request = HttpRequest.newBuilder(URI.create(url))
						.timeout(Duration.ofSeconds(30))
						.header("Content-Type", "application/json; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8))
						.build();
				String result = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
				JSONObject json = JSONObject.parseObject(result);
				if (json == null || json.getIntValue("errcode") != 0) {
					logger.error("发送订阅消息失败, openId->{}, result->{}", openId, result);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logger.error("发送订阅消息被中断", e);
		} catch (Exception e) {
			logger.error("发送订阅消息失败, paramter->{}", paramter, e);
		}
	}
}
