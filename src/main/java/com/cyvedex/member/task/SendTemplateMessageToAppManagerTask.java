/*
 * Sends one WeChat template message to each app manager that has an openId. @Async runs the HTTP
 * calls on Spring's async executor, so callers do not wait for them. The template data is
 * converted once into the {key: {value: ...}} shape and shared by every request body. Each
 * failure, whether a nonzero errcode or an exception, is logged for that manager and does not stop
 * the loop.
 */
package com.cyvedex.member.task;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.member.domain.AppManager;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wx.model.MessgaeTemplateResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 给应用管理员发送公众号模板消息：/cgi-bin/message/template/send
 */
@Component
public class SendTemplateMessageToAppManagerTask {
	private static final Logger logger = LoggerFactory.getLogger(SendTemplateMessageToAppManagerTask.class);
	private static final RestTemplate REST = new RestTemplate();

	@Value("${wechat.api.url}")
	private String apiUrl;

	@Async
	public void sendTemplateMessage(List<AppManager> appManagers, MessgaeTemplateResponse template, String accessToken) {
		JSONObject data = new JSONObject();
		template.getData().forEach((key, value) -> data.put(key, new JSONObject().fluentPut("value", value)));
		for (AppManager appManager : appManagers) {
			if (StringUtil.isBlank(appManager.getOpenId())) {
				continue;
			}
			JSONObject body = new JSONObject().fluentPut("touser", appManager.getOpenId())
					.fluentPut("template_id", template.getTemplateId()).fluentPut("data", data);
			try {
				// RestTemplate fills the {token} URI variable from accessToken and encodes it.
				String result = REST.postForObject(apiUrl + "/cgi-bin/message/template/send?access_token={token}", body,
						String.class, accessToken);
				// Any failure in parsing the reply is caught and logged by the handler below.
				if (JSONObject.parseObject(result).getIntValue("errcode") != 0) {
					logger.error("给管理员 {} 发送模板消息失败：{}", appManager.getOpenId(), result);
				}
			} catch (Exception e) {
				logger.error("给管理员 {} 发送模板消息失败", appManager.getOpenId(), e);
			}
		}
	}
}
