package com.cyvedex.wechat.api;

/**
 * Subscription check for the official account.
 */
public interface IWechatFans {

	/**
	 * openId 是否关注了 accessToken 所属的公众号
	 */
	boolean isSubscribe(String accessToken, String openId);
}
