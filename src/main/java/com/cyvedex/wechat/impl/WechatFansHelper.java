/*
 * Asks the WeChat user info API whether an openId follows the account that owns the token.
 */
package com.cyvedex.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.cyvedex.util.Shift;
import com.cyvedex.wechat.api.IWechatFans;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 公众号粉丝：/cgi-bin/user/info
 */
@Component
public class WechatFansHelper implements IWechatFans {
	private static final RestTemplate REST = new RestTemplate();

	@Value("${wechat.api.url}")
	private String apiUrl;

	@Override
	public boolean isSubscribe(String accessToken, String openId) {
		JSONObject result = JSONObject.parseObject(REST.getForObject(
				apiUrl + "/cgi-bin/user/info?access_token={token}&openid={openid}&lang=zh_CN", String.class, accessToken, openId));
		// A missing errcode reads as 0, so only an explicit nonzero code fails, with errmsg in the
		// exception message.
		Shift.throwsIfInvalid(result.getIntValue("errcode") != 0, "查询公众号关注状态失败：" + result.getString("errmsg"));
		// subscribe is 1 for followers; 0 or a missing field means the user does not follow.
		return result.getIntValue("subscribe") == 1;
	}
}
