package com.cyvedex.wechat.api;

/**
 * Resolves the WeChat appid and its cached access token.
 */
public interface IWechatAccessToken {

	/**
	 * 当前登录应用所绑定公众号的微信 appid
	 */
	String getAppId();

	/**
	 * 微信 appid 的 access_token（缓存于 Redis），forceRefresh 为 true 时重新获取
	 */
	String getToken(String appId, boolean forceRefresh);
}
