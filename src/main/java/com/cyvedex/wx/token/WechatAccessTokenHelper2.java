/*
 * Gets an access token for a WxApp by passing its wxAppId to WechatAccessTokenHelper, with the
 * same false flag that SmallProgramUtil uses.
 */
package com.cyvedex.wx.token;

import com.cyvedex.wechat.impl.WechatAccessTokenHelper;
import com.cyvedex.wx.domain.WxApp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按 WxApp 取 access_token，与 WechatAccessTokenHelper 共用获取与缓存
 */
@Component
public class WechatAccessTokenHelper2 {
	@Autowired
	private WechatAccessTokenHelper wechatAccessTokenHelper;

	public String getAccessToken(WxApp wxApp) {
		return wechatAccessTokenHelper.getToken(wxApp.getWxAppId(), false);
	}
}
