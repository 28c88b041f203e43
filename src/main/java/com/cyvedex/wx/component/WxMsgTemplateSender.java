/*
 * Sends one mini program subscribe message to each listed openId. It resolves an access token,
 * loads the configured template, builds the data block once, and then posts it once per recipient.
 * Any exception is caught and logged, so callers never see a failure.
 */
package com.cyvedex.wx.component;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.util.Shift;
import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.enums.ServiceTypeEnum;
import com.cyvedex.wx.enums.WxAppServiceTypeEnum;
import com.cyvedex.wx.model.MessgaeTemplateResponse;
import com.cyvedex.wx.model.WxMsgTemplateParamter;
import com.cyvedex.wx.service.WxAppService;
import com.cyvedex.wx.service.WxMsgTemplateService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 小程序订阅消息发送：/cgi-bin/message/subscribe/send。发送失败只记日志，不影响调用方的业务。
 */
@Component
public class WxMsgTemplateSender {
	private static final Logger logger = LoggerFactory.getLogger(WxMsgTemplateSender.class);
	private static final RestTemplate REST = new RestTemplate();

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
			// A token supplied by the caller is used as it is. Otherwise the app's mini program
			// appid is looked up and its cached token is fetched without forcing a refresh.
			if (StringUtils.isBlank(accessToken)) {
				WxApp miniProgram = wxAppService.selectByAppId(paramter.getAppId(), ServiceTypeEnum.PROGRAM.id());
				Shift.throwsIfNull(miniProgram, "应用未配置小程序");
				accessToken = wechatAccessTokenHelper.getToken(miniProgram.getWxAppId(), false);
			}
			// serviceType defaults to the mini program type when the caller gives none.
			Integer serviceType = paramter.getServiceType() == null ? WxAppServiceTypeEnum.MINI_PROGRAM.value()
					: paramter.getServiceType();
			MessgaeTemplateResponse template = wxMsgTemplateService.selectByType2(paramter.getTemplateCode(),
					serviceType, paramter.getAppId());
			// 模板配置了字段时用调用方的值填充其中的 {key} 后发送这些字段，未配置时直接发送调用方的字段
			template.replace(paramter.getData());
			Map<String, String> fields = template.getData().isEmpty() ? paramter.getData() : template.getData();
			JSONObject data = new JSONObject();
			// Each field is wrapped in the shape WeChat expects. For example, name=Tom becomes
			// "name":{"value":"Tom"}.
			fields.forEach((key, value) -> data.put(key, new JSONObject().fluentPut("value", value)));
			// The same data object goes to every recipient, and only touser changes per request.
			for (String openId : paramter.getOpenIds()) {
				JSONObject body = new JSONObject().fluentPut("touser", openId).fluentPut("template_id", template.getTemplateId())
						.fluentPut("page", paramter.getPage()).fluentPut("data", data);
				String result = REST.postForObject(apiUrl + "/cgi-bin/message/subscribe/send?access_token={token}", body,
						String.class, accessToken);
				// An error reply for one openId is logged, and the loop moves on to the next
				// openId.
				if (JSONObject.parseObject(result).getIntValue("errcode") != 0) {
					logger.error("发送订阅消息失败, openId->{}, result->{}", openId, result);
				}
			}
		} catch (Exception e) {
			// An exception, such as a missing mini program or a network error, ends the whole
			// send; openIds not yet reached get no message.
			logger.error("发送订阅消息失败, paramter->{}", paramter, e);
		}
	}
}
