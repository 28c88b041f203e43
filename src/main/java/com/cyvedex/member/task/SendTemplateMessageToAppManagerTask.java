package com.cyvedex.member.task;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.member.domain.AppManager;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wx.model.MessgaeTemplateResponse;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 给应用管理员发送公众号模板消息
 */
@Component
public class SendTemplateMessageToAppManagerTask {
	private static final String TEMPLATE_SEND_PATH = "/cgi-bin/message/template/send?access_token=";

	@Autowired
	private Environment env;

	private final RestTemplate restTemplate = new RestTemplate();

	private final Logger logger = LoggerFactory.getLogger(SendTemplateMessageToAppManagerTask.class);

	@Async
	public void sendTemplateMessage(List<AppManager> appManagers, MessgaeTemplateResponse template, String accessToken) {
		if (appManagers == null || template == null || StringUtil.isBlank(template.getTemplateId())) {
			logger.error("template message to app managers not sent: no manager or template");
			return;
		}
		JSONObject data = new JSONObject(true);
		for (Map.Entry<String, String> field : template.getData().entrySet()) {
			JSONObject value = new JSONObject();
			value.put("value", field.getValue());
			data.put(field.getKey(), value);
		}
		String url = env.getProperty("wechat.api.url", "https://api.weixin.qq.com") + TEMPLATE_SEND_PATH + accessToken;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		for (AppManager appManager : appManagers) {
			if (StringUtil.isBlank(appManager.getOpenId())) {
				continue;
			}
			JSONObject body = new JSONObject(true);
			body.put("touser", appManager.getOpenId());
			body.put("template_id", template.getTemplateId());
			body.put("data", data);
			try {
				String result = restTemplate.postForObject(url, new HttpEntity<>(body.toJSONString(), headers), String.class);
				JSONObject response = JSONObject.parseObject(result);
				if (response == null || response.getIntValue("errcode") != 0) {
					logger.error("template message to app manager {} failed: {}", appManager.getOpenId(), result);
				}
			} catch (Exception e) {
				logger.error("template message to app manager {} failed", appManager.getOpenId(), e);
			}
		}
	}
}
